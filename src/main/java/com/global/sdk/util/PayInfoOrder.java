package com.global.sdk.util;

import com.android.billingclient.api.Purchase;
import com.global.sdk.model.PayNotifyBean;

import java.util.List;

/**
 * Records of paid Play purchases whose server notification has not succeeded, kept on disk until
 * the notification or a repair succeeds.
 */
public class PayInfoOrder {
    private static final String KEY_NOTIFY_FAILED = "pay_notify_failed";

    /**
     * Records purchase before its notification; developerPayload is its server order.
     * isNeedOrderId belongs to the debug drop mode, which nothing switches on: it is not used.
     */
    public static void doPaySucc(int responseCode, String purchaseData, String signature, String purchaseId,
                                 Purchase purchase, String notifyurl, String developerPayload, boolean isNeedOrderId) {
        PayNotifyBean bean = new PayNotifyBean();
        bean.setOrderId(developerPayload);
        bean.setPurchaseId(purchaseId);
        bean.setPurchaseData(purchaseData);
        bean.setDataSignature(signature);
        bean.setOrderTime(purchase.getPurchaseTime());
        List<PayNotifyBean> list = SerializeUtils.read(KEY_NOTIFY_FAILED);
        list.add(bean);
        SerializeUtils.write(KEY_NOTIFY_FAILED, list);
    }

    /** The purchases not yet delivered. */
    public static List<PayNotifyBean> doGetNotifyFailed() {
        return SerializeUtils.read(KEY_NOTIFY_FAILED);
    }

    /** The purchase with this Play JSON is delivered: its record goes. */
    public static void doNotifySucc(String purchaseData, String signature, String orderId) {
        List<PayNotifyBean> list = SerializeUtils.read(KEY_NOTIFY_FAILED);
        SerializeUtils.remove(list, purchaseData);
        SerializeUtils.write(KEY_NOTIFY_FAILED, list);
    }

    /** The index of the first record with this purchase id, or -1. */
    public static int dogetNotifyFailedPosition(String purchaseId) {
        List<PayNotifyBean> list = SerializeUtils.read(KEY_NOTIFY_FAILED);
        for (int i = 0; i < list.size(); i++) {
            if (purchaseId.equals(list.get(i).getPurchaseId())) {
                return i;
            }
        }
        return -1;
    }
}
