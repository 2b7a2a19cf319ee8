/*
 * Null-safe string checks: isEmpty treats null and a zero-length string alike, and isNoEmpty
 * negates it.
 */
package com.global.sdk.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNoEmpty(String s) {
        return !isEmpty(s);
    }
}
