/*
 * Tests the purchase flow against the mocked Play Billing from mockBilling. It covers order
 * creation, the purchase update cases, acknowledgement before a delayed consume, a failed server
 * notification retried before the next pay, and repair of a purchase Play owns but the SDK never
 * recorded. Orders are read from SdkPart.orders, keyed by the developer payload the SDK stores in
 * Config's pay info. Each code passed to onPurchasesUpdated is a Play Billing response code.
 */
package com.global.sdk;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.*;
import com.global.sdk.base.*;
import com.global.sdk.util.*;
import com.teltetia.SdkProxy;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.*;

import standin.SdkPart;

public class PayTest extends SdkHostTest {
    /** Signs in, pays for gem_60; the server's order. */
    SdkPart.Order pay() throws Exception {
        login();
        // Clearing the pay info first lets until tell that this pay call stored a new one. Its
        // developer payload is the order id the server made.
        Config.getInstance().setmPayInfo(null);
        sdk.pay(PAY);
        until(() -> Config.getInstance().getmPayInfo() != null);
        return SdkPart.orders.get(Config.getInstance().getmPayInfo().getDeveloperPayload());
    }

    @Test
    public void payNeedsSignInThenCreatesTheOrderAndAsksPlay() throws Exception {
        sdk.pay(PAY);
        assertEquals(SdkProxy.CODE_NOT_LOGGED_IN, await("OnPayCallback", 1).get(0).getInt("code"));
        var order = pay();
        assertFalse(order.paid);
        // Without mockBilling the SKU lookup fails, so the order stays unpaid and no second pay
        // reply comes.
        until(() -> logged("Get SkuDetails Failed"));
        assertEquals(1, messages("OnPayCallback").size());
    }

    @Test
    public void purchasedIsNotifiedAcknowledgedThenConsumed() throws Exception {
        mockBilling();
        var order = pay();
        var purchase = purchase(0);
        // Code 0 (OK): the purchase is acknowledged through the mock and the server is notified.
        // The game then gets code 200 with the product id.
        updated.onPurchasesUpdated(result(0), List.of(purchase));
        var paid = await("OnPayCallback", 1).get(0);
        assertEquals(200, paid.getInt("code"));
        assertEquals("gem_60", paid.getString("productId"));
        assertTrue(order.paid);
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
        // Consume is delayed: it has not run right after the reply, but it has after two seconds
        // of looper time.
        verify(client, never()).consumeAsync(any(), any());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        verify(client).consumeAsync(any(), any());
        // No key ships: the signature check refuses, the record stays.
        assertEquals(order.orderId, activity.getSharedPreferences(EventInfo.SP_GOOGLE_PAY_LIST_INFO
                + purchase.getPurchaseToken(), Context.MODE_PRIVATE).getString("developerPayload", ""));
        // The completed payment also ends with Config's fire_ltv_over_4 flag set.
        until(() -> Config.getInstance().getFire_ltv_over_4());
    }

    @Test
    public void cancelErrorPendingAndOwned() throws Exception {
        mockBilling();
        pay();
        // Codes 1 and 6 (user cancelled, error) give 201 and 202. The pending purchase (state 4)
        // gives no reply, so exactly two replies come.
        updated.onPurchasesUpdated(result(1), null);
        updated.onPurchasesUpdated(result(6), null);
        updated.onPurchasesUpdated(result(0), List.of(purchase(4)));
        var answers = await("OnPayCallback", 2);
        assertEquals(201, answers.get(0).getInt("code"));
        assertEquals(202, answers.get(1).getInt("code"));
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());

        owned.add(purchase(0));
        // Code 7 (item already owned) makes the SDK consume the owned purchase it gets back from
        // Play, with no extra reply to the game.
        updated.onPurchasesUpdated(result(7), null);
        verify(client).consumeAsync(argThat(c -> c.getPurchaseToken().equals(owned.get(0).getPurchaseToken())), any());
        idle();
        assertEquals(2, messages("OnPayCallback").size());
    }

    @Test
    public void failedNotificationIsRepairedBeforeTheNextPay() throws Exception {
        mockBilling();
        var order = pay();
        // Pointing the pay info at a URL where the notify fails leaves the purchase in the
        // failed-notify list and the order unpaid.
        Config.getInstance().setmPayInfo(new Config.PayInfo(order.orderId, "http://127.0.0.1:9/", "gem_60"));
        updated.onPurchasesUpdated(result(0), List.of(purchase(0)));
        until(() -> logged("ResultonFail"));
        assertEquals(order.orderId, PayInfoOrder.doGetNotifyFailed().get(0).getOrderId());
        assertFalse(order.paid);

        int orders = SdkPart.orders.size();
        // The next pay, for another product, first repairs the old purchase. The game gets
        // CODE_REPAIRING, then 200 for gem_60, and no new order is made.
        sdk.pay(PAY.replace("gem_60", "gem_300"));
        var answers = await("OnPayCallback", 2);
        assertEquals(SdkProxy.CODE_REPAIRING, answers.get(0).getInt("code"));
        assertEquals(200, answers.get(1).getInt("code"));
        assertEquals("gem_60", answers.get(1).getString("productId"));
        assertTrue(order.paid);
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
        assertEquals(orders, SdkPart.orders.size());
    }

    @Test
    public void unknownPlayPurchaseIsRepairedThroughTheRepairPage() throws Exception {
        mockBilling();
        var purchase = purchase(0);
        // Play owns a purchase before pay, so pay shows a repair dialog. Confirming it and picking
        // the first item on the two list pages that follow ties that purchase's token to the
        // order.
        owned.add(purchase);
        var order = pay();
        until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.gm_repair_ok).performClick();
        var page = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(page).clickOnItem(0);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != page);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        until(() -> order.paid);
        assertEquals(purchase.getPurchaseToken(), order.purchaseToken);
        assertEquals(200, await("OnPayCallback", 1).get(0).getInt("code"));
        // After the repair, the stored pay notify list holds nothing.
        assertTrue(SerializeUtils.getInstance().getPayNotifyList().isEmpty());
    }
}
