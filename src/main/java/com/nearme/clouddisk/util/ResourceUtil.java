/*
 * Static helpers read strings, plurals, drawables, colours and dimensions through the static
 * application context, so that context must be set before any call. Each call fetches anew and
 * keeps nothing, so a configuration change shows up on the next lookup.
 */
package com.nearme.clouddisk.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.coloros.cloud.CloudApplication;

/**
 * Resource lookups through the application context, for code that holds no context of its own.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static Resources getResources() {
        return CloudApplication.appContext.getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    /**
     * quantity picks the plural form, and formatArgs fill that form's placeholders.
     */
    public static String getQuantityString(int resId, int quantity, Object... formatArgs) {
        return getResources().getQuantityString(resId, quantity, formatArgs);
    }

    public static Drawable getDrawable(int resId) {
        return CloudApplication.appContext.getDrawable(resId);
    }

    public static int getColor(int resId) {
        return CloudApplication.appContext.getColor(resId);
    }

    public static ColorStateList getColorStateList(int resId) {
        return CloudApplication.appContext.getColorStateList(resId);
    }

    public static float getDimension(int resId) {
        return getResources().getDimension(resId);
    }

    public static int getDimensionPixelOffset(int resId) {
        return getResources().getDimensionPixelOffset(resId);
    }

    /**
     * Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.0, so 28.
     */
    public static int dip2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
