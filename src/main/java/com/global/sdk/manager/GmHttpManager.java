package com.global.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.global.sdk.GMSDK;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.model.CommonProblemsSecondInfo;
import com.global.sdk.model.FeedbackDetailInfo;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.StringUtils;
import com.gm88.gmutils.SDKLog;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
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

    // ---- customer service: FAQ and feedback ----

    /** The common (Game) problems under parent id ("-1": all) whose text holds keyword. */
    public static void getQuestionCommentSecond(String id, String keyword, HttpRequestCallback callback) {
        post("faq/common", params("id", id, "keyword", keyword), callback, CommonProblemsSecondInfo.class);
    }

    /** The problems of a category type; data is an array of {id, title, content}. */
    public static void getCategoryProblem(String type, HttpRequestCallback callback) {
        post("faq/list", params("type", type), callback, null);
    }

    public static void faqClick(String id, HttpRequestCallback callback) {
        post("faq/click", params("id", id), callback, null);
    }

    public static void getFeedbackDetail(String feedbackId, HttpRequestCallback callback) {
        post("feedback/detail", params("id", feedbackId), callback, FeedbackDetailInfo.class);
    }

    /** Marks the feedback read. */
    public static void feedbackIgnore(String feedbackId, HttpRequestCallback callback) {
        post("feedback/read", params("id", feedbackId), callback, null);
    }

    /** Sends a new feedback with the images at files (empty entries left out); answers its detail. */
    public static void submitFeedback(Map<String, String> fields, List<String> files, HttpRequestCallback callback) {
        send(ConfigManager.getInstance().getSdk_url() + "feedback/submit", multipart(fields, files), callback, FeedbackDetailInfo.class);
    }

    /** Adds the player's reply (text and an optional image) to the feedback. */
    public static void replyFeedback(String feedbackId, String content, String file, HttpRequestCallback callback) {
        send(ConfigManager.getInstance().getSdk_url() + "feedback/reply",
                multipart(params("id", feedbackId, "content", content), Collections.singletonList(file)), callback, null);
    }

    /**
     * This device's id (made once and kept), the signed-in user's uid and token, and the given
     * keys and values.
     */
    static Map<String, String> params(String... keysAndValues) {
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
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private static RequestBody multipart(Map<String, String> fields, List<String> files) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null) {
                body.addFormDataPart(field.getKey(), field.getValue());
            }
        }
        for (String path : files) {
            if (StringUtils.isNoEmpty(path)) {
                File file = new File(path);
                body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            }
        }
        return body.build();
    }

    // ---- account and pay ----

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
