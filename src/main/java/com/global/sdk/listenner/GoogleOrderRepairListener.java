package com.global.sdk.listenner;

import com.global.sdk.model.PayNotifyBean;

import org.json.JSONArray;

/**
 * Outcome of an order repair: the order was paid, the repair failed, or the server answered the
 * unpaid orders that the purchase may belong to (order_list).
 */
public interface GoogleOrderRepairListener {
    void onSuccess();

    void onFailed();

    void onOrderMultiple(JSONArray jsonArray, PayNotifyBean payNotifyBean);
}
