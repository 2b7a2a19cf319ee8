package com.global.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.global.sdk.GMSDK;
import com.global.sdk.model.PayNotifyBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Iterator;
import java.util.List;

/**
 * Keeps lists of PayNotifyBean as JSON in the SDK's SharedPreferences; the order-repair page's
 * list is one of them.
 */
public class SerializeUtils {
    private static final SerializeUtils INSTANCE = new SerializeUtils();
    private static final String KEY_PAY_NOTIFY = "pay_notify_list";
    private static final Gson GSON = new Gson();

    public static SerializeUtils getInstance() {
        return INSTANCE;
    }

    /** Saves bean for the order-repair page, in place of an earlier save of the same purchase. */
    public void savePayNotify(PayNotifyBean bean) {
        List<PayNotifyBean> list = read(KEY_PAY_NOTIFY);
        remove(list, bean.getPurchaseData());
        list.add(bean);
        write(KEY_PAY_NOTIFY, list);
    }

    /** The purchases saved for the order-repair page. */
    public List<PayNotifyBean> getPayNotifyList() {
        return read(KEY_PAY_NOTIFY);
    }

    public void removePayNotify(PayNotifyBean bean) {
        List<PayNotifyBean> list = read(KEY_PAY_NOTIFY);
        remove(list, bean.getPurchaseData());
        write(KEY_PAY_NOTIFY, list);
    }

    static List<PayNotifyBean> read(String key) {
        return GSON.fromJson(prefs().getString(key, "[]"), new TypeToken<List<PayNotifyBean>>() {
        }.getType());
    }

    static void write(String key, List<PayNotifyBean> list) {
        prefs().edit().putString(key, GSON.toJson(list)).commit();
    }

    /** Drops the beans of the purchase with this Play JSON. */
    static void remove(List<PayNotifyBean> list, String purchaseData) {
        Iterator<PayNotifyBean> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().getPurchaseData().equals(purchaseData)) {
                it.remove();
            }
        }
    }

    private static SharedPreferences prefs() {
        return GMSDK.getActivity().getSharedPreferences("gm_pay_notify", Context.MODE_PRIVATE);
    }
}
