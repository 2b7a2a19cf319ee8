package com.global.sdk.util;

import com.global.sdk.GMSDK;
import com.gm88.gmutils.SDKLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once from assets/gm_config.properties.
 */
public class ConfigManager {
    private static ConfigManager sInstance;
    private final Properties properties = new Properties();

    private ConfigManager() {
        try (InputStream in = GMSDK.getActivity().getAssets().open("gm_config.properties")) {
            properties.load(in);
        } catch (IOException e) {
            SDKLog.e("ConfigManager", "no gm_config.properties: " + e);
        }
    }

    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    /** The Base64 RSA public key of the Play account; empty when none is set. */
    public String getGoogle_billing() {
        return properties.getProperty("google_billing", "");
    }

    /** The SDK server's base URL, ending with a slash. */
    public String getSdk_url() {
        return properties.getProperty("sdk_url", "");
    }

    /** True on the QooApp channel build (setting "qoo"). */
    public boolean isQoo() {
        return Boolean.parseBoolean(properties.getProperty("qoo", "false"));
    }
}
