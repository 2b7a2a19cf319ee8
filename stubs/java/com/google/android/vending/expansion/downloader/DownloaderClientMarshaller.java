/*
 * Stand-in for the APK expansion downloader library: the start results of DownloaderService.
 */
package com.google.android.vending.expansion.downloader;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;
}
