package com.global.sdk;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.global.sdk.base.Config;
import com.global.sdk.base.EventInfo;
import com.global.sdk.util.PayInfoOrder;
import com.global.sdk.util.SerializeUtils;
import com.teltetia.SdkProxy;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.SdkPart;

public class PayTest extends SdkHostTest {
    /** Signs in and pays for gem_60; the server's order. */
    SdkPart.Order pay() throws Exception {
        login();
        Config.getInstance().setmPayInfo(null);
        sdk.pay(PAY);
        until(() -> Config.getInstance().getmPayInfo() != null);
        return SdkPart.orders.get(Config.getInstance().getmPayInfo().getDeveloperPayload());
    }

    @Test
    public void payNeedsSignInThenCreatesTheOrderAndAsksPlay() throws Exception {
        sdk.pay(PAY);
        assertEquals(SdkProxy.CODE_NOT_LOGGED_IN, await("OnPayCallback", 1).get(0).getInt("code"));
        SdkPart.Order order = pay();
        assertFalse(order.paid);
        assertEquals("http://127.0.0.1:18080/pay/notify", Config.getInstance().getmPayInfo().getNotify_url());
        until(() -> ShadowLog.getLogsForTag("GooglePayManager").stream().anyMatch(l -> l.msg.startsWith("Get SkuDetails Failed")));
        assertTrue(ShadowLog.getLogsForTag("GooglePayManager").stream().anyMatch(l -> l.msg.startsWith("Get SkuDetails Failed")));
        assertEquals(1, messages("OnPayCallback").size());
    }

    @Test
    public void purchasedIsNotifiedAcknowledgedThenConsumed() throws Exception {
        mockBilling();
        SdkPart.Order order = pay();
        Purchase purchase = purchase(0);
        updated.onPurchasesUpdated(result(0), List.of(purchase));
        JSONObject paid = await("OnPayCallback", 1).get(0);
        assertEquals(200, paid.getInt("code"));
        assertEquals("gem_60", paid.getString("productId"));
        assertTrue(order.paid);
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
        verify(client, never()).consumeAsync(any(), any());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        verify(client).consumeAsync(any(), any());
        // The signature check refuses (no key ships): the purchase's record stays.
        assertEquals(order.orderId, activity.getSharedPreferences(EventInfo.SP_GOOGLE_PAY_LIST_INFO
                + purchase.getPurchaseToken(), Context.MODE_PRIVATE).getString("developerPayload", ""));
        until(() -> Config.getInstance().getFire_ltv_over_4());
        assertTrue(Config.getInstance().getFire_ltv_over_2());
    }

    @Test
    public void cancelErrorPendingAndOwned() throws Exception {
        mockBilling();
        pay();
        updated.onPurchasesUpdated(result(1), null);
        updated.onPurchasesUpdated(result(6), null);
        updated.onPurchasesUpdated(result(0), List.of(purchase(4)));
        List<JSONObject> answers = await("OnPayCallback", 2);
        assertEquals(201, answers.get(0).getInt("code"));
        assertEquals(202, answers.get(1).getInt("code"));
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());

        owned.add(purchase(0));
        updated.onPurchasesUpdated(result(7), null);
        ArgumentCaptor<ConsumeParams> consumed = ArgumentCaptor.forClass(ConsumeParams.class);
        verify(client).consumeAsync(consumed.capture(), any());
        assertEquals(owned.get(0).getPurchaseToken(), consumed.getValue().getPurchaseToken());
        idle();
        assertEquals(2, messages("OnPayCallback").size());
    }

    @Test
    public void failedNotificationIsRepairedBeforeTheNextPay() throws Exception {
        mockBilling();
        SdkPart.Order order = pay();
        Config.getInstance().setmPayInfo(new Config.PayInfo(order.orderId, "http://127.0.0.1:9/", "gem_60"));
        updated.onPurchasesUpdated(result(0), List.of(purchase(0)));
        until(() -> ShadowLog.getLogsForTag("GooglePayManager").stream().anyMatch(l -> l.msg.startsWith("ResultonFail")));
        assertEquals(order.orderId, PayInfoOrder.doGetNotifyFailed().get(0).getOrderId());
        assertFalse(order.paid);

        sdk.pay(PAY);
        assertEquals(SdkProxy.CODE_REPAIRING, await("OnPayCallback", 1).get(0).getInt("code"));
        until(() -> PayInfoOrder.doGetNotifyFailed().isEmpty());
        assertTrue(order.paid);
    }

    @Test
    public void unknownPlayPurchaseIsRepairedThroughTheRepairPage() throws Exception {
        mockBilling();
        Purchase purchase = purchase(0);
        owned.add(purchase);
        SdkPart.Order order = pay();
        until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.gm_repair_ok).performClick();
        assertEquals(1, SerializeUtils.getInstance().getPayNotifyList().size());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        until(() -> ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 1
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Which"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        until(() -> order.paid);
        assertEquals(purchase.getPurchaseToken(), order.purchaseToken);
        assertEquals(200, await("OnPayCallback", 1).get(0).getInt("code"));
        assertTrue(SerializeUtils.getInstance().getPayNotifyList().isEmpty());
    }
}
