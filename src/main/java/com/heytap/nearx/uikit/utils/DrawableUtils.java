package com.heytap.nearx.uikit.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Drawable lookups and tinting shared by the widgets. Lookups go through AppCompatResources, so
 * vector and theme-dependent drawables resolve on every API level.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** The drawable of a resource id (drawable or color), or null for id 0. */
    public static Drawable getDrawable(Context context, int resId) {
        if (resId == 0) {
            return null;
        }
        return AppCompatResources.getDrawable(context, resId);
    }

    /**
     * The drawable an attribute of a typed array holds. A resource reference is loaded through
     * AppCompatResources; a plain colour value becomes a color drawable. Null when unset.
     */
    public static Drawable getDrawable(Context context, TypedArray typedArray, int index) {
        if (typedArray == null || !typedArray.hasValue(index)) {
            return null;
        }
        int resId = typedArray.getResourceId(index, 0);
        if (resId != 0) {
            return AppCompatResources.getDrawable(context, resId);
        }
        return typedArray.getDrawable(index);
    }

    /** The id itself, checked to name a resource; 0 when it names none. */
    public static int getDrawableRes(Context context, int resId) {
        try {
            context.getResources().getResourceName(resId);
            return resId;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Tints the drawable with one colour; returns the wrapped drawable to set on the view. */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        return tintDrawable(drawable, ColorStateList.valueOf(color));
    }

    /** Tints the drawable with a colour state list; returns the wrapped drawable. */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList tint) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, tint);
        return wrapped;
    }
}
