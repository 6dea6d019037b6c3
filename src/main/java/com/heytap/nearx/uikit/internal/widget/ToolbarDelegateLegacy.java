/*
 * Implements ToolbarMenuHelper for a NearToolbar with a fixed look of its own. applyAttributes
 * forces the divider, minimum height, top padding, background and text colours, and stores the
 * toolbar that layoutMenuItems later reads, so it must be called first. The offset, spacing, gap
 * and child-width queries share one rule. Once the menu view has a non-zero left edge, they
 * replace the passed value with that view's left or right edge, moved by 24dp when the first
 * action item has no icon. layoutMenuItems picks the end-side padding from the menu contents, a
 * navigation view and the last action item's icon.
 */
package com.heytap.nearx.uikit.internal.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.utils.DrawableUtils;
import com.heytap.nearx.uikit.widget.NearToolbar;

public class ToolbarDelegateLegacy implements ToolbarMenuHelper {
    /**
     * Assigned in applyAttributes. layoutMenuItems dereferences it without a null check.
     */
    private NearToolbar toolbar;

    @Override
    public void applyAttributes(NearToolbar toolbar, TypedArray a, AttributeSet attrs) {
        this.toolbar = toolbar;
        Resources res = toolbar.getResources();

        // Defaults to true here, unlike a missing attribute in most other booleans read from this
        // array.
        toolbar.showBottomDivider = a.getBoolean(R.styleable.NearToolbar_nxShowBottomDivider,
                true);

        // Both divider colours are always set, falling back to transparent and to the
        // nx_toolbar_divider_color resource.
        toolbar.bottomDivider.setBackgroundColor(a.getColor(R.styleable.NearToolbar_nxDividerBackgroundColor,
                Color.TRANSPARENT));
        toolbar.bottomDivider.setDividerColor(a.getColor(R.styleable.NearToolbar_nxDividerColor, res.getColor(R.color.nx_toolbar_divider_color)));
        toolbar.setDividerMargin(0);
        toolbar.setBottomDividerHeight(2);


        // Checked only when attributes are applied, so this code does not react to a subtitle set
        // later. The null test short-circuits before length() is called.
        if ((toolbar.getSubtitle() != null) && (toolbar.getSubtitle().length() > 0)) {
            // The integer resource is treated as a dip count. Example: a value of 56 at density
            // 3.0 becomes 168px.
            toolbar.setMinimumHeight(
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            res.getInteger(R.integer.nx_toolbar_multi_minimum_height_value),
                            res.getDisplayMetrics()));
        } else {
            toolbar.setMinimumHeight(
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            res.getInteger(R.integer.nx_toolbar_minimum_height_value),
                            res.getDisplayMetrics()));
        }
        // 42dp becomes 84px at density 2.0.
        toolbar.mMaxButtonHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 42, res.getDisplayMetrics());

        // Only the top padding is replaced; the left, right and bottom values are kept.
        toolbar.setPadding(toolbar.getPaddingLeft(), (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                res.getInteger(R.integer.nx_toolbar_padding_top_value),
                res.getDisplayMetrics()),
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        if (toolbar.showBottomDivider) {
            toolbar.initBottomDivider();
        }

        // Reads android:background again from the raw AttributeSet, separately from the
        // NearToolbar array a.
        TypedArray backgroundAttrs = toolbar.getContext().obtainStyledAttributes(attrs,
                new int[]{android.R.attr.background});
        Drawable background = null;
        // Any exception from getDrawable is swallowed, leaving background null so the colour
        // fallback below applies.
        try {
            background = backgroundAttrs.getDrawable(0);
        } catch (Exception ignored) {
        }
        if (null == background) {
            background = new ColorDrawable(res.getColor(R.color.nx_toolbar_background));
        }
        toolbar.setBackground(background);

        // Recycled only after the drawable has been read and set.
        backgroundAttrs.recycle();

        toolbar.setTitleTextColor(res.getColor(R.color.nx_title_color_theme2));
        toolbar.setSubtitleTextColor(res.getColor(R.color.nx_summary_color_theme2));
    }

    /**
     * No-op; this delegate sets menu padding in layoutMenuItems.
     */
    @Override
    public void setMenuItemOffset(ActionMenuView actionMenuView, int right) {

    }

    @Override
    public int getMenuItemOffset(ActionMenuView actionMenuView, int right) {
        int menuItemOffset = right;

        // A null view, or a left edge of 0 (as before the first layout pass), returns right
        // unchanged.
        if (actionMenuView != null && actionMenuView.getLeft() != 0) {
            // A text-only first action item is shifted by an extra 24dp
            if (actionMenuView.getMenu() != null &&
                    ((MenuBuilder) actionMenuView.getMenu()).getActionItems().size() > 0 &&
                    ((MenuItemImpl) ((MenuBuilder) actionMenuView.getMenu()).getActionItems().get(0)).getIcon() == null) {
                // Example at density 3.0 with getRight() 900: 24dp is 72px, so the offset becomes
                // 972.
                menuItemOffset = (int) (actionMenuView.getRight() + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 24f,
                        actionMenuView.getResources().getDisplayMetrics()));
            } else {
                menuItemOffset = actionMenuView.getRight();
            }
        }

        return menuItemOffset;
    }

    @Override
    public int getMenuItemSpacing(ActionMenuView actionMenuView, int right) {
        int menuItemSpacing = right;

        if (actionMenuView != null && actionMenuView.getLeft() != 0) {
            if (actionMenuView.getMenu() != null &&
                    ((MenuBuilder) actionMenuView.getMenu()).getActionItems().size() > 0 &&
                    ((MenuItemImpl) ((MenuBuilder) actionMenuView.getMenu()).getActionItems().get(0)).getIcon() == null) {
                // Unlike the offset and gap, the spacing subtracts 24dp from the left edge.
                // Example at density 3.0 with getLeft() 600 gives 528.
                menuItemSpacing = (int) (actionMenuView.getLeft() - TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 24f,
                        actionMenuView.getResources().getDisplayMetrics()));
            } else {
                menuItemSpacing = actionMenuView.getLeft();
            }
        }

        return menuItemSpacing;
    }

    @Override
    public int getMenuItemGap(ActionMenuView actionMenuView, int right) {
        // Computes exactly the same value as getMenuItemOffset.
        int menuItemGap = right;

        if (actionMenuView != null && actionMenuView.getLeft() != 0) {
            if (actionMenuView.getMenu() != null &&
                    ((MenuBuilder) actionMenuView.getMenu()).getActionItems().size() > 0 &&
                    ((MenuItemImpl) ((MenuBuilder) actionMenuView.getMenu()).getActionItems().get(0)).getIcon() == null) {
                menuItemGap = (int) (actionMenuView.getRight() + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 24f,
                        actionMenuView.getResources().getDisplayMetrics()));
            } else {
                menuItemGap = actionMenuView.getRight();
            }
        }

        return menuItemGap;
    }

    @Override
    public int getItemSpacing() {
        return 0;
    }

    @Override
    public void styleTitleView(TextView title) {
        // The single-argument setTextSize uses scaled pixels, so this is 12sp.
        title.setTextSize(12);
    }

    @Override
    public void applyDrawable(Drawable drawable, Resources resources) {
        if (drawable != null && resources != null) {
            DrawableUtils.tintDrawable(drawable, resources.getColor(R.color.nx_toolbar_popup_window_color_theme2));
        }
    }

    @Override
    public void layoutMenuView(ActionMenuView actionMenuView) {
        // Unlike the overflow icon of the other delegates, this one is tinted before it is set.
        Drawable overflowIcon =
                AppCompatResources.getDrawable(actionMenuView.getContext(), R.drawable.nx_ic_more_vert);
        DrawableUtils.tintDrawable(overflowIcon, actionMenuView.getResources().getColor(R.color.nx_toolbar_popup_window_color_theme2));
        actionMenuView.setOverflowIcon(overflowIcon);
    }

    @Override
    public void layoutMenuItems(ActionMenuView menuView, boolean hasNavView, boolean isRTL) {

        // Requires applyAttributes to have stored the toolbar first.
        Resources res = toolbar.getResources();

        // Top, bottom and left padding are captured before any change. In RTL the computed value
        // replaces the left padding and the right padding becomes 0.
        int toolbarPaddingTop = toolbar.getPaddingTop();
        int toolbarPaddingBottom = toolbar.getPaddingBottom();
        int toolbarPaddingLeft = toolbar.getPaddingLeft();

        // A null or empty menu falls through to 20dp.
        if (menuView != null && menuView.getMenu() != null && menuView.getMenu().size() > 0) {
            // With overflow items the padding is 15dp if there is a nav view and 10dp otherwise.
            // Example at density 2.0, RTL, with a nav view: left padding 30px and right 0.
            if (!((MenuBuilder) menuView.getMenu()).getNonActionItems().isEmpty()) {
                if (hasNavView) {
                    if (isRTL) {
                        toolbar.setPadding((int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 15,
                                res.getDisplayMetrics()), toolbarPaddingTop, 0, toolbarPaddingBottom);
                    } else {
                        toolbar.setPadding(toolbarPaddingLeft, toolbarPaddingTop,
                                (int) TypedValue
                                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                                                res.getDisplayMetrics()), toolbarPaddingBottom);
                    }
                } else {
                    if (isRTL) {
                        toolbar.setPadding((int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics()),
                                toolbarPaddingTop, 0, toolbarPaddingBottom);
                    } else {
                        toolbar.setPadding(toolbarPaddingLeft, toolbarPaddingTop,
                                (int) TypedValue
                                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                                                res.getDisplayMetrics()), toolbarPaddingBottom);
                    }
                }
            } else {
                // Without overflow items, a nav view gives the NXtoolbar_normal_menu_padding
                // dimension. Otherwise a last action item with an icon gives 10dp, and a text-only
                // last item or no action items gives 18dp.
                if (hasNavView) {
                    if (isRTL) {
                        toolbar.setPadding(res.getDimensionPixelOffset(R.dimen.NXtoolbar_normal_menu_padding),
                                toolbarPaddingTop, 0, toolbarPaddingBottom);
                    } else {
                        toolbar.setPadding(toolbarPaddingLeft, toolbarPaddingTop,
                                res.getDimensionPixelOffset(R.dimen.NXtoolbar_normal_menu_padding), toolbarPaddingBottom);
                    }
                } else if (!((MenuBuilder) menuView.getMenu()).getActionItems().isEmpty()
                        && ((MenuItemImpl) ((MenuBuilder) menuView.getMenu()).getActionItems().get(((MenuBuilder) menuView.getMenu()).getActionItems().size() - 1)).getIcon() != null) {
                    if (isRTL) {
                        toolbar.setPadding((int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics()),
                                toolbarPaddingTop, 0, toolbarPaddingBottom);
                    } else {
                        toolbar.setPadding(toolbarPaddingLeft, toolbarPaddingTop,
                                (int) TypedValue
                                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                                                res.getDisplayMetrics()), toolbarPaddingBottom);
                    }
                } else {
                    if (isRTL) {
                        toolbar.setPadding((int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                18,
                                res.getDisplayMetrics()),
                                toolbarPaddingTop, 0, toolbarPaddingBottom);
                    } else {
                        toolbar.setPadding(toolbarPaddingLeft, toolbarPaddingTop,
                                (int) TypedValue
                                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                                                res.getDisplayMetrics()), toolbarPaddingBottom);
                    }
                }
            }
        } else {
            if (isRTL) {
                toolbar.setPadding((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20, res.getDisplayMetrics()),
                        toolbarPaddingTop, 0, toolbarPaddingBottom);
            } else {
                toolbar.setPadding(toolbarPaddingLeft, toolbarPaddingTop,
                        (int) TypedValue
                                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                                        res.getDisplayMetrics()), toolbarPaddingBottom);
            }
        }
    }

    @Override
    public void adjustButtonSize(ImageButton button, DisplayMetrics displayMetrics) {
        // Minimum width and height are both 42dp, matching the mMaxButtonHeight set in
        // applyAttributes.
        button.setMinimumWidth((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 42,
                displayMetrics));
        button.setMinimumHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 42,
                displayMetrics));
    }

    @Override
    public void adjustNavButton(NearToolbar.NavButtonParams navButtonParams, DisplayMetrics displayMetrics) {
        // The start margin is 5dp, at density 3.0 that is 15px (truncated).
        navButtonParams.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics));
    }

    @Override
    public int calculateMaxWidth(Context context, int parentWidth, int currentPadding) {
        // currentPadding is ignored and a fixed 18dp is used instead. Example at density 3.0:
        // parentWidth 0 gives max(0, 54) = 54.
        int toolbarPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 18,
                context.getResources().getDisplayMetrics());
        return Math.max(parentWidth, toolbarPadding);
    }

    @Override
    public int calculateContentWidth(Context context, int maxWidth, int width, int middleWidth, int currentPadding) {
        int toolbarPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 18,
                context.getResources().getDisplayMetrics());
        // middleWidth and currentPadding are ignored. Example at density 3.0 with width 1080: 1080
        // - 54 = 1026, capped by maxWidth.
        return Math.min(maxWidth, width - toolbarPadding);
    }

    @Override
    public int getChildWidth(ActionMenuView menuview, int childWidth) {
        int actionMenuMeasureWidth = childWidth;
        // Follows the same rule as getMenuItemSpacing: the left edge, less 24dp for a text-only
        // first item. Example at density 2.0 with getLeft() 400 gives 352.
        if (menuview != null && menuview.getLeft() != 0) {
            if (menuview.getMenu() != null &&
                    ((MenuBuilder) menuview.getMenu()).getActionItems().size() > 0 &&
                    ((MenuItemImpl) ((MenuBuilder) menuview.getMenu()).getActionItems().get(0)).getIcon() == null) {
                actionMenuMeasureWidth = (int) (menuview.getLeft() - TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 24,
                        menuview.getResources().getDisplayMetrics()));
            } else {
                actionMenuMeasureWidth = menuview.getLeft();
            }
        }
        return actionMenuMeasureWidth;
    }

}
