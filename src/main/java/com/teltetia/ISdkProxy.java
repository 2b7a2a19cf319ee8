/*
 * Declares what a platform SDK bridge must provide: Activity lifecycle and result hooks, language
 * and reporting setup, account and payment actions, extra screens and plugins, and named
 * callbacks. Most actions report back through an ISdkListener, and SdkHelper builds those
 * listeners to pass each result string on to Unity.
 */
package com.teltetia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

public interface ISdkProxy {
    /**
     * Activity callbacks
     */
    void onNewIntent(Intent intent);
    void onAttachedToWindow();
    void onRestart();
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    /**
     * SdkHelper.onKeyDown returns this boolean to its caller as whether the key was handled.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
    void onBackPressed();
    void onConfigurationChanged(Configuration newConfig);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * configuration
     */
    void setLanguage(String language);
    void onCreate(Activity activity);
    void report(String app_info);

    /**
     * Base
     */
    void initSdk(Activity activity, ISdkListener listener);
    void login(ISdkListener listener);
    void logout(ISdkListener listener);
    void exit(ISdkListener listener);
    void switchAccount(ISdkListener listener);
    void bindAccount(String acc_id, ISdkListener listener);
    void pay(String arg, ISdkListener listener);

    /**
     * extras
     */
    void userCenter();
    void help();
    void share(String way, String arg, ISdkListener listener);
    void getInfo(String keyword, ISdkListener listener);
    void plugin(String type, String arg, ISdkListener listener);

    /**
     * callback
     */
    void setCallback(String name, ISdkListener listener);
}
