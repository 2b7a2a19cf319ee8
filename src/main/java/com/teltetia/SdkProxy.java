/*
 * Implements ISdkProxy by forwarding lifecycle events to ObbMgr and mapping each SDK call onto
 * GMSDK, Config, GmHttpManager and GooglePayManager, with every result built by answer(). The
 * logged-in user lives in Config. bindAccount and pay both refuse to start without a user, so
 * login or switchAccount must succeed first. onCreate calls ObbMgr.init before the other lifecycle
 * methods use ObbMgr.getInstance(), and onCreate or initSdk must run before any call that uses
 * mActivity. Named listeners from setCallback are kept in mCallbacks for plugin calls that need
 * them later.
 */
package com.teltetia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.global.sdk.GMSDK;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.ui.GooglePayManager;
import com.google.gson.Gson;
import com.teltetia.obb.ObbMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
    /**
     * Sent by bindAccount and pay when Config holds no user.
     */
    public static final int CODE_NOT_LOGGED_IN = 2;
    /**
     * Sent for share ways, info keys and plugin types that the branches below do not handle.
     */
    public static final int CODE_UNSUPPORTED = 3;
    /** pay: earlier paid orders are being repaired first; nothing is bought now. */
    public static final int CODE_REPAIRING = 4;

    private Activity mActivity;
    /**
     * Keyed by callback name; a later setCallback with the same name replaces the earlier
     * listener.
     */
    private final Map<String, ISdkListener> mCallbacks = new HashMap<>();

    /**
     * Sends {"code", "msg", key1: value1, ...} to the listener, if there is one.
     */
    static void answer(ISdkListener listener, int code, String msg, Object... fields) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            // Fields are read as key, value pairs, and each key is cast to String; a trailing
            // element without a partner is ignored. Example: answer(l, 0, "ok", "key", "uid",
            // "value", "42") sends {"code":0,"msg":"ok","key":"uid","value":"42"}.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                json.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            // A failed put, such as a non-finite double, is printed, and the fields added before
            // it are still sent.
            e.printStackTrace();
        }
        if (listener != null) {
            listener.callback(json.toString());
        }
    }

    @Override
    public void onCreate(Activity activity) {
        // mActivity is stored here, so lifecycle forwards such as onActivityResult have an
        // Activity even before initSdk runs.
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
        // Stored in Config, which getInfo("language") later reads back.
        Config.getInstance().setLanguage(language);
        GMSDK.applyLanguage(mActivity);
    }

    @Override
    public void report(String app_info) {
        // app_info is JSON that Gson maps by field name onto Config.RoleInfo. The parsed role is
        // kept in Config and also reported, with a plain HttpRequestCallback whose outcome reaches
        // no listener.
        Config.RoleInfo role = GSON.fromJson(app_info, Config.RoleInfo.class);
        Config.getInstance().setRoleInfo(role);
        GmHttpManager.report(role, new HttpRequestCallback());
    }

    @Override
    public void initSdk(Activity activity, ISdkListener listener) {
        mActivity = activity;
        GMSDK.init(activity);
        GooglePayManager.getInstance().initGoogleBilling();
        // The success answer is sent as soon as these calls return; this method has no failure
        // answer.
        answer(listener, CODE_OK, "init success");
    }

    @Override
    public void login(ISdkListener listener) {
        // Passing false asks signIn for this device's guest account rather than a new one.
        signIn(false, listener);
    }

    @Override
    public void logout(ISdkListener listener) {
        // Logout only clears the user in Config; no server call is made.
        Config.getInstance().setmUser(null);
        answer(listener, CODE_OK, "logout success");
    }

    @Override
    public void exit(ISdkListener listener) {
        GooglePayManager.getInstance().finishPay();
        answer(listener, CODE_OK, "exit");
    }

    @Override
    public void switchAccount(ISdkListener listener) {
        // The user is cleared before the new-guest sign-in, so bind and pay answer
        // CODE_NOT_LOGGED_IN until that sign-in succeeds.
        Config.getInstance().setmUser(null);
        signIn(true, listener);
    }

    @Override
    public void bindAccount(final String acc_id, final ISdkListener listener) {
        if (Config.getInstance().getmUser() == null) {
            // Every bind answer echoes acc_id under "type", so the caller can match the answer to
            // the request.
            answer(listener, CODE_NOT_LOGGED_IN, "not logged in", "type", acc_id);
            return;
        }
        GmHttpManager.bindAccount(acc_id, new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                answer(listener, CODE_OK, "bind success", "type", acc_id);
            }

            @Override
            public void onFail(String result) {
                answer(listener, CODE_FAIL, result, "type", acc_id);
            }
        });
    }

    @Override
    public void pay(String arg, final ISdkListener listener) {
        if (Config.getInstance().getmUser() == null) {
            answer(listener, CODE_NOT_LOGGED_IN, "not logged in");
            return;
        }
        // Set first, so that any result that GooglePayManager reports through CallBackManager
        // during this purchase goes to payAnswer with this listener.
        CallBackManager.setPayCallBack(new CallBackManager.PayCallBack() {
            @Override
            public void onCallBack(int code, String msg) {
                payAnswer(listener, code, msg);
            }
        });
        // If dopayCheckOrderRepair reports a repair under way, the call ends with CODE_REPAIRING
        // and no order is created.
        if (GooglePayManager.getInstance().dopayCheckOrderRepair(null)) {
            answer(listener, CODE_REPAIRING, "earlier orders are being repaired");
            return;
        }
        // arg is order JSON mapped onto Config.OrderInfo. The order and its currency are stored in
        // Config before the server order is created.
        final Config.OrderInfo order = GSON.fromJson(arg, Config.OrderInfo.class);
        Config.getInstance().setOrderInfo(order);
        Config.getInstance().setPayCurrency(order.getCurrency());
        GmHttpManager.createOrder(order, new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The server answer must hold data.order_id and data.notify_url. If either is
                    // missing, the pay fails with the JSON error text and Google Play billing is
                    // not started.
                    JSONObject data = new JSONObject(result).getJSONObject("data");
                    Config.getInstance().setmPayInfo(new Config.PayInfo(data.getString("order_id"), data.getString("notify_url"), order.getProductId()));
                } catch (JSONException e) {
                    answer(listener, CODE_FAIL, e.toString());
                    return;
                }
                // Success is not answered here; the result arrives later through the pay callback
                // set above.
                GooglePayManager.doPay(order.getProductId());
            }

            @Override
            public void onFail(String result) {
                answer(listener, CODE_FAIL, result);
            }
        });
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
        // Only the "system" way is handled; any other value, including null, gets
        // CODE_UNSUPPORTED.
        if (!"system".equals(way)) {
            answer(listener, CODE_UNSUPPORTED, "unknown share way: " + way, "way", way);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, arg);
        // A null chooser title leaves the system's default. CODE_OK means the chooser was shown,
        // not that anything was shared.
        mActivity.startActivity(Intent.createChooser(send, null));
        answer(listener, CODE_OK, "share shown", "way", way);
    }

    @Override
    public void getInfo(String keyword, ISdkListener listener) {
        Config.User user = Config.getInstance().getmUser();
        String value;
        switch (keyword) {
            case "uid":
                value = user == null ? "" : user.getUid();
                break;
            case "token":
                value = user == null ? "" : user.getToken();
                break;
            case "paid":
                value = String.valueOf(user != null && user.isPaid());
                break;
            case "language":
                value = Config.getInstance().getLanguage();
                break;
            default:
                answer(listener, CODE_UNSUPPORTED, "unknown key: " + keyword, "key", keyword);
                return;
        }
        // A null value, such as an unset language, is sent as an empty string.
        answer(listener, CODE_OK, "ok", "key", keyword, "value", value == null ? "" : value);
    }

    @Override
    public void plugin(String type, String arg, final ISdkListener listener) {
        if ("CheckObb".equals(type)) {
            // Statuses go to the CheckObb callback (or queue for it); listener only hears the end.
            ObbMgr.getInstance().checkObb(mCallbacks.get("CheckObb"), arg, new ISdkListener() {
                @Override
                public void callback(String json) {
                    // The end answer always reports CODE_OK and ignores the JSON that ObbMgr
                    // passes in.
                    answer(listener, CODE_OK, "CheckObb finished", "type", "CheckObb");
                }
            });
        } else if ("CafeSearch".equals(type) || "MootSearch".equals(type)) {
            // Opens that search screen of the community plug; arg is the first keyword.
            mActivity.startActivity(new Intent(mActivity, com.naver.plug.PlugActivity.class)
                    .putExtra(com.naver.plug.PlugActivity.EXTRA_SCREEN, type)
                    .putExtra(com.naver.plug.PlugActivity.EXTRA_KEYWORD, arg));
            answer(listener, CODE_OK, type + " opened", "type", type);
        } else if ("OrderRepair".equals(type)) {
            GMSDK.showOrderRepair();
            answer(listener, CODE_OK, "OrderRepair shown", "type", type);
        } else {
            answer(listener, CODE_UNSUPPORTED, "unknown plugin: " + type, "type", type);
        }
    }

    @Override
    public void setCallback(String name, ISdkListener listener) {
        // The listener is also kept for plugin("CheckObb"), which reads it back from mCallbacks.
        mCallbacks.put(name, listener);
        if ("CheckObb".equals(name)) {
            ObbMgr.getInstance().setCallback(listener);
        }
    }

    // The account and pay calls.
    private static final Gson GSON = new Gson();

    /** Guest sign-in (a new guest or this device's); then the login-time order repair. */
    private void signIn(boolean newGuest, final ISdkListener listener) {
        GmHttpManager.guestLogin(newGuest, new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object result) {
                // The cast relies on guestLogin passing a Config.User to onSuccessObj.
                Config.User user = (Config.User) result;
                Config.getInstance().setmUser(user);
                // Order repair is checked right after the user is stored, before the login answer
                // goes out.
                GooglePayManager.getInstance().loginCheckOrderRepair();
                answer(listener, CODE_OK, "login success", "uid", user.getUid(), "token", user.getToken());
            }

            @Override
            public void onFail(String result) {
                answer(listener, CODE_FAIL, result);
            }
        });
    }

    /** A pay result: the order info JSON that comes with 200 goes into the answer's fields. */
    private static void payAnswer(ISdkListener listener, int code, String msg) {
        try {
            // A msg that parses as a JSON object is spread into the answer's fields; any other msg
            // becomes the plain message. Example: code 200 with {"order_id":"A1"} answers
            // {"code":200,"msg":"pay success","order_id":"A1"}.
            JSONObject info = new JSONObject(msg);
            List<Object> fields = new ArrayList<>();
            for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.add(key);
                fields.add(info.get(key));
            }
            // The label "pay success" is used whenever msg parses, whatever the code.
            answer(listener, code, "pay success", fields.toArray());
        } catch (JSONException e) {
            answer(listener, code, msg);
        }
    }
}
