package com.global.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.global.sdk.GMSDK;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.util.ConfigManager;
import com.gm88.gmutils.SDKLog;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the SDK server. Answers are JSON {"code": 0 on success, "msg", "data"?}; callbacks run
 * on the main thread.
 */
public class GmHttpManager {
    private static final String TAG = "GmHttpManager";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Posts params as a form to path under the SDK server's URL.
     */
    public static void post(String path, Map<String, String> params, HttpRequestCallback callback, Class<?> model) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                form.add(param.getKey(), param.getValue());
            }
        }
        send(ConfigManager.getInstance().getSdk_url() + path, form.build(), callback, model);
    }

    /**
     * Posts body to url. A code of 0 calls onSuccess with the whole body, then onSuccessObj with
     * "data" parsed as model when model is given; anything else calls onFail.
     */
    public static void send(String url, RequestBody body, final HttpRequestCallback callback, final Class<?> model) {
        CLIENT.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String result;
                final Object obj;
                try {
                    result = response.body().string();
                    JSONObject json = new JSONObject(result);
                    if (!response.isSuccessful() || json.optInt("code", -1) != 0) {
                        fail(callback, json.optString("msg", result));
                        return;
                    }
                    obj = model == null ? null : GSON.fromJson(String.valueOf(json.opt("data")), model);
                } catch (Exception e) {
                    fail(callback, e.toString());
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                        if (model != null) {
                            callback.onSuccessObj(obj);
                        }
                    }
                });
            }
        });
    }

    private static void fail(final HttpRequestCallback callback, final String msg) {
        SDKLog.e(TAG, "request failed: " + msg);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(msg);
            }
        });
    }

    // The account and pay calls.

    /** This device's id (made once and kept), and the signed-in user's uid and token. */
    static Map<String, String> params() {
        SharedPreferences prefs = GMSDK.getActivity().getSharedPreferences("gm_sdk", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).commit();
        }
        Map<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        Config.User user = Config.getInstance().getmUser();
        if (user != null) {
            params.put("uid", user.getUid());
            params.put("token", user.getToken());
        }
        return params;
    }

    /** Signs in as this device's guest, or as a new guest; onSuccessObj gets the Config.User. */
    public static void guestLogin(boolean newGuest, HttpRequestCallback callback) {
        Map<String, String> params = params();
        params.put("new", String.valueOf(newGuest));
        post("guest_login", params, callback, Config.User.class);
    }

    /** Binds the signed-in user to an account type. */
    public static void bindAccount(String type, HttpRequestCallback callback) {
        Map<String, String> params = params();
        params.put("type", type);
        post("bind", params, callback, null);
    }

    public static void report(Config.RoleInfo role, HttpRequestCallback callback) {
        Map<String, String> params = params();
        params.put("role_id", role.roleId);
        params.put("role_name", role.roleName);
        params.put("server_id", role.serverId);
        params.put("server_name", role.serverName);
        post("report", params, callback, null);
    }

    /** Creates the server's order for the pay; its "data" holds order_id and notify_url. */
    public static void createOrder(Config.OrderInfo order, HttpRequestCallback callback) {
        Map<String, String> params = params();
        params.put("product_id", order.getProductId());
        params.put("product_name", order.getProductName());
        params.put("price", order.getProductPrice());
        params.put("currency", order.getCurrency());
        params.put("role_id", order.getRoleId());
        params.put("role_name", order.getRoleName());
        params.put("server_id", order.getServerId());
        params.put("server_name", order.getServerName());
        params.put("extra", order.getDeveloperinfo());
        post("create_order", params, callback, null);
    }

    /** Fetches this device's pay summary into Config's fire_* flags. */
    public static void getDevicePayInfo() {
        post("device_pay_info", params(), new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject data = new JSONObject(result).getJSONObject("data");
                    Config.getInstance().setFireFlags(data.getBoolean("fire_ltv_over_1"), data.getBoolean("fire_ltv_over_2"),
                            data.getBoolean("fire_ltv_over_4"), data.getBoolean("fire_paycnts_x2_over_2"));
                } catch (JSONException e) {
                    SDKLog.e(TAG, "device pay info: " + e);
                }
            }
        }, null);
    }
}
