/*
 * Theme-dependent hooks that InnerActionMenuView calls at fixed points: resolveFlag and
 * resolveSpacing once in its constructor, scaleSize when the overflow button is added,
 * styleMenuItem for each child and the four apply methods in each measure pass, and showPopup when
 * the overflow button is clicked.
 */
package com.heytap.nearx.uikit.internal.widget.menu;

import android.content.res.Resources;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

import com.heytap.nearx.uikit.widget.NearListPopupWindow;

import java.util.List;

public interface MenuStyle {
    void applyItemOffset(MenuItem menuItem, int offset);

    void applyItemTextColor(MenuItem menuItem, ForegroundColorSpan foregroundColorSpan);

    void applyListOffset(List<MenuItem> list, int offset);

    void applyListTextColor(List<MenuItem> list, ForegroundColorSpan foregroundColorSpan);

    boolean resolveFlag(boolean flag);

    int resolveSpacing(int spacing);

    int scaleSize(int size, DisplayMetrics displayMetrics);

    void showPopup(NearListPopupWindow nearListPopupWindow, View view);

    void styleMenuItem(Resources resources, View view, MenuBuilder menuBuilder, int index, StyleSpan styleSpan, ForegroundColorSpan foregroundColorSpan, boolean iconTint);
}
