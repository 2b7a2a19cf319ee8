/*
 * Stand-in for the APK expansion downloader library: a client that receives the download service's
 * state broadcasts while it is registered.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

public abstract class BroadcastDownloaderClient extends BroadcastReceiver {
    static final String ACTION_STATE = "com.google.android.vending.expansion.downloader.STATE";
    static final String EXTRA_STATE = "state";

    public abstract void onDownloadStateChanged(int newState);

    public abstract void onDownloadProgress(DownloadProgressInfo progress);

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_STATE);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This stub only passes on state broadcasts and never calls onDownloadProgress, whereas
        // the library's client also passes on the service's progress broadcasts.
        onDownloadStateChanged(intent.getIntExtra(EXTRA_STATE, 0));
    }
}
