package com.global.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.global.sdk.base.Config;
import com.global.sdk.ui.feedback.FeedbackActivity;
import com.teltetia.KeFuActivity;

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

    // ---- customer service ----

    /** The four feedback categories; categoryTitles gives their labels in the same order. */
    public static final String[] CATEGORY_TYPES = {"Account", "Game", "Payment", "Others"};

    public static String[] categoryTitles(Context context) {
        return new String[]{context.getString(R.string.feedback_detail_actfeedback),
                context.getString(R.string.feedback_detail_gamefeedback),
                context.getString(R.string.feedback_detail_payfeedback),
                context.getString(R.string.feedback_detail_otherfeedback)};
    }

    /**
     * The customer-service entry: a pick of the four categories; the one picked opens the
     * customer-service screens at its problems.
     */
    public static void showUserCenter() {
        final String[] titles = categoryTitles(sActivity);
        new AlertDialog.Builder(sActivity).setTitle(R.string.gm_feedback_pick)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sActivity.startActivity(new Intent(sActivity, FeedbackActivity.class)
                                .putExtra("title", titles[which]).putExtra("type", CATEGORY_TYPES[which]));
                    }
                }).show();
    }

    /** Opens the online customer-service page. */
    public static void showOnlineCustomer() {
        sActivity.startActivity(new Intent(sActivity, KeFuActivity.class));
    }
}
