/*
 * Label and icon for one menu item, added by ToolbarConfig when a MenuSpec has entries.
 */
package com.coloros.cloud.pager;

import android.graphics.drawable.Drawable;

public class MenuEntry {
    private String label;

    private Drawable icon;

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }
}
