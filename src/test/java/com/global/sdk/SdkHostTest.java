/*
 * Base for SDK tests. Before each test it clears singletons and Config state that would otherwise
 * carry over. It also gives helpers to log in, build Play purchases and results, poll the main
 * looper and search the GooglePayManager log. mockBilling swaps BillingClient's static builder for
 * Mockito mocks that answer OK. Those mocks capture the purchases listener in updated and report
 * owned as Play's owned purchases. mockBilling then calls initSdk again so the SDK picks up the
 * mock, and the static mock is closed after each test.
 */
package com.global.sdk;

import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.*;
import com.global.sdk.base.Config;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.ui.GooglePayManager;
import com.teltetia.UnityHostTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.mockito.MockedStatic;
import org.robolectric.shadows.ShadowLog;

/** The SDK's state reset; mockBilling replaces Play. */
public abstract class SdkHostTest extends UnityHostTest {
    /**
     * Pay request as JSON with single quotes; tests change the product by replacing gem_60 in this
     * string.
     */
    static final String PAY = "{'productId':'gem_60','productName':'60 gems','price':'4.99','roleId':'r1',"
            + "'roleName':'Aria','serverId':'s1','serverName':'Dawn','extra':'x'}";
    MockedStatic<BillingClient> billing;
    BillingClient client;
    PurchasesUpdatedListener updated;
    /**
     * Read at each purchase query, so adding to it later changes what Play reports next.
     */
    final List<Purchase> owned = new ArrayList<>();

    @Before
    @Override
    public void startHost() throws Exception {
        if (GMSDK.getActivity() != null) { // else GooglePayManager is not loaded yet: its key needs one
            clear(GooglePayManager.class, "mInstance");
        }
        // The pay callback is held statically, so it would reach across tests if not cleared.
        clear(CallBackManager.class, "sPayCallBack");
        Config.getInstance().setmUser(null);
        Config.getInstance().setFireFlags(false, false, false, false);
        super.startHost();
    }

    @After
    public void closeBilling() {
        if (billing != null) {
            // A Mockito static mock stays registered on this thread until closed, and a second
            // mockStatic of the same class would fail.
            billing.close();
        }
    }

    /** Play answers OK, owns `owned`; initSdk again to take it. */
    void mockBilling() {
        client = mock(BillingClient.class);
        BillingClient.Builder builder = mock(BillingClient.Builder.class);
        when(builder.enablePendingPurchases()).thenReturn(builder);
        // Capturing the SDK's purchases listener lets tests deliver purchase updates by calling
        // updated directly.
        when(builder.setListener(any())).thenAnswer(i -> {
            updated = i.getArgument(0);
            return builder;
        });
        when(builder.build()).thenReturn(client);
        billing = mockStatic(BillingClient.class);
        billing.when(() -> BillingClient.newBuilder(any())).thenReturn(builder);
        doAnswer(i -> {
            i.<AcknowledgePurchaseResponseListener>getArgument(1).onAcknowledgePurchaseResponse(result(0));
            return null;
        }).when(client).acknowledgePurchase(any(), any());
        doAnswer(i -> {
            i.<SkuDetailsResponseListener>getArgument(1).onSkuDetailsResponse(result(0),
                    List.of(new SkuDetails("{'productId':'gem_60','type':'inapp','price':'$4.99','title':'60 gems'}")));
            return null;
        }).when(client).querySkuDetailsAsync(any(), any());
        when(client.launchBillingFlow(any(), any())).thenReturn(result(0));
        doAnswer(i -> {
            i.<PurchasesResponseListener>getArgument(1).onQueryPurchasesResponse(result(0), owned);
            return null;
        }).when(client).queryPurchasesAsync(any(), any());
        // Both the async and the synchronous purchase queries answer with owned as it is at call
        // time.
        when(client.queryPurchases(any())).thenAnswer(i -> new Purchase.PurchasesResult(result(0), owned));
        sdk.initSdk(activity, "GameRoot");
        idle();
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** state 0 purchased, 4 pending */
    static Purchase purchase(int state) throws Exception {
        // A random token makes each purchase distinct; the order id is built from it, and every
        // purchase starts unacknowledged.
        String token = UUID.randomUUID().toString();
        return new Purchase("{'orderId':'GPA." + token + "','productId':'gem_60','purchaseTime':1700000000000,"
                + "'purchaseState':" + state + ",'purchaseToken':'" + token + "','acknowledged':false}", "c2ln");
    }

    String login() throws Exception {
        sdk.login();
        return await("OnLoginCallback", 1).get(0).getString("uid");
    }

    /** Runs the main looper until cond holds; fails after 10 s. */
    static void until(BooleanSupplier cond) throws Exception {
        // Up to 200 rounds of 100 ms of looper time plus 50 ms of real sleep, so background work
        // can finish. The last assert fails the test if cond still does not hold.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(cond.getAsBoolean());
    }

    static boolean logged(String start) {
        return ShadowLog.getLogsForTag("GooglePayManager").stream().anyMatch(l -> l.msg.startsWith(start));
    }
}
