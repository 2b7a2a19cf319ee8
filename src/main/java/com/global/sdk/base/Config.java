package com.global.sdk.base;

/**
 * The SDK's runtime state.
 */
public class Config {
    private static final Config sInstance = new Config();

    public static Config getInstance() {
        return sInstance;
    }
}
