package com.global.sdk.manager;

import com.global.sdk.listenner.HttpRequestCallback;

import java.util.Map;

import okhttp3.FormBody;

/**
 * Calls about Play purchases: the game server's pay notification (at the order's notify url),
 * and the SDK server's order repair and pay-exception log.
 */
public class GameHttpManager {
    /** Tells the game server that the order developerPayload is paid by this Play purchase. */
    public static void doPostPaySucc(String notifyurl, int responseCode, String purchaseData, String signature,
                                     String developerPayload, HttpRequestCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("order_id", developerPayload)
                .add("response_code", String.valueOf(responseCode))
                .add("purchase_data", purchaseData)
                .add("signature", signature)
                .build();
        GmHttpManager.send(notifyurl, body, callback, null);
    }

    /** The same notification, for a purchase replayed from Play's history. */
    public static void doNewPostPaySucc(String notifyurl, String developerPayload, int responseCode, String purchaseData,
                                        String signature, HttpRequestCallback callback) {
        doPostPaySucc(notifyurl, responseCode, purchaseData, signature, developerPayload, callback);
    }

    /**
     * Settles a purchase: with an order id the server marks that order paid ({"paid": true});
     * without one it answers the unpaid orders of the purchase's product ("order_list").
     */
    public static void doOrderRepair(String orderId, String purchaseData, String signature, HttpRequestCallback callback) {
        Map<String, String> params = GmHttpManager.params();
        params.put("order_id", orderId);
        params.put("purchase_data", purchaseData);
        params.put("signature", signature);
        GmHttpManager.post("order_repair", params, callback, null);
    }

    /** Logs on the server a purchase whose delivery failed. */
    public static void logPayExceptionEvent(String purchaseData) {
        Map<String, String> params = GmHttpManager.params();
        params.put("purchase_data", purchaseData);
        GmHttpManager.post("pay_exception", params, new HttpRequestCallback(), null);
    }
}
