package com.global.sdk.manager;

import android.os.Handler;
import android.os.Looper;

import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.util.ConfigManager;
import com.gm88.gmutils.SDKLog;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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
}
