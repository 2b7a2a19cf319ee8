package com.global.sdk.manager;

/**
 * Hands pay results (200 paid, with the order info JSON as msg; 201 cancelled; 202 failed) to the
 * game's pay listener.
 */
public class CallBackManager {
    public interface PayCallBack {
        void onCallBack(int code, String msg);
    }

    private static PayCallBack sPayCallBack;

    public static void setPayCallBack(PayCallBack payCallBack) {
        sPayCallBack = payCallBack;
    }

    public static void makeCallBack(int code, String msg) {
        if (sPayCallBack != null) {
            sPayCallBack.onCallBack(code, msg);
        }
    }
}
