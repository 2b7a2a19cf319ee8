/*
 * Wraps a BillingClient whose connection starts in the constructor. The setup result arrives later
 * through the state listener and is kept as a response code for callers to check. A lost service
 * sets the code back to SERVICE_DISCONNECTED, and nothing here reconnects. queryPurchases only
 * logs what Play reports, and destroy ends the connection.
 */
package com.global.sdk.googleutil;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.gm88.gmutils.SDKLog;

import java.util.List;

/**
 * Keeps a connected BillingClient and its setup result.
 */
public class BillingManager {
    private static final String TAG = "BillingManager";
    private final BillingClient mBillingClient;
    /**
     * Starts as SERVICE_DISCONNECTED, so a read before setup finishes never looks like OK.
     */
    private int mBillingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;

    public BillingManager(BillingClient billingClient) {
        mBillingClient = billingClient;
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                mBillingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
            }
        });
    }

    /** Ends the connection. */
    public void destroy() {
        mBillingClient.endConnection();
    }

    /** The last setup result; SERVICE_DISCONNECTED until one arrives. */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /** Logs the owned in-app purchases. */
    public void queryPurchases() {
        // SkuType.INAPP limits the query to one-time products, so subscriptions are not listed.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                SDKLog.i(TAG, "queryPurchases code=" + billingResult.getResponseCode() + " " + list);
            }
        });
    }
}
