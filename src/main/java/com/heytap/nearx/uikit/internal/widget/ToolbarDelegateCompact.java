/*
 * Implements the ToolbarMenuHelper callbacks for a NearToolbar. Most behaviour is pass-through:
 * the offset, spacing, gap, width and child-width queries return their input with little or no
 * change. Visual work is limited to fixed dip sizes, a tint and an overflow icon. applyAttributes
 * stores the toolbar and must run before setMenuItemOffset, which reads that field to set end-side
 * padding from the menu's contents and the layout direction. Divider colours are applied only when
 * the attribute set defines them.
 */
package com.heytap.nearx.uikit.internal.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.view.ViewCompat;

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.animation.EdgeLineDrawer;
import com.heytap.nearx.uikit.utils.DrawableUtils;
import com.heytap.nearx.uikit.widget.NearToolbar;

public class ToolbarDelegateCompact implements ToolbarMenuHelper {
    /**
     * Assigned in applyAttributes and null until then. setMenuItemOffset dereferences it.
     */
    private NearToolbar toolbar;

    @Override
    public void applyAttributes(NearToolbar toolbar, TypedArray a, AttributeSet attrs) {
        this.toolbar = toolbar;

        // Defaults to false when the attribute is absent.
        toolbar.showBottomDivider = a.getBoolean(R.styleable.NearToolbar_nxShowBottomDivider, false);
        // The defaults passed to getColor only matter if the value cannot be read as a colour,
        // because hasValue already confirmed the attribute exists.
        if (a.hasValue(R.styleable.NearToolbar_nxDividerBackgroundColor)) {
            toolbar.bottomDivider.setBackgroundColor(a.getColor(R.styleable.NearToolbar_nxDividerBackgroundColor,
                    EdgeLineDrawer.EdgeLineDrawerDefaults.getLightColor()));
        }

        if (a.hasValue(R.styleable.NearToolbar_nxDividerColor)) {
            toolbar.bottomDivider.setDividerColor(a.getColor(R.styleable.NearToolbar_nxDividerColor, EdgeLineDrawer.EdgeLineDrawerDefaults.getDarkColor()));
        }
    }

    @Override
    public void setMenuItemOffset(ActionMenuView actionMenuView, int right) {
        // The padding goes on the left in RTL and on the right otherwise. In RTL the right padding
        // is forced to 0, discarding any earlier value.
        boolean isRTL = ViewCompat.getLayoutDirection(toolbar) == ViewCompat.LAYOUT_DIRECTION_RTL;
        // Assumes the menu is a MenuBuilder; any other Menu type throws ClassCastException here.
        MenuBuilder menuBuilder = ((MenuBuilder) actionMenuView.getMenu());
        // There are three cases, each adding right. Overflow items present gives 9dp. Otherwise, a
        // text-only last action item (null icon) gives the NXtoolbar_normal_menu_padding
        // dimension. Everything else, including an empty menu, gives 13dp. Example at density 2.0
        // with right 4: 9dp is 18px, so the end padding is 22px.
        if (!menuBuilder.getNonActionItems().isEmpty()) {
            if (isRTL) {
                toolbar.setPadding((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 9, toolbar.getResources().getDisplayMetrics())
                        + right, toolbar.getPaddingTop(), 0, toolbar.getPaddingBottom());
            } else {
                toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop(),
                        (int) TypedValue
                                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, toolbar.getResources().getDisplayMetrics())
                                + right, toolbar.getPaddingBottom());
            }

        } else if (!menuBuilder.getActionItems().isEmpty()
                && ((MenuItemImpl)menuBuilder.getActionItems().get(menuBuilder.getActionItems().size() - 1)).getIcon() == null) {
            if (isRTL) {
                toolbar.setPadding(toolbar.getResources().getDimensionPixelOffset(R.dimen.NXtoolbar_normal_menu_padding) + right,
                        toolbar.getPaddingTop(), 0, toolbar.getPaddingBottom());
            } else {
                toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop(),
                        toolbar.getResources().getDimensionPixelOffset(R.dimen.NXtoolbar_normal_menu_padding) + right,
                        toolbar.getPaddingBottom());
            }

        } else {
            // The 13dp fallback is truncated after scaling, so at density 1.5 it becomes 19px
            // (19.5 cut down) before right is added.
            if (isRTL) {
                toolbar.setPadding((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        13,
                        toolbar.getResources().getDisplayMetrics())
                        + right, toolbar.getPaddingTop(), 0, toolbar.getPaddingBottom());
            } else {
                toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop(),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13,
                                toolbar.getResources().getDisplayMetrics()) + right, toolbar.getPaddingBottom());
            }
        }
    }

    /**
     * Returns right unchanged. getMenuItemSpacing and getMenuItemGap below do the same, so this
     * delegate never moves menu items through these queries.
     */
    @Override
    public int getMenuItemOffset(ActionMenuView actionMenuView, int right) {
        return right;
    }

    @Override
    public int getMenuItemSpacing(ActionMenuView actionMenuView, int right) {
        return right;
    }

    @Override
    public int getMenuItemGap(ActionMenuView actionMenuView, int right) {
        return right;
    }

    @Override
    public int getItemSpacing() {
        // Returned raw; no density conversion is applied here.
        return -4;
    }

    /**
     * Left empty, so the title keeps whatever styling the toolbar already gave it.
     */
    @Override
    public void styleTitleView(TextView title) {

    }

    @Override
    public void applyDrawable(Drawable drawable, Resources resources) {
        // Both arguments must be non-null; otherwise the drawable is left untouched.
        if (drawable != null && resources != null) {
            DrawableUtils.tintDrawable(drawable, resources.getColor(R.color.theme3_black));
        }
    }

    @Override
    public void layoutMenuView(ActionMenuView actionMenuView) {
        // A fresh overflow drawable is loaded on every call and set without any tint.
        Drawable overflowIcon =
                AppCompatResources.getDrawable(actionMenuView.getContext(), R.drawable.nx_color_menu_ic_more);

        actionMenuView.setOverflowIcon(overflowIcon);
    }

    /**
     * No-op; padding for this delegate is set in setMenuItemOffset instead.
     */
    @Override
    public void layoutMenuItems(ActionMenuView menuView, boolean hasNavView, boolean isRTL) {

    }

    @Override
    public void adjustButtonSize(ImageButton button, DisplayMetrics displayMetrics) {
        // Only the minimum width is set (28dp); the minimum height is left as it was.
        button.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                28, displayMetrics));
    }

    @Override
    public void adjustNavButton(NearToolbar.NavButtonParams navButtonParams, DisplayMetrics displayMetrics) {
        navButtonParams.setMarginStart((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 18, displayMetrics));
    }

    @Override
    public int calculateMaxWidth(Context contex, int parentWidth, int currentPadding) {
        // Returns whichever is larger. Example: parentWidth 300 and currentPadding 40 give 300.
        return Math.max(parentWidth, currentPadding);
    }

    @Override
    public int calculateContentWidth(Context contex, int maxWidth, int width, int middleWidth, int currentPadding) {
        // Example: maxWidth 200, width 360, currentPadding 40, middleWidth 100 give min(200, 220)
        // = 200. The result goes negative when padding plus middleWidth exceed width.
        return Math.min(maxWidth, width - currentPadding - middleWidth);
    }

    @Override
    public int getChildWidth(ActionMenuView menuView, int childWidth) {
        return childWidth;
    }
}
