/*
 * Symmetric encryption under one key fixed at construction: the constructor hashes the key text
 * with MD5 into a 16-byte AES key, encrypt returns raw cipher bytes, and decrypt takes such bytes
 * Base64-encoded and returns them as UTF-8 text. Failures in either direction are logged and turn
 * into null instead of an exception.
 */
package com.heytap.statistics.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key derived (MD5) from the given key text.
 */
public final class Encryptor {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private final SecretKeySpec key;

    public Encryptor(String keyText) {
        // A null keyText hashes the same as an empty one; if hashing fails, key stays null, init
        // then throws in both methods, and they return null.
        SecretKeySpec spec = null;
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((keyText == null ? "" : keyText).getBytes(StandardCharsets.UTF_8));
            spec = new SecretKeySpec(digest, "AES");
        } catch (Exception e) {
            Logger.logException("Encryptor", e);
        }
        this.key = spec;
    }

    /**
     * Returns null when encryption fails.
     */
    public byte[] encrypt(byte[] plain) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(plain);
        } catch (Exception e) {
            Logger.logException("Encryptor", e);
            return null;
        }
    }

    /**
     * Decrypts Base64 text made by encrypt; returns null when it can't.
     */
    public String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.logException("Encryptor", e);
            return null;
        }
    }
}
