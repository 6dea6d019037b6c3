/*
 * Sizes action-bar menu item views and shows the popup through showAtPoint, passing flag, spacing
 * and size values through untouched. Styling checks the view type. Views that are not buttons get
 * a minimum width, and action item views are then split by whether their menu item has an icon.
 * Buttons only get end padding. The text color and icon tint hooks do nothing.
 */
package com.heytap.nearx.uikit.internal.widget.menu;

import android.content.res.Resources;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.AppCompatButton;

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.widget.NearListPopupWindow;

import java.util.List;

public final class PlainMenuStyle implements MenuStyle {
    public PlainMenuStyle() {
    }

    /**
     * resolveFlag, resolveSpacing and scaleSize return their input unchanged, so the user's
     * settings and the base size pass through as given.
     */
    @Override
    public boolean resolveFlag(boolean userSetting) {
        return userSetting;
    }

    @Override
    public int resolveSpacing(int userSetting) {
        return userSetting;
    }

    @Override
    public int scaleSize(int base, DisplayMetrics metrics) {
        return base;
    }

    @Override
    public void showPopup(NearListPopupWindow listPopupWindow, View anchor) {
        listPopupWindow.showAtPoint(anchor);
    }

    @Override
    public void styleMenuItem(Resources res, View itemView, MenuBuilder menu, int position, StyleSpan boldSpan, ForegroundColorSpan textSpan, boolean istheme2) {
        // Only non-button views get the minimum item width. For ActionMenuItemView, the item at
        // position in menu.getItem (cast to MenuItemImpl) decides between the icon layout and the
        // text ripple background.
        if (!(itemView instanceof AppCompatButton)) {
            itemView.setMinimumWidth(res.getDimensionPixelSize(R.dimen.nx_actionbar_menu_item_width));
            if (itemView instanceof ActionMenuItemView) {
                boolean noIcon = ((MenuItemImpl) menu.getItem(position)).getIcon() == null;
                if (!noIcon) {
                    // Items with an icon fill the parent height with no padding. Icon-less items
                    // get the text ripple background.
                    itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    itemView.setPadding(0, 0, 0, 0);
                } else {
                    itemView.setBackgroundResource(R.drawable.nx_text_ripple_bg);
                }
            }
        } else {
            // Buttons skip the width and background handling entirely and only receive end
            // padding.
            itemView.setPadding(0, 0, res.getDimensionPixelSize(R.dimen.nx_color_actionbar_menu_item_padding), 0);
        }
    }

    /**
     * Left empty, so neither title spans nor icon tints are applied by this style.
     */
    @Override
    public void applyItemTextColor(MenuItem menuItem, ForegroundColorSpan textSpan) {
    }

    @Override
    public void applyListTextColor(List<MenuItem> items, ForegroundColorSpan textSpan) {
    }

    @Override
    public void applyItemOffset(MenuItem menuItem, int themeColor) {
    }

    @Override
    public void applyListOffset(List<MenuItem> items, int themeColor) {
    }
}
