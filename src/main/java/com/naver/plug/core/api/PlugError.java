package com.naver.plug.core.api;

/**
 * A failed API call: the server's error answer, or code -1 when no answer came.
 */
public class PlugError {
    public int code;
    public String message;

    public PlugError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
