package com.heytap.nearx.uikit.internal.utils.blur;

import android.graphics.Bitmap;

/**
 * Software box blur of a bitmap's pixels, horizontal then vertical.
 */
final class BoxBlur {

    private BoxBlur() {
    }

    /** Blurs src into dst (same size) with the given radius in px. */
    static void blur(Bitmap src, Bitmap dst, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        int[] tmp = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        pass(in, tmp, w, h, radius, 1, w);
        pass(tmp, in, h, w, radius, w, 1);
        dst.setPixels(in, 0, w, 0, 0, w, h);
    }

    /** One direction: lines of length len, stepping step inside a line and lineStep between. */
    private static void pass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                out[base + i * step] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
