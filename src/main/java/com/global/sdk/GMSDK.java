/*
 * Keeps one activity, set by init, that every dialog, toast and started screen here is built on,
 * so init must run before any show method. The customer-service entry offers four categories and
 * opens FeedbackActivity with the picked title and type. The order-repair page lists the purchases
 * that SerializeUtils keeps and hands the picked one to GooglePayManager.doOrderRepair. Its
 * listener either drops the saved purchase on success or lets the player choose among the server's
 * orders and repeats the repair. applyLanguage changes the locale of a context's resources in
 * place.
 */
package com.global.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

import com.global.sdk.base.Config;
import com.global.sdk.ui.feedback.FeedbackActivity;
import com.teltetia.KeFuActivity;
import com.global.sdk.listenner.GoogleOrderRepairListener;
import com.global.sdk.model.PayNotifyBean;
import com.global.sdk.ui.GooglePayManager;
import com.global.sdk.util.SerializeUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry point of the GM SDK: holds the game's activity that its screens and calls run against.
 */
public class GMSDK {
    /**
     * Static and written only by init; before init it is null, and each show method would fail on
     * it.
     */
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    /**
     * Applies the language that the game set (Config) as the locale of the SDK's screens.
     */
    public static void applyLanguage(Context context) {
        // null means the game set no language, so the context keeps its current locale.
        String language = Config.getInstance().getLanguage();
        if (language == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // A tag such as "zh-TW" gives language zh with region TW; updateConfiguration then makes
        // the context's resources resolve strings for that locale.
        configuration.setLocale(Locale.forLanguageTag(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    // ---- customer service ----

    /** The four feedback categories; categoryTitles gives their labels in the same order. */
    public static final String[] CATEGORY_TYPES = {"Account", "Game", "Payment", "Others"};

    public static String[] categoryTitles(Context context) {
        // The order must match CATEGORY_TYPES: index 2 is the payment title here and "Payment"
        // there, and showUserCenter pairs the two arrays by index.
        return new String[]{context.getString(R.string.feedback_detail_actfeedback),
                context.getString(R.string.feedback_detail_gamefeedback),
                context.getString(R.string.feedback_detail_payfeedback),
                context.getString(R.string.feedback_detail_otherfeedback)};
    }

    /**
     * The customer-service entry: a pick of the four categories; the one picked opens the
     * customer-service screens at its problems.
     */
    public static void showUserCenter() {
        final String[] titles = categoryTitles(sActivity);
        new AlertDialog.Builder(sActivity).setTitle(R.string.gm_feedback_pick)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes both arrays, so picking the third row sends the payment
                        // title with type "Payment".
                        sActivity.startActivity(new Intent(sActivity, FeedbackActivity.class)
                                .putExtra("title", titles[which]).putExtra("type", CATEGORY_TYPES[which]));
                    }
                }).show();
    }

    /** Opens the online customer-service page. */
    public static void showOnlineCustomer() {
        sActivity.startActivity(new Intent(sActivity, KeFuActivity.class));
    }

    /**
     * The order-repair page: lists the Play purchases saved for repair; the one picked is
     * repaired.
     */
    public static void showOrderRepair() {
        // items is built in the list's order, so the clicked index maps straight back to its bean.
        final List<PayNotifyBean> beans = SerializeUtils.getInstance().getPayNotifyList();
        String[] items = new String[beans.size()];
        for (int i = 0; i < items.length; i++) {
            PayNotifyBean bean = beans.get(i);
            // Each row shows name, price and purchase id separated by two spaces, for example
            // "Gems  4.99  gems_100".
            items[i] = bean.getProductName() + "  " + bean.getProductPrice() + "  " + bean.getPurchaseId();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(sActivity).setTitle(R.string.gm_repair_order);
        // With nothing saved the dialog shows a message instead of an empty list, so nothing can
        // be picked.
        if (beans.isEmpty()) {
            builder.setMessage(R.string.gm_repair_none);
        } else {
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    repairOrder(beans.get(which));
                }
            });
        }
        builder.show();
    }

    /** Repairs bean; when the server answers its product's unpaid orders, the player picks one. */
    private static void repairOrder(final PayNotifyBean bean) {
        GooglePayManager.getInstance().doOrderRepair(bean, new GoogleOrderRepairListener() {
            @Override
            public void onSuccess() {
                // Only success removes the bean from the saved list; after a failure it stays and
                // is offered again the next time the page opens.
                SerializeUtils.getInstance().removePayNotify(bean);
                Toast.makeText(sActivity, R.string.gm_repair_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed() {
                Toast.makeText(sActivity, R.string.gm_repair_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onOrderMultiple(final JSONArray orders, PayNotifyBean payNotifyBean) {
                // A missing or empty list leaves nothing to choose, so it is handled as a failure.
                if (orders == null || orders.length() == 0) {
                    onFailed();
                    return;
                }
                String[] items = new String[orders.length()];
                for (int i = 0; i < items.length; i++) {
                    JSONObject order = orders.optJSONObject(i);
                    // Each row reads "role (server)  order id", in the array's order, so which
                    // later indexes the same order.
                    items[i] = order.optString("role_name") + " (" + order.optString("server_name") + ")  " + order.optString("order_id");
                }
                new AlertDialog.Builder(sActivity).setTitle(R.string.gm_repair_pick).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked order's id is stored on the same bean and the repair is
                        // repeated, so a success then removes this bean and shows the success
                        // toast.
                        bean.setOrderId(orders.optJSONObject(which).optString("order_id"));
                        repairOrder(bean);
                    }
                }).show();
            }
        });
    }
}
