/*
 * Holds the SDK's mutable runtime state in one instance that every caller shares. The state covers
 * the signed-in user, the game's last role, the chosen language and the pay in progress. A pay in
 * progress pairs the game's OrderInfo with the server's PayInfo, plus a currency and four device
 * pay flags. The nested classes are the value types stored in these fields. PayInfo is fixed once
 * built; OrderInfo and User are filled by Gson from JSON; RoleInfo exposes public fields. Each
 * setter replaces its field outright, and null is accepted.
 */
package com.global.sdk.base;

import com.global.sdk.util.ConfigManager;
import com.google.gson.annotations.SerializedName;

/**
 * The SDK's runtime state.
 */
public class Config {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final Config sInstance = new Config();

    private User mUser;
    private RoleInfo mRoleInfo;
    /**
     * A language tag read by GMSDK.applyLanguage; null leaves the screens' locale as it is.
     */
    private String language;

    public static Config getInstance() {
        return sInstance;
    }

    /** The signed-in user, or null. */
    public User getmUser() {
        return mUser;
    }

    public void setmUser(User user) {
        mUser = user;
    }

    /** The role that the game last reported, or null. */
    public RoleInfo getRoleInfo() {
        return mRoleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        mRoleInfo = roleInfo;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Starts false, Java's default for a boolean field.
     */
    private boolean onlineCustomerOpen;

    /** Whether the online customer service is open. */
    public boolean isOnlineCustomerOpen() {
        return onlineCustomerOpen;
    }

    // Payments: the order being paid, its server order, the device's pay flags.
    private PayInfo mPayInfo;
    private OrderInfo mOrderInfo;
    private String payCurrency;
    /**
     * The four fire_ flags start false and change only together, through setFireFlags.
     * GmHttpManager.getDevicePayInfo calls it with the server's data, and a failed request leaves
     * the last values in place.
     */
    private boolean fire_ltv_over_1;
    private boolean fire_ltv_over_2;
    private boolean fire_ltv_over_4;
    private boolean fire_paycnts_x2_over_2;

    /** The server order of the current pay, or null. */
    public PayInfo getmPayInfo() {
        return mPayInfo;
    }

    public void setmPayInfo(PayInfo payInfo) {
        mPayInfo = payInfo;
    }

    /** What the game asked to pay for, or null. */
    public OrderInfo getOrderInfo() {
        return mOrderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        mOrderInfo = orderInfo;
    }

    public String getPayCurrency() {
        return payCurrency;
    }

    public void setPayCurrency(String payCurrency) {
        this.payCurrency = payCurrency;
    }

    public boolean getFire_ltv_over_1() {
        return fire_ltv_over_1;
    }

    public boolean getFire_ltv_over_2() {
        return fire_ltv_over_2;
    }

    public boolean getFire_ltv_over_4() {
        return fire_ltv_over_4;
    }

    public boolean getFire_paycnts_x2_over_2() {
        return fire_paycnts_x2_over_2;
    }

    /** The device's pay summary from the server. */
    public void setFireFlags(boolean ltvOver1, boolean ltvOver2, boolean ltvOver4, boolean paycntsX2Over2) {
        fire_ltv_over_1 = ltvOver1;
        fire_ltv_over_2 = ltvOver2;
        fire_ltv_over_4 = ltvOver4;
        fire_paycnts_x2_over_2 = paycntsX2Over2;
    }

    /** True on the QooApp channel, where Play orders are not repaired at login. */
    public boolean getQoo() {
        // Not stored here: each call reads the channel flag from ConfigManager afresh.
        return ConfigManager.getInstance().isQoo();
    }

    public static class PayInfo {
        /**
         * All fields are final, so a new pay replaces the whole PayInfo through setmPayInfo.
         */
        private final String developerPayload;
        private final String notify_url;
        private final String purchaseId;

        /** developerPayload is the server's order id; purchaseId the product bought. */
        public PayInfo(String developerPayload, String notify_url, String purchaseId) {
            this.developerPayload = developerPayload;
            this.notify_url = notify_url;
            this.purchaseId = purchaseId;
        }

        public String getDeveloperPayload() {
            return developerPayload;
        }

        public String getNotify_url() {
            return notify_url;
        }

        public String getPurchaseId() {
            return purchaseId;
        }
    }

    /** Read with Gson from the game's pay JSON. */
    public static class OrderInfo {
        private String productId;
        private String productName;
        /**
         * Gson reads the JSON key "price" into productPrice, and the key "extra" into
         * developerinfo below; other fields use their own names. So
         * {"productId":"gems_100","price":"4.99","extra":"abc"} gives productPrice "4.99" and
         * developerinfo "abc".
         */
        @SerializedName("price")
        private String productPrice;
        private String roleId;
        private String roleName;
        private String serverId;
        private String serverName;
        @SerializedName("extra")
        private String developerinfo;
        private String currency;
        /**
         * Filled after parsing through setGooglePrice, unless the JSON itself carries a
         * googlePrice key.
         */
        private String googlePrice;

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getProductPrice() {
            return productPrice;
        }

        public String getRoleId() {
            return roleId;
        }

        public String getRoleName() {
            return roleName;
        }

        public String getServerId() {
            return serverId;
        }

        public String getServerName() {
            return serverName;
        }

        public String getDeveloperinfo() {
            return developerinfo;
        }

        /** The optional currency of price. */
        public String getCurrency() {
            return currency;
        }

        /** Play's display price of the product. */
        public void setGooglePrice(String googlePrice) {
            this.googlePrice = googlePrice;
        }
    }

    /**
     * GmHttpManager.guestLogin builds this with Gson from the server's data, under the keys uid,
     * token and paid; paid is the one field that can change afterwards.
     */
    public static class User {
        private final String uid;
        private final String token;
        private boolean paid;

        public User(String uid, String token, boolean paid) {
            this.uid = uid;
            this.token = token;
            this.paid = paid;
        }

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public boolean isPaid() {
            return paid;
        }

        public void setPaid(boolean paid) {
            this.paid = paid;
        }
    }

    /**
     * GmHttpManager.report sends these fields as role_id, role_name, server_id and server_name.
     */
    public static class RoleInfo {
        public String roleId;
        public String roleName;
        public String serverId;
        public String serverName;
    }
}
