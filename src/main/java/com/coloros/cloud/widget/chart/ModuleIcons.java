/*
 * Maps module item numbers to drawable ids in three styles: bar patch, alt circle and third. It
 * also exposes two palettes that are used when a number has no mapping. The lookups return 0 for
 * unknown numbers, and callers test the result with > 0.
 */
package com.coloros.cloud.widget.chart;

import com.coloros.cloud.R;

public class ModuleIcons {
    /**
     * Palette order is call, contact, sms, gallery, calendar, app. Index i here pairs with index i
     * in altIconIds, so a module falling back to the palette gets a matching bar and icon.
     */
    private static final int[] iconIds = new int[] {
            R.drawable.cs_space_module_icon_call,
            R.drawable.cs_space_module_icon_contact,
            R.drawable.cs_space_module_icon_sms,
            R.drawable.cs_space_module_icon_gallery,
            R.drawable.cs_space_module_icon_calendar,
            R.drawable.cs_space_module_icon_app,
    };

    private static final int[] altIconIds = {
            R.drawable.cs_space_module_icon_alt_call,
            R.drawable.cs_space_module_icon_alt_contact,
            R.drawable.cs_space_module_icon_alt_sms,
            R.drawable.cs_space_module_icon_alt_gallery,
            R.drawable.cs_space_module_icon_alt_calendar,
            R.drawable.cs_space_module_icon_alt_app,
    };

    /**
     * Returns the array itself, not a copy.
     */
    public static final int[] getIconIds() {
        return iconIds;
    }

    public static final int[] getAltIconIds() {
        return altIconIds;
    }

    /**
     * The numbering differs from the palette order: 3 is gallery and 6 is sms, while sms sits at
     * index 2 of the palette. Any number outside 1 to 6 returns 0.
     */
    public static int getIconId(int albumId) {
        int id = 0;
        if (1 == albumId) {
            id = R.drawable.cs_space_module_icon_call;
        } else if (2 == albumId) {
            id = R.drawable.cs_space_module_icon_contact;
        } else if (3 == albumId) {
            id = R.drawable.cs_space_module_icon_gallery;
        } else if (4 == albumId) {
            id = R.drawable.cs_space_module_icon_app;
        } else if (5 == albumId) {
            id = R.drawable.cs_space_module_icon_calendar;
        } else if (6 == albumId) {
            id = R.drawable.cs_space_module_icon_sms;
        }
        return id;
    }

    /**
     * Uses the same numbering as getIconId, so a module's circle icon and bar patch match.
     */
    public static int getAltIconId(int albumId) {
        int id = 0;
        if (1 == albumId) {
            id = R.drawable.cs_space_module_icon_alt_call;
        } else if (2 == albumId) {
            id = R.drawable.cs_space_module_icon_alt_contact;
        } else if (3 == albumId) {
            id = R.drawable.cs_space_module_icon_alt_gallery;
        } else if (4 == albumId) {
            id = R.drawable.cs_space_module_icon_alt_app;
        } else if (5 == albumId) {
            id = R.drawable.cs_space_module_icon_alt_calendar;
        } else if (6 == albumId) {
            id = R.drawable.cs_space_module_icon_alt_sms;
        }
        return id;
    }

    /**
     * Same numbering again, for the third icon style.
     */
    public static int getThirdIconId(int albumId) {
        int id = 0;
        if (1 == albumId) {
            id = R.drawable.cs_space_module_icon_third_call;
        } else if (2 == albumId) {
            id = R.drawable.cs_space_module_icon_third_contact;
        } else if (3 == albumId) {
            id = R.drawable.cs_space_module_icon_third_gallery;
        } else if (4 == albumId) {
            id = R.drawable.cs_space_module_icon_third_app;
        } else if (5 == albumId) {
            id = R.drawable.cs_space_module_icon_third_calendar;
        } else if (6 == albumId) {
            id = R.drawable.cs_space_module_icon_third_sms;
        }
        return id;
    }
}
