package com.global.sdk;

import android.app.Activity;

/**
 * Entry point of the GM SDK: holds the game's activity that its screens and calls run against.
 */
public class GMSDK {
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }
}
