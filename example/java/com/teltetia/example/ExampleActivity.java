/*
 * Forwards each lifecycle, result, configuration and input callback of the activity to the
 * SdkHelper singleton. On the way up (create, start, restart, resume) super runs first and the
 * helper second. On the way down (pause, stop, destroy) the helper runs first, while the activity
 * is still in its earlier state.
 */
package com.teltetia.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.teltetia.SdkHelper;

/**
 * The host's part that the game's (Unity's) activity plays: it forwards its lifecycle to SdkHelper.
 */
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only this call passes the activity itself; every later callback passes just its own
        // arguments.
        SdkHelper.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkHelper.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkHelper.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkHelper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        SdkHelper.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        SdkHelper.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SdkHelper.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkHelper.getInstance().onNewIntent(intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        SdkHelper.getInstance().onAttachedToWindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SdkHelper.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The helper sees the key first, and a true return skips the platform's handling entirely,
        // so a key it consumes never reaches super.
        return SdkHelper.getInstance().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super runs after the helper whatever the helper did, so the default back handling,
        // finishing the activity, still takes place.
        SdkHelper.getInstance().onBackPressed();
        super.onBackPressed();
    }
}
