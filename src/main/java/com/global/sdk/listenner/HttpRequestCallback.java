package com.global.sdk.listenner;

/**
 * Answer of an SDK server call, delivered on the main thread. onSuccess gets the whole response
 * body; onSuccessObj gets the parsed model of its "data", when the call names one.
 */
public class HttpRequestCallback {
    public void onSuccess(String result) {
    }

    public void onFail(String result) {
    }

    public void onSuccessObj(Object result) {
    }
}
