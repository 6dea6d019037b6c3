package com.heytap.nearx.uikit.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Colours the current theme gives to an attribute.
 */
public final class ThemeColorUtils {

    private ThemeColorUtils() {
    }

    /** The theme's colour for the attribute, 0 when the theme has none. */
    public static int getAttrColor(Context context, int attr) {
        return getAttrColor(context, attr, 0);
    }

    /**
     * The theme's colour for the attribute. A reference to a colour or a colour state list gives
     * its default colour; an unset attribute gives defaultColor.
     */
    public static int getAttrColor(Context context, int attr, int defaultColor) {
        TypedValue value = new TypedValue();
        if (context == null || !context.getTheme().resolveAttribute(attr, value, true)) {
            return defaultColor;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            ColorStateList list = AppCompatResources.getColorStateList(context, value.resourceId);
            if (list != null) {
                return list.getDefaultColor();
            }
        }
        return defaultColor;
    }
}
