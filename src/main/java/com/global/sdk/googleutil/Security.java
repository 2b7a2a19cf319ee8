package com.global.sdk.googleutil;

import android.text.TextUtils;
import android.util.Base64;

import com.gm88.gmutils.SDKLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks Play's purchase signature against the Play account's RSA public key.
 */
public class Security {
    private static final String TAG = "Security";

    /**
     * True only when signature is data's SHA1withRSA signature under the Base64 X.509 key; an
     * empty or bad key, data or signature gives false.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            SDKLog.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            SDKLog.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
