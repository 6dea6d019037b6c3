package com.coloros.cloud.protocol.ocr;

import app.upload.crypto.CryptoUtil;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.annotations.SerializedName;

import java.security.SecureRandom;

/**
 * The key that decrypts the dictionary files. The request carries a fresh key of its own (hex, as
 * CryptoUtil.aesDecrypt takes it), under which the server encrypts the answer.
 */
public class GetDictionarySecretKeyProtocol extends CommonResponse<GetDictionarySecretKeyProtocol.GetDictionarySecretResult> {

    /**
     * Request
     */
    public static class GetDictionarySecretRequest {

        @SerializedName("key")
        public final String mKey;

        public GetDictionarySecretRequest() {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            mKey = CryptoUtil.bytesToHex(key);
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    /**
     * Result: the dictionary key, encrypted under the request key, as hex text.
     */
    public static class GetDictionarySecretResult {

        @SerializedName("tokenKey")
        public String mTokenKey;
    }
}
