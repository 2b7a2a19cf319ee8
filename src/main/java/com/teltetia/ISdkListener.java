package com.teltetia;

/**
 * Receives the JSON result of an ISdkProxy call.
 */
public interface ISdkListener {
    void callback(String json);
}
