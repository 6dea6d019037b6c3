/*
 * Encrypts and decrypts request and response bodies with AES in CBC mode with PKCS5 padding. It
 * uses one random 128-bit key, made when the class loads, and an IV built from a constant string.
 * wrapKey passes that key and the stored server public key to CloudUtils.encryptWithRsa, so the
 * key can travel alongside the bodies it encrypted. decryptAndStore and storePublicKey parse and
 * persist a new public key sent as hex text, and later wrapKey calls read it back through
 * PrefUtils. toHex and fromHex convert between bytes and lowercase two-digit hex.
 */
package com.coloros.cloud.util;

import android.content.Context;

import text.LogHelper;

import com.android.ex.chips.util.CloudUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherUtils {
    private static final byte[] iv;
    /**
     * Generated once in the static block, so every encryptBody and decryptBody call within one
     * load of the class uses this same 16-byte value.
     */
    public static final byte[] key;

    public static final byte[] wrapKey(Context context) {
        return CloudUtils.encryptWithRsa(key, PrefUtils.getPublicKey(context));
    }

    public static String decryptBody(byte[] buf) {
        byte[] body;
        // A null buffer skips decryption and falls through to the final return of null.
        if (buf != null) {
            byte[] key2 = key;
            byte[] iv2 = iv;
            try {
                SecretKeySpec skeySpec = new SecretKeySpec(key2, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 2 is Cipher.DECRYPT_MODE. A wrong key, IV or padding makes doFinal throw,
                // and that is rethrown unchecked rather than turned into a null result.
                cipher.init(2, skeySpec, new IvParameterSpec(iv2));
                body = cipher.doFinal(buf);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            body = null;
        }
        if (body != null) {
            try {
                return new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                LogHelper.logException("decryptBody new String, e=", e2, "AppSecurityUtils");
            }
        }
        return null;
    }

    static {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            // 128 bits gives a 16-byte encoded key.
            keyGen.init(128);
            key = keyGen.generateKey().getEncoded();
            iv = "1234567812345678".getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Stores the given bytes as a hex string when it has the expected length
    public static final void storePublicKey(Context context, byte[] encodedKey) {
        String key2;
        // toHex doubles the length, so only a 94-byte key produces the 188 characters required. A
        // key of any other length is not stored and nothing is reported.
        if (encodedKey != null && (key2 = toHex(encodedKey)) != null && key2.length() == 188) {
            PrefUtils.setPublicKey(context, key2);
        }
    }

    // A 222 reply asks for a key refresh: its body carries the server's new public key as hex text
    public static void decryptAndStore(Context context, byte[] body) {
        if (body == null) {
            return;
        }
        // Trimming drops surrounding whitespace or line breaks, which fromHex would otherwise try
        // to parse as digits and throw on.
        String hex = new String(body, StandardCharsets.UTF_8).trim();
        if (hex.length() > 0) {
            storePublicKey(context, fromHex(hex));
        }
    }

    public static byte[] encryptBody(String body) {
        byte[] buf;
        byte[] result = null;
        if (body == null) {
            LogUtil2.warning("AppSecurityUtils", "encryptBody body is null");
            return null;
        }
        try {
            buf = body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogHelper.logException("encryptBody getBytes, e=", e, "AppSecurityUtils");
            buf = null;
        }
        if (buf == null) {
            return null;
        }
        byte[] key2 = key;
        byte[] iv2 = iv;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key2, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE. PKCS5 padding rounds up to the next 16-byte block, so
            // a 5-byte body gives 16 bytes and a 16-byte body gives 32.
            cipher.init(1, skeySpec, new IvParameterSpec(iv2));
            result = cipher.doFinal(buf);
            return result;
        } catch (Exception e2) {
            throw new RuntimeException(e2);
        }
    }

    public static byte[] fromHex(String hex) {
        if (hex.length() < 1) {
            return null;
        }
        // Each pair of characters becomes one byte; with an odd length the last character is
        // ignored.
        byte[] encrypted = new byte[(hex.length() / 2)];
        for (int i = 0; i < hex.length() / 2; i++) {
            int j = i * 2;
            // Computes high digit times 16 plus low digit, then casts to byte: "0a" gives 10, and
            // "ff" gives 255, stored as byte -1. A non-hex character makes parseInt throw
            // NumberFormatException.
            encrypted[i] = (byte) ((Integer.parseInt(hex.substring(j, j + 1), 16) * 16) + Integer.parseInt(hex.substring(j + 1, j + 2), 16));
        }
        return encrypted;
    }

    public static String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer(buf.length * 2);
        for (int i = 0; i < buf.length; i++) {
            // Masking with 255 reads the byte as unsigned. Values under 16 get a leading zero so
            // every byte takes two characters: 5 becomes "05" and -1 becomes "ff".
            if ((buf[i] & 255) < 16) {
                result.append("0");
            }
            result.append(Long.toString((long) (buf[i] & 255), 16));
        }
        return result.toString();
    }
}
