/*
 * Describes one toolbar menu entry as a title, an icon or both; BasePagerData.setMenu adds it to a
 * Menu, and either part may be null.
 */
package com.nearme.clouddisk.data.pager;

import android.graphics.drawable.Drawable;

public class ItemMenu {

    private final String mTitle;
    private final Drawable mIcon;

    public ItemMenu(String title) {
        mTitle = title;
        mIcon = null;
    }

    public ItemMenu(Drawable icon) {
        this(null, icon);
    }

    public ItemMenu(String title, Drawable icon) {
        mTitle = title;
        mIcon = icon;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }
}
