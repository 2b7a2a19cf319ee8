/*
 * Stand-in for the APK expansion downloader's service. Its licence check always refuses: when the
 * main expansion file is missing it broadcasts STATE_FAILED_UNLICENSED to the registered clients,
 * as the real service does after a refused check, and downloads nothing.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;

public class DownloaderService {
    public static int startDownloadServiceIfRequired(Context context, String channelId, PendingIntent notificationClient,
                                                     byte[] salt, String publicKey) throws PackageManager.NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
        if (new File(Helpers.generateSaveFileName(context, fileName)).exists()) {
            return DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED;
        }
        Intent state = new Intent(BroadcastDownloaderClient.ACTION_STATE).setPackage(context.getPackageName());
        state.putExtra(BroadcastDownloaderClient.EXTRA_STATE, Helpers.STATE_FAILED_UNLICENSED);
        context.sendBroadcast(state);
        return DownloaderClientMarshaller.DOWNLOAD_REQUIRED;
    }
}
