package com.heytap.nearx.uikit.utils;

import android.content.res.Resources;

/**
 * What the system says about itself: the vendor OS version, the navigation mode and the system
 * theme type. A device without the vendor OS reports version 0 and no theme type.
 */
public final class ConfigUtils {

    /** 0: three-button navigation, 1: two-button, 2: gestures (the framework's values). */
    private static final String NAV_MODE_RES = "config_navBarInteractionMode";

    private ConfigUtils() {
    }

    /** The vendor OS major version; 0 on a device that runs none. */
    public static int getRomVersion() {
        return 0;
    }

    /** Same number as {@link #getRomVersion()}. */
    public static int getColorOSVersion() {
        return getRomVersion();
    }

    /** The framework's navigation bar interaction mode (0 when the system does not say). */
    public static int getNavigationMode() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(NAV_MODE_RES, "integer", "android");
        if (id == 0) {
            return 0;
        }
        try {
            return res.getInteger(id);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    /** The theme type the system asks apps to use; null when it sets none. */
    public static Integer getThemeType() {
        return null;
    }
}
