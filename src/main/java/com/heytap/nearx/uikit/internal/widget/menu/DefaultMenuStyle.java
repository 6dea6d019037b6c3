/*
 * Menu style whose resolve and scale hooks return their input unchanged and whose apply hooks do
 * nothing, so InnerActionMenuView keeps its resource spacing, its default icon flag and the
 * overflow button's own size. Only styleMenuItem and showPopup act. The first sets padding,
 * minimum width, height or background for each child on every measure pass, and the second shows
 * the overflow popup anchored at the button.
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

public final class DefaultMenuStyle implements MenuStyle {

    public void showPopup(NearListPopupWindow popup, View anchorView) {
        popup.showAtPoint(anchorView);
    }

    /**
     * Buttons get only a right padding from resources. Every other child gets the resource minimum
     * width, and action item views are further split by whether the menu item at the same index as
     * the child has an icon.
     */
    public void styleMenuItem(Resources resources, View child, MenuBuilder menu, int index, StyleSpan boldSpan, ForegroundColorSpan itemColorSpan, boolean iconIsTint) {
        if (!(child instanceof AppCompatButton)) {
            child.setMinimumWidth(resources.getDimensionPixelSize(R.dimen.nx_actionbar_menu_item_width));
            if (child instanceof ActionMenuItemView) {
                if (((MenuItemImpl) menu.getItem(index)).getIcon() != null) {
                    // Icon items fill the bar height with no padding, while text-only items get a
                    // ripple background.
                    child.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    child.setPadding(0, 0, 0, 0);
                    return;
                } else {
                    child.setBackgroundResource(R.drawable.nx_text_ripple_bg);
                    return;
                }
            }
            return;
        }
        child.setPadding(0, 0, resources.getDimensionPixelSize(R.dimen.nx_color_actionbar_menu_item_padding), 0);
    }

    public int resolveSpacing(int value) {
        return value;
    }

    public int scaleSize(int size, DisplayMetrics dm) {
        return size;
    }

    public boolean resolveFlag(boolean flag) {
        return flag;
    }

    public void applyItemTextColor(MenuItem item, ForegroundColorSpan colorSpan) {
    }

    public void applyListTextColor(List<MenuItem> lists, ForegroundColorSpan colorSpan) {
    }

    public void applyItemOffset(MenuItem item, int offset) {
    }

    public void applyListOffset(List<MenuItem> item, int offset) {
    }
}
