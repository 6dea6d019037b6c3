package com.nearme.clouddisk.util;

import android.content.Context;

import java.util.Locale;

/**
 * Byte counts as short text ("512B", "1.5KB", "20.3MB") and back.
 */
public final class NumberConvertUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private NumberConvertUtils() {
    }

    /**
     * value counted in units of unitBytes bytes, written with the largest unit that keeps it at 1
     * or more; one decimal above bytes.
     */
    public static String getConvertedSizeStr(long value, long unitBytes, Context context) {
        double size = (double) value * unitBytes;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        if (unit == 0) {
            return ((long) size) + UNITS[0];
        }
        return String.format(Locale.ROOT, "%.1f%s", size, UNITS[unit]);
    }

    /**
     * Reads a text written by getConvertedSizeStr back into bytes; 0 when it cannot be read.
     */
    public static long getValueBySizeStr(String sizeStr) {
        if (sizeStr == null) {
            return 0;
        }
        String text = sizeStr.trim().toUpperCase(Locale.ROOT);
        for (int unit = UNITS.length - 1; unit >= 0; unit--) {
            if (text.endsWith(UNITS[unit])) {
                try {
                    double number = Double.parseDouble(text.substring(0, text.length() - UNITS[unit].length()).trim());
                    return (long) (number * Math.pow(1024, unit));
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }
}
