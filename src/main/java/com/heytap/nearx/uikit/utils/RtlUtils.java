/*
 * Reports whether a view lays out right to left; a null view counts as left to right.
 */
package com.heytap.nearx.uikit.utils;

import android.view.View;

/**
 * Layout direction of a view.
 */
public final class RtlUtils {

    private RtlUtils() {
    }

    public static boolean isRtl(View view) {
        return view != null && view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
