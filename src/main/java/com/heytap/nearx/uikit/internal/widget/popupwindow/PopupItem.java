package com.heytap.nearx.uikit.internal.widget.popupwindow;

import android.graphics.drawable.Drawable;

/**
 * One entry of a popup list: icon (may be null), title, whether it can be picked, and the
 * red-dot callback of a multi-select list.
 */
public class PopupItem {

    private final Drawable icon;
    private final String title;
    private final boolean enabled;
    private final PopupItemCallback callback;

    public PopupItem(Drawable icon, String title, boolean enabled) {
        this(icon, title, enabled, null);
    }

    public PopupItem(Drawable icon, String title, boolean enabled, PopupItemCallback callback) {
        this.icon = icon;
        this.title = title;
        this.enabled = enabled;
        this.callback = callback;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public PopupItemCallback getCallback() {
        return callback;
    }
}
