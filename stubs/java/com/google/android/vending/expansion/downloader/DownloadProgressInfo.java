/*
 * Stand-in for the APK expansion downloader library: the progress that a client receives.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
}
