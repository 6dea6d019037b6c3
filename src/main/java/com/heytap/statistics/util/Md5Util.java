/*
 * Turns text into its MD5 digest written as 32 lower-case hex characters, two per digest byte.
 */
package com.heytap.statistics.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class Md5Util {
    private Md5Util() {
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text; "" for null or on failure.
     */
    public static String getMd5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble first; the & 0xf drops the sign extension of a negative byte, so
                // byte -1 gives 15 twice, "ff", never a negative digit.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.logException("Md5Util", e);
            return "";
        }
    }
}
