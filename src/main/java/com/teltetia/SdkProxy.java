package com.teltetia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.global.sdk.GMSDK;
import com.teltetia.obb.ObbMgr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK surface behind SdkHelper. Every answer is JSON with an integer "code" (0 = success), a
 * "msg", and the call's own fields.
 */
public class SdkProxy implements ISdkProxy {
    /**
     * Salt handed by ObbMgr to the expansion downloader.
     */
    public static final byte[] SALT = new byte[]{1, 42, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84};

    public static final int CODE_OK = 0;
    public static final int CODE_FAIL = 1;
    public static final int CODE_NOT_LOGGED_IN = 2;
    public static final int CODE_UNSUPPORTED = 3;

    private Activity mActivity;
    private final Map<String, ISdkListener> mCallbacks = new HashMap<>();

    /**
     * Sends {"code", "msg", key1: value1, ...} to the listener, if there is one.
     */
    static void answer(ISdkListener listener, int code, String msg, Object... fields) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            for (int i = 0; i + 1 < fields.length; i += 2) {
                json.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.callback(json.toString());
        }
    }

    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
        ObbMgr.init(activity);
    }

    @Override
    public void onStart() {
        ObbMgr.getInstance().onStart();
    }

    @Override
    public void onStop() {
        ObbMgr.getInstance().onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ObbMgr.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ObbMgr.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void setLanguage(String language) {
    }

    @Override
    public void report(String app_info) {
    }

    @Override
    public void initSdk(Activity activity, ISdkListener listener) {
        mActivity = activity;
        GMSDK.init(activity);
        answer(listener, CODE_OK, "init success");
    }

    @Override
    public void login(ISdkListener listener) {
    }

    @Override
    public void logout(ISdkListener listener) {
    }

    @Override
    public void exit(ISdkListener listener) {
    }

    @Override
    public void switchAccount(ISdkListener listener) {
    }

    @Override
    public void bindAccount(String acc_id, ISdkListener listener) {
    }

    @Override
    public void pay(String arg, ISdkListener listener) {
    }

    @Override
    public void userCenter() {
        GMSDK.showUserCenter();
    }

    @Override
    public void help() {
        mActivity.startActivity(new Intent(mActivity, KeFuActivity.class));
    }

    @Override
    public void share(String way, String arg, ISdkListener listener) {
    }

    @Override
    public void getInfo(String keyword, ISdkListener listener) {
    }

    @Override
    public void plugin(String type, String arg, final ISdkListener listener) {
        if ("CheckObb".equals(type)) {
            // Statuses go to the CheckObb callback (or queue for it); listener only hears the end.
            ObbMgr.getInstance().checkObb(mCallbacks.get("CheckObb"), arg, new ISdkListener() {
                @Override
                public void callback(String json) {
                    answer(listener, CODE_OK, "CheckObb finished", "type", "CheckObb");
                }
            });
        } else if ("CafeSearch".equals(type) || "MootSearch".equals(type)) {
            // Opens that search screen of the community plug; arg is the first keyword.
            mActivity.startActivity(new Intent(mActivity, com.naver.plug.PlugActivity.class)
                    .putExtra(com.naver.plug.PlugActivity.EXTRA_SCREEN, type)
                    .putExtra(com.naver.plug.PlugActivity.EXTRA_KEYWORD, arg));
            answer(listener, CODE_OK, type + " opened", "type", type);
        } else {
            answer(listener, CODE_UNSUPPORTED, "unknown plugin: " + type, "type", type);
        }
    }

    @Override
    public void setCallback(String name, ISdkListener listener) {
        mCallbacks.put(name, listener);
        if ("CheckObb".equals(name)) {
            ObbMgr.getInstance().setCallback(listener);
        }
    }
}
