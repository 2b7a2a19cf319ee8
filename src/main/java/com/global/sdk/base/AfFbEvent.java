package com.global.sdk.base;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.global.sdk.GMSDK;
import com.gm88.gmutils.SDKLog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Sends the SDK's analytics events: fb events through AppEventsLogger, fire events through
 * FirebaseAnalytics. AppsFlyer is not in the app, so af events are only logged.
 */
public class AfFbEvent {
    private static final String TAG = "AfFbEvent";

    public static void doEvent(String fbEvent, Bundle fbBundle) {
        AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent(fbEvent, fbBundle);
    }

    public static void doEvent(String fbEvent, String afEvent, String fireEvent, Bundle fbBundle, Map<String, Object> afValues, Bundle fireBundle) {
        doEvent(fbEvent, fbBundle);
        SDKLog.d(TAG, afEvent + " " + afValues);
        FirebaseAnalytics.getInstance(GMSDK.getActivity()).logEvent(fireEvent, fireBundle);
    }

    /** One set of values for all three events. */
    public static void doEventNew(String fbEvent, String afEvent, String fireEvent, Map<String, Object> values) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> value : values.entrySet()) {
            bundle.putString(value.getKey(), String.valueOf(value.getValue()));
        }
        doEvent(fbEvent, afEvent, fireEvent, bundle, values, bundle);
    }
}
