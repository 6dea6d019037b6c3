package com.coloros.mcssdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Decodes a field of a push intent. The push service sends each string extra as the Base64 form
 * (no line wraps) of its UTF-8 text. This is the push protocol's data encoding, not a hidden string.
 */
public final class MessageDecoder {
    private MessageDecoder() {
    }

    /**
     * Returns the text the field holds; null stays null. A field that is not Base64 throws
     * IllegalArgumentException, which the callers catch.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
