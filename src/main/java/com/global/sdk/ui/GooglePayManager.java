/*
 * Wraps the Play Billing client for one-time in-app products: it connects the client, launches
 * purchase flows, saves each returned purchase in its own SharedPreferences file keyed by purchase
 * token, reports it to the game server and, once the server accepts it, acknowledges and consumes
 * it and fires analytics events. Purchases the server has not confirmed are listed in
 * PayInfoOrder, and the repair methods replay them through GameHttpManager.doOrderRepair, either
 * from that list or from unacknowledged purchases the client still holds. The static billingClient
 * is shared by every path and is created only in initGoogleBilling, so that call must come before
 * doPay, any repair or any consume. Consumption runs after a delay on the handler so the
 * acknowledge request goes out first, and a consume server error starts a history scan that
 * retries each saved purchase under a per-token counter.
 */
package com.global.sdk.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.appevents.AppEventsLogger;
import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.base.EventInfo;
import com.global.sdk.googleutil.BillingManager;
import com.global.sdk.googleutil.Security;
import com.global.sdk.listenner.GoogleOrderRepairListener;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.model.PayNotifyBean;
import com.global.sdk.ui.dialog.OrderRepairDialog;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.PayInfoOrder;
import com.global.sdk.util.SerializeUtils;
import com.gm88.gmutils.SDKLog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager {
    private static String TAG = "GooglePayManager";
    /**
     * volatile so that a thread in the double-checked getInstance never sees a reference to a
     * half-built instance.
     */
    private static volatile GooglePayManager mInstance;
    private BillingManager mBillingManager;

    /**
     * Static so the static doPay and handlePurchase can reach it; it stays null until
     * initGoogleBilling builds it, and each later initGoogleBilling call replaces it with a new
     * client.
     */
    private static BillingClient billingClient;
    /**
     * A Handler built with no looper binds to the looper of the thread that first calls
     * getInstance, so the delayed consume and retry tasks run on that thread.
     */
    private Handler handler = new Handler();

    // consumePuchase 的 state 取值
    private final int REPLAY_CONSUMPTION = 0;
    /**
     * Value passed to consumePuchase when the server has just accepted a live or repaired
     * purchase; REPLAY_CONSUMPTION is passed from the purchase-history retry path.
     */
    private final int FRONT_END_CONSUMPTION = 1;

    // 公钥，在开发者申请的GooglePlay的帐户下的一个RSA公钥
    private static final String BASE_64_ENCODED_PUBLIC_KEY = ConfigManager.getInstance().getGoogle_billing();

    /**
     * 获取单例引用
     */
    public static GooglePayManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (GooglePayManager.class) {
                if (mInstance == null) {
                    mInstance = new GooglePayManager();
                }
            }
        }
        return mInstance;
    }

    public void initGoogleBilling() {
        Log.d(TAG, "Purchase init");
        // Receives the result of every billing flow started on this client, whether from doPay or
        // from any other launchBillingFlow call on it.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                Log.i(TAG,"onPurchasesUpdated!!");
                // Only an OK code with a non-null list reaches the per-purchase loop; cancel,
                // already-owned and every other code go to the branches below.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK	&& purchases != null) {
                    for (Purchase purchase : purchases) {
                        // 将支付成功的信息保存好，以后如果未发送成功，重新发送时查看。
                        SharedPreferences sharedPreferences = GMSDK.getActivity().getSharedPreferences(
                                EventInfo.SP_GOOGLE_PAY_LIST_INFO + purchase.getPurchaseToken(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The payload falls back to "" when there is no pay info or no payload; an
                        // empty payload later tells consumePuchase and queryAndConsumePurchase
                        // that nothing was saved for this token.
                        editor.putString("developerPayload", Config.getInstance().getmPayInfo() == null ? "" : (Config.getInstance().getmPayInfo().getDeveloperPayload() == null ? "" : Config.getInstance().getmPayInfo().getDeveloperPayload()));
                        editor.putString("notifyurl", Config.getInstance().getmPayInfo().getNotify_url() == null ? "" : Config.getInstance().getmPayInfo().getNotify_url());
                        editor.putString("purchaseData", purchase.getOriginalJson());
                        editor.putString("signature", purchase.getSignature());
                        // Retry counter read and bumped by queryAndConsumePurchase; once it passes
                        // 3 that path consumes the purchase without waiting for the server.
                        editor.putInt("times", 0);
                        // commit writes synchronously, so the record is on disk before the server
                        // request below is sent.
                        editor.commit();

                        // Only PURCHASED purchases are reported to the server; a PENDING one is
                        // only logged here and stays unconsumed until a later history scan or
                        // repair picks it up.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            Log.i(TAG,"Purchase success");
                            int responseCode = billingResult.getResponseCode();
                            String originalJson = purchase.getOriginalJson();
                            String signature = purchase.getSignature();

                            SDKLog.i(TAG, "responseCode： " + responseCode);
                            SDKLog.i(TAG, "purchaseData： " + originalJson);
                            SDKLog.i(TAG, "dataSignature： " + signature);

                            try {
                                SDKLog.e(TAG, purchase.getOrderId() + Config.getInstance().getmPayInfo().getDeveloperPayload());
                                // 成功
                                Bundle bundle = new Bundle();
                                // These three event maps are filled but not passed on in this
                                // block.
                                bundle.putString("fb_success", "SUCCESS");
                                bundle.putString("fb_ggOrderId", purchase.getOrderId());
                                bundle.putString("fb_gmOrderId", Config.getInstance().getmPayInfo() == null ? "" : (Config.getInstance().getmPayInfo().getDeveloperPayload() == null ? "" : Config.getInstance().getmPayInfo().getDeveloperPayload()));

                                // 成功
                                Map<String, Object> afValues = new HashMap<>();
                                afValues.put("af_success", "SUCCESS");
                                afValues.put("af_ggOrderId", purchase.getOrderId());
                                afValues.put("af_gmOrderId",  Config.getInstance().getmPayInfo() == null ? "" : (Config.getInstance().getmPayInfo().getDeveloperPayload() == null ? "" : Config.getInstance().getmPayInfo().getDeveloperPayload()));

                                // 成功
                                Bundle payBundle = new Bundle();
                                payBundle.putString("success", "SUCCESS");
                                payBundle.putString("fire_ggOrderId", purchase.getOrderId());
                                payBundle.putString("fire_gmOrderId",Config.getInstance().getmPayInfo() == null ? "" : (Config.getInstance().getmPayInfo().getDeveloperPayload() == null ? "" : Config.getInstance().getmPayInfo().getDeveloperPayload()));

                                String notifyurl = "";
                                notifyurl = Config.getInstance().getmPayInfo().getNotify_url() == null ? "" : Config.getInstance().getmPayInfo().getNotify_url();
                                String developerPayload = Config.getInstance().getmPayInfo().getDeveloperPayload();

                                // The purchase is entered in PayInfoOrder before the server call,
                                // so a failed notification leaves an entry that
                                // loginCheckOrderRepair or dopayCheckOrderRepair can replay;
                                // isNeedOrderId comes from openDebugDropOrder.
                                PayInfoOrder.doPaySucc(billingResult.getResponseCode(), originalJson, signature,
                                        Config.getInstance().getmPayInfo().getPurchaseId(), purchase, notifyurl, developerPayload, isNeedOrderId);
                                SDKLog.e(TAG, "doPaySucc... " + PayInfoOrder.doGetNotifyFailed().toString());
                                // 通知服务器发货，成功后确认并消耗
                                doPostPaySucc(billingResult.getResponseCode(), purchase, originalJson, signature
                                        ,notifyurl,  developerPayload,null);
                                // Parsed only to log the product id; a JSONException here still
                                // reports code 202 to the game even though the server request
                                // above has already been sent.
                                JSONObject jsonObj = new JSONObject(originalJson);
                                String productId = jsonObj.getString("productId");
                                SDKLog.i(TAG, "You have bought the " + productId + ". Excellent choice,adventurer!");
                            } catch (JSONException e) {
                                // Result codes sent to the game through CallBackManager: 200 on
                                // acknowledgement success, 201 on cancel and 202 on failure.
                                CallBackManager.makeCallBack(202, "pay failed");
                                SDKLog.i(TAG, "Failed to parse purchase data.");
                                e.printStackTrace();
                            }
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            Log.i(TAG,"Purchase pending,need to check");
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            Log.i(TAG, "owned");
                        }

                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow. 支付取消
                    Log.i(TAG,"Purchase cancel");
                    // A cancelled flow reports 201 and saves nothing, since the purchase list is
                    // not read on this branch.
                    CallBackManager.makeCallBack(201, "pay cancel");
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    Log.i(TAG,"Purchase owned");
                    // 查询已拥有的商品并逐个消耗
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    List<Purchase> purchaseList = purchasesResult.getPurchasesList();
                    Log.i(TAG,"getPurchasesList" + purchaseList.size());
                    for (Purchase purchase:purchaseList) {
                        handlePurchase(purchase);
                    }

                } else {
                    // Any other code, including OK with a null list, reports 202 to the game.
                    CallBackManager.makeCallBack(202, "pay failed");
                    // Handle any other error codes.
                    Log.i(TAG,"Pay result error,code=" + billingResult.getResponseCode() + "\nerrorMsg=" +
                            billingResult.getDebugMessage());
                }
            }
        };

        // The builder needs enablePendingPurchases before build, and the listener set here is the
        // one that receives every later purchase update.
        billingClient = BillingClient.newBuilder(GMSDK.getActivity())
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
        // The connection is asynchronous and its outcome is only logged, with no flag kept, so
        // this class has no way to check readiness before later calls.
        billingClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        Log.i(TAG,"billingResult Code=" + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.i(TAG,"Init success,The BillingClient is ready");
                        } else {
                            Log.i(TAG,"Init failed,The BillingClient is not ready,code=" + billingResult.getResponseCode() + "\nMsg=" + billingResult.getDebugMessage());
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                        Log.i(TAG,"Init failed,Billing Service Disconnected,The BillingClient is not ready");
                    }
                });
    }

    /**
     * Sends the purchase to the game server; on success it acknowledges, schedules consumption,
     * logs analytics and then notifies the optional listener; on failure it only touches
     * PayInfoOrder and the listener.
     */
    public void doPostPaySucc(int responseCode, Purchase purchase, String originalJson,String signature
            ,String notifyurl,   String developerPayload ,GoogleOrderRepairListener googleDoPostSuccessListener) {
        GameHttpManager.doPostPaySucc(notifyurl, responseCode, originalJson, signature, developerPayload, new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Acknowledgement is requested first, and its OK response is what sends the 200
                // success callback to the game.
                if (!purchase.isAcknowledged()) {
                    acknowledgePurchase(purchase);
                }
                // Consumption waits 2 seconds so the acknowledge request above is issued first;
                // consuming also completes the purchase and lets the product be bought again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        consumePuchase(purchase, FRONT_END_CONSUMPTION);
                    }
                }, 2 * 1000);
                SDKLog.e(TAG, "ResultonSuccess    " + result);
                try {
                    // A missing orderId throws JSONException and skips every analytics event
                    // below, but PayInfoOrder.doNotifySucc after the catch still runs.
                    JSONObject jsonObj = new JSONObject(originalJson);
                    String orderId = jsonObj.getString("orderId");

                    // 成功
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("fb_success", orderId);
                    // 成功
                    Map<String, Object> afValues1 = new HashMap<>();
                    afValues1.put("af_success", orderId);
                    // 成功
                    Bundle payBundle1 = new Bundle();
                    payBundle1.putString("success", orderId);

                    Bundle bundle = new Bundle();
                    bundle.putString("fb_success", "SUCCESS");
                    bundle.putString("fb_content_type", Config.getInstance().getOrderInfo().getProductName());
                    bundle.putString("fb_currency", "USD");
                    bundle.putString("fb_num_items", "1");
                    // The price is the string from the current order info and is sent as-is, while
                    // the currency field is always USD.
                    bundle.putString("_valueToSum", Config.getInstance().getOrderInfo().getProductPrice());
                    bundle.putString("fb_content_id", purchase.getOrderId());
                    bundle.putString("fb_ggOrderId", purchase.getOrderId());
                    bundle.putString("fb_gmOrderId", Config.getInstance().getmPayInfo() == null ? "" : (Config.getInstance().getmPayInfo().getDeveloperPayload() == null ? "" : Config.getInstance().getmPayInfo().getDeveloperPayload()));

                    // 成功
                    Map<String, Object> afValues2 = new HashMap<>();
                    afValues2.put("af_success", "SUCCESS");
                    afValues2.put("af_content_type", Config.getInstance().getOrderInfo().getProductName());
                    afValues2.put("af_currency", "USD");
                    afValues2.put("af_content_id", purchase.getOrderId());
                    afValues2.put("af_revenue", Config.getInstance().getOrderInfo().getProductPrice());
                    afValues2.put("af_ggOrderId", purchase.getOrderId());
                    afValues2.put("af_gmOrderId", Config.getInstance().getmPayInfo() == null ? "" : (Config.getInstance().getmPayInfo().getDeveloperPayload() == null ? "" : Config.getInstance().getmPayInfo().getDeveloperPayload()));

                    // 成功
                    Bundle payBundle = new Bundle();
                    payBundle.putString("success", "SUCCESS");
                    payBundle.putString("item_name", Config.getInstance().getOrderInfo().getProductName());
                    payBundle.putString("currency", "USD");
                    // Firebase receives the price as a double parsed from the same order-info
                    // string.
                    payBundle.putDouble("value", Double.parseDouble(Config.getInstance().getOrderInfo().getProductPrice()));
                    payBundle.putString("item_id", purchase.getOrderId());
                    payBundle.putString("fire_ggOrderId", purchase.getOrderId());
                    payBundle.putString("fire_gmOrderId", Config.getInstance().getmPayInfo() == null ? "" : (Config.getInstance().getmPayInfo().getDeveloperPayload() == null ? "" : Config.getInstance().getmPayInfo().getDeveloperPayload()));


                    //---------------ADD TO WISHLIST----------------------
                    Bundle wishlistBundle = new Bundle();
                    // The wishlist event uses the configured pay currency, or USD when none is
                    // set.
                    wishlistBundle.putString("fb_currency", Config.getInstance().getPayCurrency() == null ? "USD" : Config.getInstance().getPayCurrency());
                    wishlistBundle.putString("fb_content_type", Config.getInstance().getOrderInfo().getProductName());
                    wishlistBundle.putString("_valueToSum", Config.getInstance().getOrderInfo().getProductPrice());
                    wishlistBundle.putString("fb_content_id", purchase.getOrderId());
                    AfFbEvent.doEvent("fb_mobile_add_to_wishlist", wishlistBundle);

                    SDKLog.e(TAG, "bundle2    " + payBundle.toString());

                    // Marks the logged-in user as a payer; with no user set, nothing changes.
                    if (Config.getInstance().getmUser() != null) {
                        if (!Config.getInstance().getmUser().isPaid()) {
                            Config.getInstance().getmUser().setPaid(true);
                        }
                    }
                    AppEventsLogger logger = AppEventsLogger.newLogger(GMSDK.getActivity());
                    // The revenue amount is built as a BigDecimal from the order price string and
                    // logged in USD with the Facebook bundle.
                    logger.logPurchase(new BigDecimal(Config.getInstance().getOrderInfo().getProductPrice()), Currency.getInstance("USD"), bundle);
                    // 支付成功后 请求设备付费信息
                    GmHttpManager.getDevicePayInfo();

                    // 充值
                    AfFbEvent.doEvent("fb_purchase", "af_purchase", "fire_purchase", bundle, afValues2, payBundle);

                    //LTV1美元(1)：用户付费之后，判断此用户的当前付费总金额是否超过1美元，超过则发送回传 LTV1美元
                    if (Config.getInstance().getFire_ltv_over_1()) {
                        //当前付费总金额超过1美元的 用户
                        FirebaseAnalytics.getInstance(GMSDK.getActivity()).logEvent("fire_ltv_over_1", payBundle);
                    }

                    //LTV2美元(2)：用户付费之后，判断此用户的当前付费总金额是否超过2美元，超过则发送回传 LTV2美元
                    if (Config.getInstance().getFire_ltv_over_2()) {
                        //当前付费总金额超过2美元的 用户
                        FirebaseAnalytics.getInstance(GMSDK.getActivity()).logEvent("fire_ltv_over_2", payBundle);
                    }

                    //fire_ltv_over_4 标志为 false 时发送回传
                    if (!Config.getInstance().getFire_ltv_over_4()) {
                        //发送参数需要 1019、1165、1181 随机的其中一个
                        Bundle payItem4 = new Bundle();
                        payItem4.putString("success", "SUCCESS");
                        payItem4.putString("currency", "USD");
                        // Math.random() lies in [0, 1), so times 3 and truncation gives 0, 1 or 2,
                        // and exactly one of the three branches below fills the bundle.
                        int itemIndex = (int) (Math.random() * 3);

                        String itemIds[] = {"1019", "1165", "1181"};

                        if (itemIndex == 0) {
                            payItem4.putString("item_id", "1019");
                            payItem4.putDouble("value", 19.99);
                        } else if (itemIndex == 1) {
                            payItem4.putString("item_id", "1165");
                            payItem4.putDouble("value", 29.99);
                        } else if (itemIndex == 2) {
                            payItem4.putString("item_id", "1181");
                            payItem4.putDouble("value", 39.99);
                        }

                        FirebaseAnalytics.getInstance(GMSDK.getActivity()).logEvent("fire_ltv_over_4", payItem4);
                    }

                    // Logged once now and once more after a random delay of 30 to 60 seconds.
                    if (Config.getInstance().getFire_paycnts_x2_over_2()) {
                        FirebaseAnalytics.getInstance(GMSDK.getActivity()).logEvent("fire_paycnts_x2_over_2", payBundle);
                        // nextInt(31) yields 0 to 30, so the delay is 30 to 60; a draw of 15 waits
                        // 45 seconds.
                        final int delaySeconds = new Random().nextInt(31) + 30;

                        // A separate thread keeps the sleep off the handler's thread; an interrupt
                        // ends the wait early and the event is still logged.
                        new Thread() {//开启线程，30-60s 后再回传一次
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(delaySeconds * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                FirebaseAnalytics.getInstance(GMSDK.getActivity()).logEvent("fire_paycnts_x2_over_2", payBundle);
                            }
                        }.start();
                    }

                    Bundle firebundle = new Bundle();
                    firebundle.putString("success", "SUCCESS");
                    firebundle.putString("currency", "USD");
                    firebundle.putDouble("value", 0.1);
                    firebundle.putString("item_id", "1000");
                    FirebaseAnalytics.getInstance(GMSDK.getActivity()).logEvent("fire_iap_and_ad", firebundle);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so it runs even when the order-id parse fails, using the Play
                // order id from the purchase object.
                PayInfoOrder.doNotifySucc(originalJson, signature, purchase.getOrderId());
                // The listener is told last, after acknowledge, consume scheduling and analytics
                // have been started.
                if (googleDoPostSuccessListener != null){
                    googleDoPostSuccessListener.onSuccess();
                }

            }

            @Override
            public void onFail(String result) {
                SDKLog.e(TAG, "ResultonFail    " + result);
                // On failure doNotifySucc and the exception log run only when pay info exists and
                // PayInfoOrder reports position -1 for the current purchase id; no acknowledge or
                // consume happens, so the purchase stays open for repair.
                if (Config.getInstance().getmPayInfo() != null && PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId()) == -1) {
                    PayInfoOrder.doNotifySucc(originalJson, signature, purchase.getOrderId());
                    GameHttpManager.logPayExceptionEvent(originalJson);
                }
                if (googleDoPostSuccessListener != null){
                    googleDoPostSuccessListener.onFailed();
                }
            }
        });
    }

    /**
     * Returns true once every stored failed order has been sent for repair, which does not mean
     * any repair has finished; with no stored orders it scans unacknowledged Play purchases, with
     * the hint dialog on, and returns false, as it also does on any exception.
     */
    public boolean dopayCheckOrderRepair(GoogleOrderRepairListener listener){
        try {

            List<PayNotifyBean> payNotifyBeanList = PayInfoOrder.doGetNotifyFailed();
            // Each stored order is repaired through the caller's listener, so that listener may be
            // called once per order.
            if (payNotifyBeanList.size() >0 ){
                for (PayNotifyBean payNotifyBean : payNotifyBeanList) {
                    doOrderRepair(payNotifyBean,listener);
                }
                return true;
            } else {
                // Only unacknowledged purchases held by the client are picked up by this scan.
                doRepairFromGooglePurchaseList(true);
            }

        } catch (Exception e ) {
            Log.e(TAG, "dopayCheckOrderRepair error", e);

        }
        return false;
    }

    /**
     * Runs at login: returns at once when Config.getQoo() is true; otherwise it replays stored
     * failed orders with listeners that only log, or falls back to the Play purchase scan without
     * the dialog.
     */
    public void loginCheckOrderRepair(){
        if (Config.getInstance().getQoo()){
            return ;
        }
        try {
            Log.i(TAG, " start loginCheckOrderRepair :" + PayInfoOrder.doGetNotifyFailed().size());

            List<PayNotifyBean> payNotifyBeanList = PayInfoOrder.doGetNotifyFailed();
            if (payNotifyBeanList.size() >0 ){
                for (PayNotifyBean payNotifyBean : payNotifyBeanList) {
                    doOrderRepair(payNotifyBean, new GoogleOrderRepairListener() {
                        @Override
                        public void onSuccess() {
                            Log.i(TAG,"loginCheckOrderRepair onSuccess:"+payNotifyBean.getOrderId());
                        }

                        @Override
                        public void onFailed() {
                            Log.i(TAG,"loginCheckOrderRepair onFailed:"+payNotifyBean.getOrderId());
                        }

                        @Override
                        public void onOrderMultiple(JSONArray jsonArray, PayNotifyBean payNotifyBean) {
                            Log.i(TAG,"loginCheckOrderRepair onOrderMultiple:"+payNotifyBean.getOrderId());
                        }
                    });
                }
            } else {
                doRepairFromGooglePurchaseList(false);
            }

        } catch (Exception e ) {
            Log.e(TAG, "loginCheckOrderRepair error", e);

        }
    }

    // 补单接口
    public  void doOrderRepair(final PayNotifyBean payNotifyBean, final GoogleOrderRepairListener listener) {
        // Asks the server to settle one stored order; the server's "paid" flag decides between
        // finishing the purchase locally and handing back a list of candidate orders.
        GameHttpManager.doOrderRepair(payNotifyBean.getOrderId(),payNotifyBean.getPurchaseData(),payNotifyBean.getDataSignature(), new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optBoolean gives false when "paid" is absent, so such a reply goes to the
                    // order_list branch.
                    if (jsonObject.optBoolean("paid")){
                        PayInfoOrder.doNotifySucc(payNotifyBean.getPurchaseData(),payNotifyBean.getDataSignature(),payNotifyBean.getPurchaseId());
                        // The Purchase is rebuilt from the stored JSON and signature; malformed
                        // data throws JSONException, which is caught below, so no listener method
                        // is called in that case.
                        Purchase purchase = new Purchase(payNotifyBean.getPurchaseData(),payNotifyBean.getDataSignature());
                        // isAcknowledged here reflects the stored JSON, so it shows the state at
                        // the time the purchase data was saved.
                        if (!purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase);
                        }
                        // Same 2-second acknowledge-then-consume order as in doPostPaySucc.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                consumePuchase(purchase, FRONT_END_CONSUMPTION);
                            }
                        }, 2 * 1000);
                        SDKLog.e(TAG, "ResultonSuccess    " + result);
                        try {
                            // The order_fix event has its own try, so an analytics failure cannot
                            // stop listener.onSuccess below.
                            Map<String,Object> orderparm = new HashMap<>();
                            orderparm.put("order_id",payNotifyBean.getOrderId());
                            AfFbEvent.doEventNew("order_fix","order_fix","order_fix",orderparm);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (listener != null){
                            listener.onSuccess();
                        }
                    } else {
                        // optJSONArray returns null when order_list is missing, and that null is
                        // passed to onOrderMultiple unchanged.
                        JSONArray orderArray = jsonObject.optJSONArray("order_list");
                        if (listener != null){
                            listener.onOrderMultiple(orderArray,payNotifyBean);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result) {
                // Network or server failure only reaches the listener; PayInfoOrder is not
                // changed, so the order is retried on the next repair pass.
                super.onFail(result);

                if (listener != null){
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * Acknowledges by purchase token; on OK it sends the game a 200 callback with order details,
     * and any other code is only logged.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        //*****************添加确认*******************
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Acknowledge purchase success");
                    SDKLog.i("MyLog2","购买完成.");
                    JSONObject param = new JSONObject();
                    try {
                        // With no current order info, which is the case for purchases found only
                        // by repair, the callback carries blank fields and the product ids from
                        // the purchase.
                        if (Config.getInstance().getOrderInfo() != null) {
                            param.put("extra", Config.getInstance().getOrderInfo().getDeveloperinfo());
                            param.put("price", Config.getInstance().getOrderInfo().getProductPrice());
                            param.put("productId", Config.getInstance().getOrderInfo().getProductId());
                            param.put("productName", Config.getInstance().getOrderInfo().getProductName());
                            param.put("roleId", Config.getInstance().getOrderInfo().getRoleId());
                            param.put("roleName", Config.getInstance().getOrderInfo().getRoleName());
                            param.put("serverId", Config.getInstance().getOrderInfo().getServerId());
                            param.put("serverName", Config.getInstance().getOrderInfo().getServerName());
                            CallBackManager.makeCallBack(200, param.toString());
                        } else {
                            param.put("extra", "");
                            param.put("price", "");
                            // getSkus is a list, so its toString gives bracketed text such as
                            // "[coin_100]" rather than a bare id.
                            param.put("productId", purchase.getSkus().toString());
                            param.put("productName", "");
                            param.put("roleId", "");
                            param.put("roleName", "");
                            param.put("serverId", "");
                            param.put("serverName", "");
                            CallBackManager.makeCallBack(200, param.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SDKLog.e(TAG, purchase.getOriginalJson());
                } else {
                    Log.i(TAG, "Acknowledge purchase failed,code=" + billingResult.getResponseCode() +
                            ",\nerrorMsg=" + billingResult.getDebugMessage());
                }
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,acknowledgePurchaseResponseListener);
    }
    /**
     * Consumes the purchase; on OK it removes the per-token saved record, and on a server-error
     * message it schedules a full history scan after 5 seconds.
     */
    private void consumePuchase(Purchase purchase, int state) {
        ConsumeParams.Builder params = ConsumeParams.newBuilder();
        params.setPurchaseToken(purchase.getPurchaseToken());


        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // The signature is checked in the response, after Play has already processed the
                // consume; a failed check returns early, so the saved record is not deleted.
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    SDKLog.e(TAG, "Got a purchase: " + purchase + " : but signature is bad. Skipping...");
                    return;
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 消耗成功，删除sp中保存的支付信息
                    Log.i(TAG, "onConsumeResponse,code=BillingResponseCode.OK, clear Sp");
                    SharedPreferences spSend = GMSDK.getActivity().getSharedPreferences(
                            EventInfo.SP_GOOGLE_PAY_LIST_INFO + purchase.getPurchaseToken(), Context.MODE_PRIVATE);
                    // An empty payload means no record was saved for this token, as with purchases
                    // consumed without going through the live flow, so nothing is deleted.
                    String objectID = spSend.getString("developerPayload", "");
                    if (!objectID.equals("")) {   //如果为""则说明是直接consum的商品不需要删除sp
                        String spName = EventInfo.SP_GOOGLE_PAY_LIST_INFO + purchase.getPurchaseToken();
                        // The file is removed by path under the app's shared_prefs directory,
                        // named after the same prefix plus token used when saving.
                        File fileXML = new File("/data/data/" + GMSDK.getActivity().getPackageName() + "/shared_prefs", spName + ".xml");
                        if (fileXML.exists()) {
                            fileXML.delete();
                            SDKLog.d(TAG, "clear sp");
                        }
                    }
                } else {
                    Log.i(TAG, "onConsumeResponse code = " + billingResult.getResponseCode());
                    // Only responses whose debug message contains this exact text trigger the
                    // retry; any other failure code is just logged.
                    if (billingResult.getDebugMessage().contains("Server error, please try again")) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 查询所有没有消耗的
                             queryAndConsumePurchase();
                            }
                        }, 5 * 1000);
                    }
                }
            }
        };
        billingClient.consumeAsync(params.build(), listener);
    }

    /**
     * Consumes without any server report, signature check or record cleanup; only success is
     * logged, so failures pass silently.
     */
    private static void handlePurchase(final Purchase purchase) {
        //***************增加消耗功能****************************
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener responseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.
                    SDKLog.d(TAG, "Consume Success");
                }
            }
        };
        billingClient.consumeAsync(consumeParams,responseListener);
    }

    /**
     * Scans INAPP purchase history and, for each PURCHASED record, either re-posts the saved
     * record to the server and then consumes it, or consumes it directly when no record was saved.
     */
    private void queryAndConsumePurchase() {
        PurchaseHistoryResponseListener responseListener = new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

                    //查询成功
                    for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                        try {
                            // Each history record is wrapped as a Purchase so the token and state
                            // can be read; a JSON error skips only that record.
                            Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                            Log.i(TAG, " purchaseHistoryRecord OK :" + purchase.getOriginalJson());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // 取出支付时保存的信息
                                SharedPreferences sp = GMSDK.getActivity().getSharedPreferences(EventInfo.SP_GOOGLE_PAY_LIST_INFO + purchase.getPurchaseToken(), Context.MODE_PRIVATE);
                                String developerPayload = sp.getString("developerPayload", "");
                                String notifyurl = sp.getString("notifyurl", "");
                                String purchaseData = sp.getString("purchaseData", "");
                                String signature = sp.getString("signature", "");
                                SDKLog.d(TAG, "getPurchaseToken = " + purchase.getPurchaseToken());
                                // A non-empty payload means the live flow saved a record for this
                                // token, so the server must be told before the purchase is
                                // consumed.
                                if (!developerPayload.equals("")) {
                                    SharedPreferences.Editor editor = sp.edit();
                                    // The counter is stored before the server call, so repeated
                                    // scans count even when requests fail; on the fourth scan
                                    // times becomes 4, which is above 3, and the purchase is
                                    // consumed at once while the post below is still sent.
                                    int times = sp.getInt("times", 0);
                                    times += 1;
                                    editor.putInt("times", times);
                                    editor.commit();
                                    if (times > 3) {
                                        //重试超过3次直接消耗
                                        consumePuchase(purchase, REPLAY_CONSUMPTION);
                                    }

                                    // doNewPostPaySucc receives the saved notify URL, payload,
                                    // purchase data and signature, with the history query's
                                    // response code.
                                    GameHttpManager.doNewPostPaySucc(notifyurl, developerPayload, billingResult.getResponseCode(), purchaseData, signature, new HttpRequestCallback() {
                                        @Override
                                        public void onSuccess(String result) {
                                            // Here consume is requested before acknowledge, the
                                            // reverse of the live path, and this acknowledgement
                                            // only logs, with no 200 callback to the game.
                                            consumePuchase(purchase, REPLAY_CONSUMPTION);
                                            if (!purchase.isAcknowledged()) {
                                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                                                        .newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();
                                                //*****************添加确认*******************
                                                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                                                    @Override
                                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                            Log.i(TAG, "Acknowledge purchase success");
                                                        } else {
                                                            Log.i(TAG, "Acknowledge purchase failed,code=" + billingResult.getResponseCode() +
                                                                    ",\nerrorMsg=" + billingResult.getDebugMessage());
                                                        }
                                                    }
                                                };
                                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                                            }
                                        }

                                        @Override
                                        public void onFail(String result) {
                                            // Failure is only logged; the saved record and its
                                            // counter stay, so the next scan retries and
                                            // eventually passes the limit of 3.
                                            GameHttpManager.logPayExceptionEvent(purchaseHistoryRecord.getOriginalJson());
                                        }

                                    });

                                } else {  //说明是没有保存的
                                    SDKLog.d(TAG, "consume without sp");
                                    // Without a saved record the purchase is consumed directly,
                                    // since there is nothing to report.
                                    consumePuchase(purchase, REPLAY_CONSUMPTION);
                                }

                            } else {
                                Log.i(TAG, " purchase notOK :" + purchase.getPurchaseState() + "/" + purchase.getSkus() + " " + new Date(purchase.getPurchaseTime()).toGMTString() +
                                        " /isAcknowledged:" + purchase.isAcknowledged());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        };
        // History includes consumed purchases, so each scan can revisit records whose saved file
        // has already been deleted; those take the no-record branch.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,responseListener);
    }
    /**
     * Sends each unacknowledged INAPP purchase to order repair; if the server returns several
     * candidate orders, the purchase is saved to the local repair list and, when the flag is set,
     * a dialog points the user to the repair screen.
     */
    private void doRepairFromGooglePurchaseList(boolean isNeedShowMutileHint) {
        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // The list is read without a null check, and an empty list ends the scan.
                Log.i(TAG,"onQueryPurchasesResponse " + list.size());
                if (list.size() <= 0) {
                    return;
                }
                try {
                    for (final Purchase purchase: list) {
                        Log.i(TAG,"onQueryPurchasesResponse " + purchase.getOriginalJson());
                        // Acknowledged purchases are skipped, since acknowledgement only happens
                        // after the server has accepted them.
                        if (purchase.isAcknowledged()) {
                            continue;
                        }
                        final PayNotifyBean payNotifyBean = new PayNotifyBean();
                        // A JSON error here ends the whole loop through the outer catch, so later
                        // purchases in the list are not repaired in this pass.
                        JSONObject jsonObj = new JSONObject(purchase.getOriginalJson());
                        String productId = jsonObj.getString("productId");
                        payNotifyBean.setPurchaseId(productId);
                        payNotifyBean.setPurchaseData(purchase.getOriginalJson());
                        payNotifyBean.setDataSignature(purchase.getSignature());
                        doOrderRepair(payNotifyBean, new GoogleOrderRepairListener() {
                            @Override
                            public void onSuccess() {
                                //监测是否补单成功
                                Log.i(TAG,"doRepairFromGooglePurchaseList " + purchase.getOrderId() + "  success");
                            }

                            @Override
                            public void onFailed() {
                                Log.i(TAG,"doRepairFromGooglePurchaseList " + purchase.getOrderId() + " fail");
                            }

                            @Override
                            public void onOrderMultiple(JSONArray jsonArray, final PayNotifyBean payNotifyBean) {
                                Log.i(TAG,"doRepairFromGooglePurchaseList " + purchase.getOrderId() + "multiple");
                                //1.查询商品信息后保存订单
                                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                // Details are looked up for every sku in the purchase, but only
                                // the first returned entry's title and price are saved.
                                params.setSkusList(purchase.getSkus()).setType(BillingClient.SkuType.INAPP);
                                billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                                        if (purchase != null) {
                                            // The purchase is captured from the loop, so it is
                                            // never null here and the order time is always set.
                                            payNotifyBean.setOrderTime(purchase.getPurchaseTime());
                                        }

                                        // Replaces the product id set before the repair call with
                                        // the Play order id before the bean is saved.
                                        payNotifyBean.setPurchaseId(purchase.getOrderId());
                                        if (list != null && list.size() > 0) {
                                            payNotifyBean.setProductName(list.get(0).getTitle());
                                            payNotifyBean.setProductPrice(list.get(0).getPrice());
                                        }
                                        // Saved whether or not the detail lookup succeeded;
                                        // without details the name and price stay unset.
                                        SerializeUtils.getInstance().savePayNotify(payNotifyBean);
                                    }
                                });
                                //2.提示补单
                                if (isNeedShowMutileHint) {
                                    final OrderRepairDialog orderRepairDialog = new OrderRepairDialog(GMSDK.getActivity());
                                    orderRepairDialog.setTitleMsg(R.string.gm_repair_order)
                                            .setHint(R.string.gm_repair_tip)
                                            .setBtnOkText(R.string.gm_turn_order_repair)
                                            .setBtnOkOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Opens the SDK's order-repair screen, then closes
                                                    // this dialog.
                                                    GMSDK.showOrderRepair();
                                                    orderRepairDialog.dismiss();
                                                }
                                            })
                                            .show();
                                }

                            }
                        });
                    }
                } catch (Exception e) {
                    Log.i(TAG,"doRepairFromGooglePurchaseList ",e);
                }
            }
        };
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,listener);
    }

    /**
     * Acts only when mBillingManager is set, which no code in this class does; destroy is called
     * before the response-code check and the purchase query.
     */
    public void finishPay() {
        if (mBillingManager != null){
            mBillingManager.destroy();
        }
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK){
            mBillingManager.queryPurchases();
        }
    }

    private boolean isNeedDrop = false;
    private boolean isNeedOrderId = false;
    /**
     * Sets the two debug flags; isNeedOrderId is passed to PayInfoOrder.doPaySucc for each later
     * successful live purchase.
     */
    public void openDebugDropOrder(boolean isNeedOrderId){
        isNeedDrop = true;
        this.isNeedOrderId = isNeedOrderId;
    }

    /**
     * Checks the signed purchase JSON against the configured public key through
     * Security.verifyPurchase.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
    }

    /**
     * @param productId 商品id
     */
    public static void doPay(final String productId) {
        // Starts a purchase in two async steps: query details for the one product id, then launch
        // the billing flow with them; the outcome arrives in the listener set up by
        // initGoogleBilling.
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                Log.i(TAG, "querySkuDetailsAsync=getResponseCode==" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // An unknown product id gives an empty list and only a log line, so the game
                    // receives no callback for it.
                    if (skuDetailsList.size() > 0) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();
                            String price = skuDetails.getPrice();
                            Log.i(TAG, "Sku=" + sku + ",price=" + price);

                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                            // launchBillingFlow returns once the purchase screen is shown or
                            // refused; an OK here only means the flow started, not that the user
                            // paid.
                            int responseCode = billingClient.launchBillingFlow(GMSDK.getActivity(), flowParams).getResponseCode();
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                // The price is stored as Play's formatted string, and getOrderInfo
                                // is expected to be set by the caller before doPay.
                                Config.getInstance().getOrderInfo().setGooglePrice(price);
                                Log.i(TAG, "start google pay");
                            } else {
                                Log.i(TAG, "LaunchBillingFlow Fail,code=" + responseCode);
                            }
                        }
                    } else {
                        Log.i(TAG, "skuDetailsList is empty.");
                    }
                } else {
                    Log.i(TAG, "Get SkuDetails Failed,Msg=" + billingResult.getDebugMessage());
                }
            }
        };
        billingClient.querySkuDetailsAsync(params.build(),skuDetailsResponseListener);

    }

}
