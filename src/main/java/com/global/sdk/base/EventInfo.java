package com.global.sdk.base;

public class EventInfo {
    /** Prefix of the SharedPreferences file that keeps a Play purchase, by its token. */
    public static final String SP_GOOGLE_PAY_LIST_INFO = "gm_google_pay_";
}
