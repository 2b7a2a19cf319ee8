package com.global.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.global.sdk.base.Config;

import java.util.Locale;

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

    /**
     * Applies the language that the game set (Config) as the locale of the SDK's screens.
     */
    public static void applyLanguage(Context context) {
        String language = Config.getInstance().getLanguage();
        if (language == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(Locale.forLanguageTag(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
