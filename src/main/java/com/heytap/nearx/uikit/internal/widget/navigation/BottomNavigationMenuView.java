/*
 * Keeps an array of item views in step with a MenuBuilder. buildMenuView creates one
 * BottomNavigationItemView per menu item and styles it from the stored icon tint, text colour,
 * text size and background. updateMenuView re-reads the checked item and re-initializes every view
 * from its menu item. The setters store a value for items built later and also push it to any
 * views that exist. initialize must hand over the menu and setPresenter the presenter before a
 * non-empty menu is built, since updating calls the presenter. Measuring splits the width evenly
 * among visible items, and layout places them side by side, mirrored for right-to-left.
 */
package com.heytap.nearx.uikit.internal.widget.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;

/**
 * The row of items of a bottom navigation bar, one per menu item, sharing the width evenly.
 * A click checks the item; the menu's single-choice group keeps one item checked.
 */
public class BottomNavigationMenuView extends ViewGroup implements MenuView {

    private static final int ANIMATION_DURATION = 150;

    private final View.OnClickListener onClickListener = new ItemClickListener(this);
    private MenuBuilder menu;
    private NavigationPresenter presenter;
    private BottomNavigationItemView[] buttons;
    /**
     * Id and index of the checked item, refreshed by updateMenuView and restoreSelectedItemId; the
     * index also carries over into a rebuild.
     */
    private int selectedItemId;
    private int selectedItemPosition;
    private ColorStateList iconTintList;
    private ColorStateList itemTextColor;
    /**
     * In both fields 0 means unset: buildMenuView applies the background only when non-zero and
     * the text size only when positive.
     */
    private int itemBackgroundRes;
    private int itemTextSize;
    /**
     * Fixed item height in px; 0 or less uses the height from the parent's measure spec.
     */
    private int itemHeight;
    private boolean needTextAnim;
    private boolean shouldNotifyItemChange = true;

    public BottomNavigationMenuView(Context context) {
        this(context, null);
    }

    public BottomNavigationMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Duration in ms of the bar's show and hide animations. */
    public static int getAnimationDuration() {
        return ANIMATION_DURATION;
    }

    @Override
    public void initialize(MenuBuilder menu) {
        this.menu = menu;
    }

    public MenuBuilder getMenu() {
        return menu;
    }

    public NavigationPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(NavigationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getWindowAnimations() {
        return 0;
    }

    public int getSelectedItemId() {
        return selectedItemId;
    }

    /** Whether a click on another item tells the presenter to rebuild. */
    public boolean getShouldNotifyItemChange() {
        return shouldNotifyItemChange;
    }

    /** Refreshes the items after the checked item changed. */
    public void notifyItemChange() {
        updateMenuView();
    }

    /** Checks the given item of the menu. */
    public void select(MenuItem item) {
        item.setChecked(true);
        updateMenuView();
    }

    /** Rebuilds one item view per menu item. */
    public void buildMenuView() {
        // Old views go first so the rebuilt set never mixes with stale children.
        clearItems();
        if (menu == null || menu.size() == 0) {
            // An empty or missing menu resets the selection and leaves no buttons, which also
            // turns later updates into no-ops.
            selectedItemId = 0;
            selectedItemPosition = 0;
            buttons = null;
            return;
        }
        buttons = new BottomNavigationItemView[menu.size()];
        for (int i = 0; i < menu.size(); i++) {
            BottomNavigationItemView child = new BottomNavigationItemView(getContext());
            buttons[i] = child;
            // Styling is applied before initialize so that setIcon inside initialize already tints
            // with the stored list.
            child.setIconTintList(iconTintList);
            child.setTextColor(itemTextColor);
            if (itemTextSize > 0) {
                child.setTextSize(itemTextSize);
            }
            if (itemBackgroundRes != 0) {
                child.setBackgroundResource(itemBackgroundRes);
            }
            child.initialize((MenuItemImpl) menu.getItem(i), 0);
            child.setOnClickListener(onClickListener);
            addView(child);
        }
        // Clamps the saved index to the new menu, e.g. index 4 on a 3-item menu becomes 2, so an
        // item is checked after every non-empty build.
        selectedItemPosition = Math.min(menu.size() - 1, selectedItemPosition);
        menu.getItem(selectedItemPosition).setChecked(true);
        updateMenuView();
    }

    /** Brings the item views in step with the menu (checked item, titles, icons). */
    public void updateMenuView() {
        if (menu == null || buttons == null) {
            return;
        }
        // A changed item count, e.g. after an item was added, needs a full rebuild rather than a
        // refresh.
        if (menu.size() != buttons.length) {
            buildMenuView();
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // If several items report checked, the last one in menu order wins.
            if (item.isChecked()) {
                selectedItemId = item.getItemId();
                selectedItemPosition = i;
            }
        }
        for (int i = 0; i < buttons.length; i++) {
            // presenter must be non-null here; its updates are switched off around each item's
            // initialize and back on after it.
            presenter.setUpdatesSuspended(true);
            buttons[i].initialize((MenuItemImpl) menu.getItem(i), 0);
            presenter.setUpdatesSuspended(false);
        }
    }

    /** Checks the item with the id, as restored from saved state. */
    public void restoreSelectedItemId(int itemId) {
        if (menu == null) {
            return;
        }
        // An id not in the menu changes nothing; the views are not refreshed here, which waits for
        // the next update.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == itemId) {
                selectedItemId = itemId;
                selectedItemPosition = i;
                item.setChecked(true);
                break;
            }
        }
    }

    public void clearItems() {
        removeAllViews();
        // Nulling the array makes updateMenuView a no-op until buildMenuView runs.
        buttons = null;
    }

    public ColorStateList getIconTintList() {
        return iconTintList;
    }

    public void setIconTintList(ColorStateList tint) {
        iconTintList = tint;
        if (buttons != null) {
            for (BottomNavigationItemView b : buttons) {
                b.setIconTintList(tint);
            }
        }
    }

    public ColorStateList getItemTextColor() {
        return itemTextColor;
    }

    public void setItemTextColor(ColorStateList color) {
        itemTextColor = color;
        if (buttons != null) {
            for (BottomNavigationItemView b : buttons) {
                b.setTextColor(color);
            }
        }
    }

    public int getItemBackgroundRes() {
        return itemBackgroundRes;
    }

    public void setItemBackgroundRes(int background) {
        itemBackgroundRes = background;
        if (buttons != null) {
            for (BottomNavigationItemView b : buttons) {
                b.setBackgroundResource(background);
            }
        }
    }

    public void setItemTextSize(int px) {
        itemTextSize = px;
        if (buttons != null) {
            for (BottomNavigationItemView b : buttons) {
                b.setTextSize(px);
            }
        }
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        // Only measuring reads the height, so a new layout pass is requested.
        requestLayout();
    }

    /** Whether titles animate when an item gets checked. */
    public void setNeedTextAnim(boolean needTextAnim) {
        this.needTextAnim = needTextAnim;
    }

    /** Badge of every item: type 1 a number, type 0 a dot. */
    public void setTips(int number, int type) {
        // Every item gets the same badge; nothing is stored, so items built later start without
        // one.
        if (buttons != null) {
            for (BottomNavigationItemView b : buttons) {
                b.setTips(number, type);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int visible = 0;
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                visible++;
            }
        }
        int height = itemHeight > 0 ? itemHeight : MeasureSpec.getSize(heightMeasureSpec);
        // Width is split evenly with truncation: 1080px over 4 visible items gives 270px each,
        // while 1081px also gives 270 and leaves the last pixel empty.
        int childWidth = visible == 0 ? 0 : width / visible;
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Each visible item is forced to exactly its share and the row height.
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), heightSpec);
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int used = 0;
        int width = r - l;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE items take no slot, matching the count used in measuring.
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            // In right-to-left the first item goes at the right edge: with width 1080 and 270px
            // items it takes 810..1080, the next 540..810.
            if (rtl) {
                child.layout(width - used - w, 0, width - used, b - t);
            } else {
                child.layout(used, 0, used + w, b - t);
            }
            used += w;
        }
    }
}
