package com.nearme.clouddisk.util;

import androidx.appcompat.app.ActionBar;

import com.coloros.cloud.util.LogUtil2;

import java.lang.reflect.Method;

/**
 * Action bar tweaks the support library keeps private.
 */
public class ColorActionBarUtil {
    private static final String TAG = "ColorActionBarUtil";

    private ColorActionBarUtil() {
    }

    /**
     * The back title of the bar: the name of the page the user came from, given to the up button
     * as its description.
     */
    public static void setBackTitle(ActionBar actionBar, CharSequence backTitle) {
        actionBar.setHomeActionContentDescription(backTitle);
    }

    /**
     * Whether the bar's tabs sit inside the bar itself (true) or in a row below it. The support
     * action bar keeps this setter private, so it is reached by reflection; a bar without it, or
     * a null bar, is left as it is.
     */
    public static void setHasEmbeddedTabs(ActionBar actionBar, boolean hasEmbeddedTabs) {
        if (actionBar == null) {
            return;
        }
        try {
            Method method = actionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            method.setAccessible(true);
            method.invoke(actionBar, hasEmbeddedTabs);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogUtil2.warning(TAG, "setHasEmbeddedTabs failed: " + e);
        }
    }
}
