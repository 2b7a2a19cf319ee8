/*
 * Stand-in for the APK expansion downloader library: expansion file names and paths as Play lays
 * them out (<main|patch>.<versionCode>.<package>.obb under Android/obb/<package>).
 */
package com.google.android.vending.expansion.downloader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class Helpers {
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_FAILED_UNLICENSED = 15;

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb"
                + File.separator + c.getPackageName() + File.separator + fileName;
    }

    public static boolean canWriteOBBFile(Context c) {
        return c.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * In this stub only STATE_FAILED_UNLICENSED has its own string and every other state gives
     * state_unknown, unlike the library, which maps each download state to its own string.
     */
    public static int getDownloaderStringResourceIDFromState(int state) {
        return state == STATE_FAILED_UNLICENSED ? R.string.state_failed_unlicensed : R.string.state_unknown;
    }

    public static String getDownloadProgressPercent(long overallProgress, long overallTotal) {
        return overallTotal == 0 ? "" : overallProgress * 100 / overallTotal + "%";
    }
}
