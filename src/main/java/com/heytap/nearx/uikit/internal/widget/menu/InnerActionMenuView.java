/*
 * An ActionMenuView that takes over measuring, laying out and the overflow menu of a toolbar's
 * action items. The constructor picks a MenuStyle from the app theme. That styler then adjusts
 * each child during measure, the overflow button's size when it is added, and how the popup is
 * shown. onMeasure decides from a parent NearToolbar whether items sit on the same side, styles
 * and measures the children, and records sameSide for onLayout, which places up to five visible
 * children in one vertically centered row. A click on the overflow button fills the popup window
 * from the menu's non-action items through OverflowClickListener.
 */
package com.heytap.nearx.uikit.internal.widget.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.ViewUtils;
import androidx.core.view.ViewCompat;

import com.heytap.nearx.uikit.AppThemeManager;
import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.internal.widget.popupwindow.PopupItemCallback;
import com.heytap.nearx.uikit.widget.NearListPopupWindow;
import com.heytap.nearx.uikit.widget.NearToolbar;

import java.util.ArrayList;
import java.util.List;

public class InnerActionMenuView extends ActionMenuView {
    /**
     * Scratch slot that OverflowClickListener overwrites with each non-action item while it builds
     * the popup rows.
     */
    MenuItemImpl currentItem;
    private float moreButtonMarginStart;
    /**
     * Red-dot callbacks matched to non-action items by index; items past the end of the list get
     * none.
     */
    List<PopupItemCallback> moreMenuRedDots;
    ColorStateList overflowTextColor;
    public NearListPopupWindow popup;
    /**
     * Rows for the overflow popup, cleared and rebuilt on each overflow click.
     */
    ArrayList popupItems;
    /**
     * Cached by initialize and getMenu; while it is null, onMeasure defers to the base class and
     * an overflow click builds no rows.
     */
    MenuBuilder mMenu = null;
    /**
     * Recomputed at the start of each measure pass and read by onLayout to choose between packing
     * from the start edge and the split arrangement.
     */
    private boolean sameSide = true;
    private int menuPadding = 0;
    boolean showIcons = true;
    MenuStyle styler;
    /**
     * Style 1 is Typeface.BOLD.
     */
    private StyleSpan boldSpan = new StyleSpan(1);
    private ForegroundColorSpan itemColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.nx_toolbar_popup_window_color));
    private ForegroundColorSpan titleColorSpan;
    private MenuItem titleItem;
    private List<MenuItem> titleItems;
    private int titleOffset;
    private ForegroundColorSpan iconColorSpan;
    private MenuItem iconItem;
    private List<MenuItem> iconItems;
    private int iconOffset;
    /**
     * Gap added between neighbouring visible children in both measure and layout; it is set from
     * resources, passed through the styler, and can be replaced with setItemSpacing.
     */
    private int itemSpacing;
    private boolean iconTint = true;

    public InnerActionMenuView(Context context) {
        this(context, null);
    }

    public void initialize(MenuBuilder menu) {
        this.mMenu = menu;
        super.initialize(menu);
    }

    public Menu getMenu() {
        this.mMenu = (MenuBuilder) super.getMenu();
        return this.mMenu;
    }

    /**
     * The styler is assigned first because the icon flag and the item spacing are passed through
     * it at the end of the constructor.
     */
    public InnerActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ArrayList<>();
        if (AppThemeManager.isTypeOne()) {
            this.styler = new DefaultMenuStyle();
        } else if (AppThemeManager.isTypeTwo()) {
            this.styler = new TitleUppercaseMenuStyle();
        } else if (AppThemeManager.isTypeThree()) {
            this.styler = new PlainMenuStyle();
        } else {
            this.styler = new CompactMenuStyle();
        }
        this.menuPadding = getResources().getDimensionPixelSize(R.dimen.NXcolor_actionbar_menuview_padding);
        this.itemSpacing = getResources().getDimensionPixelSize(R.dimen.NXcolor_actionbar_menuitemview_item_spacing);
        // One popup window is created per view and reused for every overflow click.
        this.popup = new NearListPopupWindow(context);
        this.popup.setTouchable(true);
        this.popup.setFocusable(true);
        this.popup.setOutsideTouchable(true);
        this.popup.update();
        this.popupItems = new ArrayList();
        this.showIcons = this.styler.resolveFlag(this.showIcons);
        this.itemSpacing = this.styler.resolveSpacing(this.itemSpacing);
        context.getResources().getDimensionPixelSize(R.dimen.nx_color_actionbar_menu_item_padding);
    }

    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!(child instanceof ViewGroup)) {
            child.setBackgroundResource(R.drawable.nx_item_bg);
        }
        // The overflow button is recognised only by its appcompat class name, so a renamed class
        // would keep its default behaviour. Here its touch listener is removed, its click opens
        // this view's popup, and its size goes through the styler's scaleSize.
        if (child.getClass().getName().equals("androidx.appcompat.widget.ActionMenuPresenter$OverflowMenuButton")) {
            child.setOnTouchListener(null);
            child.setOnClickListener(new OverflowClickListener(this, child));
            params.width = this.styler.scaleSize(params.width, child.getResources().getDisplayMetrics());
            params.height = this.styler.scaleSize(params.height, child.getResources().getDisplayMetrics());
            child.setPadding(0, 0, 0, 0);
        }
        // Every child, the overflow button included, gets a listener that consumes long presses.
        child.setOnLongClickListener(new OverflowLongClickListener(this));
        super.addView(child, index, params);
    }

    /**
     * Places children in one row with each child's vertical center at half the view height; for
     * example, height 56 and child height 24 give a top of 16.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x;
        int i;
        int childCount = getChildCount();
        int visibleCounts = 0;
        for (int i2 = 0; i2 < childCount; i2++) {
            // Gone children take no space and are not counted.
            if (getChildAt(i2).getVisibility() != View.GONE) {
                visibleCounts++;
            }
        }
        if (visibleCounts > 5) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        boolean isLayoutRtl = ViewUtils.isLayoutRtl(this);
        int childTop = (bottom - top) / 2;
        View v;
        ActionMenuView.LayoutParams p;
        int childWidth;
        int childHeight;
        int childTop2;
        // Same side: children are packed in child order from the start edge, each step adding the
        // child's width, margins and itemSpacing. With three 48-pixel children, no margins and
        // spacing 8, the LTR lefts are 0, 56 and 112.
        if (this.sameSide) {
            int visWidth;
            // In RTL the cursor starts at the right inner edge and moves left.
            if (isLayoutRtl) {
                x = getWidth() - getPaddingRight();
                for (i = 0; i < childCount; i++) {
                    v = getChildAt(i);
                    p = (ActionMenuView.LayoutParams) v.getLayoutParams();
                    if (v.getVisibility() != View.GONE) {
                        visWidth = x - p.rightMargin;
                        childWidth = v.getMeasuredWidth();
                        childHeight = v.getMeasuredHeight();
                        childTop2 = childTop - (childHeight / 2);
                        v.layout(visWidth - childWidth, childTop2, visWidth, childTop2 + childHeight);
                        x = visWidth - ((p.leftMargin + childWidth) + this.itemSpacing);
                    }
                }
            } else {
                x = getPaddingLeft();
                for (i = 0; i < childCount; i++) {
                    v = getChildAt(i);
                    p = (ActionMenuView.LayoutParams) v.getLayoutParams();
                    if (v.getVisibility() != View.GONE) {
                        visWidth = x + p.leftMargin;
                        childWidth = v.getMeasuredWidth();
                        childHeight = v.getMeasuredHeight();
                        childTop2 = childTop - (childHeight / 2);
                        v.layout(visWidth, childTop2, visWidth + childWidth, childTop2 + childHeight);
                        x = (visWidth + childWidth) + p.rightMargin + this.itemSpacing;
                    }
                }
            }
        } else if (isLayoutRtl) {
            x = getPaddingLeft();
            for (i = childCount - 1; i >= 0; i--) {
                v = getChildAt(i);
                p = (ActionMenuView.LayoutParams) v.getLayoutParams();
                if (v.getVisibility() != View.GONE) {
                    x += p.leftMargin;
                    childWidth = v.getMeasuredWidth();
                    childHeight = v.getMeasuredHeight();
                    childTop2 = childTop - (childHeight / 2);
                    if (i != 0 || visibleCounts <= 1) {
                        v.layout(x, childTop2, x + childWidth, childTop2 + childHeight);
                        x += (childWidth + p.rightMargin) + this.itemSpacing;
                    } else {
                        // Child 0 sits against the right inner edge, which is the start side in
                        // RTL.
                        v.layout(((getWidth() - getPaddingRight()) - p.rightMargin) - childWidth, childTop2, (getWidth() - getPaddingRight()) - p.rightMargin, childTop2 + childHeight);
                    }
                }
            }
        } else {
            x = getWidth() - getPaddingRight();
            for (i = childCount - 1; i >= 0; i--) {
                v = getChildAt(i);
                p = (ActionMenuView.LayoutParams) v.getLayoutParams();
                if (v.getVisibility() != View.GONE) {
                    x -= p.rightMargin;
                    childWidth = v.getMeasuredWidth();
                    childHeight = v.getMeasuredHeight();
                    childTop2 = childTop - (childHeight / 2);
                    if (i != 0 || visibleCounts <= 1) {
                        v.layout(x - childWidth, childTop2, x, childTop2 + childHeight);
                        x -= (childWidth + p.leftMargin) + this.itemSpacing;
                    } else {
                        // Child 0 sits against the left inner edge.
                        v.layout(getPaddingLeft() + p.leftMargin, childTop2, getPaddingLeft() + p.leftMargin + childWidth, childTop2 + childHeight);
                    }
                }
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.mMenu == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Same side unless the parent is a NearToolbar with a centered title, in which case the
        // toolbar decides.
        this.sameSide = true;
        if (getParent() instanceof NearToolbar) {
            NearToolbar toolbar = (NearToolbar) getParent();
            if (toolbar.getIsTitleCenterStyle()) {
                this.sameSide = toolbar.getIsSameSide();
            }
        }
        // Horizontal padding is reset on each pass, then menuPadding is added on the start side
        // only in the split arrangement.
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        boolean isLayoutRtl = false;
        // Direction 1 is View.LAYOUT_DIRECTION_RTL.
        if (ViewCompat.getLayoutDirection(this) == 1) {
            isLayoutRtl = true;
        }
        if (!this.sameSide) {
            if (isLayoutRtl) {
                setPadding(getPaddingLeft(), getPaddingTop(), this.menuPadding, getPaddingBottom());
            } else {
                setPadding(this.menuPadding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
            }
        }
        // Height is always the spec size, whatever the spec mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int measuredWidth = 0;
        // Children are styled before they are measured, since the styler can change their padding,
        // minimum width and height. The width used so far is passed as consumed space, so each
        // later child is offered only what remains of the spec.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            this.styler.styleMenuItem(getResources(), child, this.mMenu, i, this.boldSpan, this.itemColorSpan, this.iconTint);
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int extraMargin = layoutParams.leftMargin + layoutParams.rightMargin;
            child.measure(ViewGroup.getChildMeasureSpec(widthMeasureSpec, ((getPaddingLeft() + extraMargin) + getPaddingRight()) + measuredWidth, layoutParams.width), ViewGroup.getChildMeasureSpec(heightMeasureSpec, (((getPaddingTop() + 0) + layoutParams.topMargin) + layoutParams.bottomMargin) + getPaddingBottom(), layoutParams.height));
            measuredWidth += child.getMeasuredWidth() + extraMargin;
        }
        this.styler.applyItemTextColor(this.titleItem, this.titleColorSpan);
        this.styler.applyListTextColor(this.titleItems, this.iconColorSpan);
        this.styler.applyItemOffset(this.iconItem, this.iconOffset);
        this.styler.applyListOffset(this.iconItems, this.titleOffset);
        // Same side: the view shrinks to its content. Three visible 48-pixel children with no
        // margins and spacing 8 give 2 × 8 + 144 = 160, which matches the layout trace, and the
        // overflow button's start margin is also added through addedWidth.
        if (this.sameSide) {
            int childCount = getChildCount();
            if (childCount > 0) {
                int addedWidth = 0;
                int visibilityCount = 0;
                for (int i2 = 0; i2 < childCount; i2++) {
                    View v = getChildAt(i2);
                    if (v.getVisibility() != View.GONE) {
                        if (v.getClass().getName().equals("androidx.appcompat.widget.ActionMenuPresenter$OverflowMenuButton")) {
                            ActionMenuView.LayoutParams p = (ActionMenuView.LayoutParams) v.getLayoutParams();
                            if (ViewUtils.isLayoutRtl(this)) {
                                p.rightMargin = (int) this.moreButtonMarginStart;
                            } else {
                                p.leftMargin = (int) this.moreButtonMarginStart;
                            }
                            v.setLayoutParams(p);
                            addedWidth += (int) this.moreButtonMarginStart;
                        }
                        visibilityCount++;
                    }
                }
                width = ((visibilityCount - 1) * this.itemSpacing) + measuredWidth + addedWidth;
            } else {
                width = 0;
            }
            if (isLayoutRtl) {
                setPadding(getPaddingLeft(), getPaddingTop(), 0, getPaddingBottom());
            }
        } else {
            for (int i3 = 0; i3 < getChildCount(); i3++) {
                View v1 = getChildAt(i3);
                if (v1.getClass().getName().equals("androidx.appcompat.widget.ActionMenuPresenter$OverflowMenuButton")) {
                    ActionMenuView.LayoutParams p1 = (ActionMenuView.LayoutParams) v1.getLayoutParams();
                    if (ViewUtils.isLayoutRtl(this)) {
                        p1.rightMargin = (int) this.moreButtonMarginStart;
                    } else {
                        p1.leftMargin = (int) this.moreButtonMarginStart;
                    }
                    v1.setLayoutParams(p1);
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    /**
     * Passed to styleMenuItem on every measure pass.
     */
    public void setMenuIconIsTint(boolean iconIsTint) {
        this.iconTint = iconIsTint;
    }

    /**
     * Applied to the overflow button's start side on the next measure, truncated to int.
     */
    public void setMoreButtonMerginStart(float marginStart) {
        this.moreButtonMarginStart = marginStart;
    }

    /**
     * Used on the next overflow click; any non-empty list also switches the popup to mode 2.
     */
    public void setMoreMenuRedDots(List<PopupItemCallback> moreMenuRedDots) {
        this.moreMenuRedDots = moreMenuRedDots;
    }

    public void setOnPopListShowListener(NearListPopupWindow.PopupCallback popItemCallback) {
        if (this.popup != null) {
            this.popup.setPopupCallback(popItemCallback);
        }
    }

    /**
     * Applied to the popup on the next overflow click.
     */
    public void setOverflowMenuItemTextColor(ColorStateList overflowTextColor) {
        this.overflowTextColor = overflowTextColor;
    }
}
