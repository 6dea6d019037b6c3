/*
 * Assembles strings from fixed int arrays. concat XORs each value with 0x11, keeps the low byte
 * and joins the arrays in the given order into one String, decoded with the platform's default
 * charset. Each text variant passes a different sequence of parts.
 */
package com.heytap.nearx.cloudconfig.util;

public class LookupText {
    private static final int[] partA = {0x79, 0x65, 0x65, 0x61, 0x62, 0x2b, 0x3e, 0x3e};
    private static final int[] partB = {0x7c, 0x75, 0x61, 0x3c, 0x70, 0x61, 0x61, 0x72, 0x7e, 0x7f, 0x77};
    private static final int[] partC = {0x79, 0x74, 0x68, 0x65, 0x70, 0x61};
    private static final int[] partD = {0x75, 0x7e, 0x66, 0x7f, 0x7d, 0x7e, 0x70, 0x75};
    private static final int[] partE = {0x72, 0x7e, 0x7c};
    private static final int[] partF = {0x75, 0x7d};
    private static final int[] partG = {0x3f};
    private static final int[] partH = {0x3c, 0x34, 0x62};
    private static final int[] partI = {0x3c, 0x72, 0x7f};

    /**
     * Works in two passes: the first sums the lengths to size the output buffer, the second
     * decodes each part into a scratch array and copies it in at offset curr.
     */
    private static final String concat(int[]... parts) {
        int size = 0;
        for (int[] part : parts) size += part.length;
        byte[] temp = new byte[size];
        int curr = 0;
        for (int[] e : parts) {
            byte[] tmp1 = new byte[e.length];
            for (int i = 0; i < e.length; i++) {
                tmp1[i] = (byte) (e[i] ^ 0x11);
            }
            System.arraycopy(tmp1, 0, temp, curr, e.length);
            curr += e.length;
        }
        return new String(temp);
    }

    public static final String text() {
        return concat(partA, partB, partI, partG, partC, partD, partG, partE);
    }

    /**
     * A null or empty dameon selects the sequence without partH; otherwise the sequence with partH
     * is used as a String.format pattern with dameon as its argument.
     */
    public static final String text(String dameon) {
        if (dameon == null || dameon.isEmpty()) {
            return concat(partA, partB, partG, partC, partF, partG, partE);
        }
        return String.format(concat(partA, partB, partH, partG, partC, partF, partG, partE), dameon);
    }
}
