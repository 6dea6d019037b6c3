/*
 * XOR-encodes a string and renders it as lowercase hex. getBvKey builds the key stream by shifting
 * each UTF-8 key byte left by an amount taken from shiftTable. xor then applies that stream
 * cyclically over the data, and toHex writes two digits per byte.
 */
package com.coloros.cloud.realtimeocr.crypto;

import android.text.TextUtils;

import java.nio.charset.Charset;

public class OcrStringCipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int[] shiftTable = new int[]{1, 2, 3, 5, 5, 1, 2, 3};

    public static String xorEncodeToHex(String str, String key) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // An empty key gives null here, so getBvKey only ever sees a key of at least one byte and
        // the modulo in xor never divides by zero.
        int[] bvKey = TextUtils.isEmpty(key) ? null : getBvKey(key);
        if (bvKey == null) {
            return null;
        }
        return toHex(xor(str.getBytes(UTF8), bvKey));
    }

    private static byte[] xor(byte[] data, int[] bvKey) {
        final int len = data.length;

        int shiftLen = bvKey.length;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            byte c = data[i];
            // Only the low 8 bits survive the byte cast, so shifted key bits above bit 7 are
            // dropped. For example, key 'A' (65) at index 0 shifts by 1 to 130 (0x82), and data
            // 'h' (0x68) becomes 0xEA.
            result[i] = (byte) (c ^ bvKey[i % shiftLen]);
        }

        return result;
    }

    private static int[] getBvKey(String originKey) {
        final int MOD = shiftTable.length;
        byte[] keyBuffer = originKey.getBytes(UTF8);
        final int len = keyBuffer.length;

        int[] result = new int[len];
        for (int i = 0; i < len; i++) {//MOD=8
            int x = keyBuffer[i];
            result[i] = x << shiftTable[i % MOD];
        }

        return result;
    }

    public static String toHex(byte[] buf) {
        StringBuffer strbuf = new StringBuffer(buf.length * 2);
        int i;

        for (i = 0; i < buf.length; i++) {
            // Masking to 0..255 undoes sign extension, and the padding zero keeps every byte at
            // two digits: byte -1 gives "ff" and byte 5 gives "05".
            if (((int) buf[i] & 0xff) < 0x10) {
                strbuf.append("0");
            }

            strbuf.append(Long.toString((int) buf[i] & 0xff, 16));
        }

        return strbuf.toString();
    }
}
