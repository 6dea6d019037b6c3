/*
 * Builds its own view tree in code: a RelativeLayout holding a 24dp icon with the single-line
 * title below it, and a badge TextView laid over the top centre of the frame, pushed 14dp right so
 * it sits at the icon's corner. initialize copies a menu item's id, title, icon, enabled, checked
 * and visible state onto these views; checked maps to the selected state so colour state lists can
 * follow it. The icon tint is kept in a field and applied each time an icon is set.
 */
package com.heytap.nearx.uikit.internal.widget.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.heytap.nearx.uikit.R;

/**
 * One item of a bottom navigation bar: its icon over its title, and a badge (a dot or a number)
 * at the icon's corner.
 */
public class BottomNavigationItemView extends FrameLayout implements MenuView.ItemView {

    private final RelativeLayout content;
    private final ImageView iconView;
    private final TextView textView;
    private final TextView animatedView;
    private MenuItemImpl itemData;
    private ColorStateList iconTint;

    public BottomNavigationItemView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        content = new RelativeLayout(context);
        // The icon and title ids are looked up by the enlarge and tab menu views to scale the icon
        // and set the title's top margin.
        content.setId(R.id.rl_content);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        iconView.setId(R.id.icon);
        int iconSize = Math.round(24 * density);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconParams.topMargin = Math.round(6 * density);
        content.addView(iconView, iconParams);
        textView = new TextView(context);
        textView.setId(R.id.normalLable);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.BELOW, R.id.icon);
        content.addView(textView, textParams);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        animatedView = new TextView(context);
        animatedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        animatedView.setTextColor(0xFFFFFFFF);
        animatedView.setGravity(Gravity.CENTER);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(0xFFE53935);
        badge.setCornerRadius(8 * density);
        animatedView.setBackground(badge);
        // Hidden until setTips asks for a dot or a number.
        animatedView.setVisibility(GONE);
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        badgeParams.leftMargin = Math.round(14 * density);
        badgeParams.topMargin = Math.round(2 * density);
        addView(animatedView, badgeParams);
    }

    @Override
    public void initialize(MenuItemImpl itemData, int menuType) {
        this.itemData = itemData;
        setId(itemData.getItemId());
        setTitle(itemData.getTitle());
        setIcon(itemData.getIcon());
        setEnabled(itemData.isEnabled());
        setChecked(itemData.isChecked());
        // GONE, not INVISIBLE, so the menu view's measuring leaves the hidden item out of the even
        // split of width.
        setVisibility(itemData.isVisible() ? VISIBLE : GONE);
    }

    @Override
    public MenuItemImpl getItemData() {
        return itemData;
    }

    public TextView getTextView() {
        return textView;
    }

    /** The badge. */
    public TextView getAnimatedView() {
        return animatedView;
    }

    @Override
    public void setTitle(CharSequence title) {
        textView.setText(title);
        // The title doubles as the content description for accessibility.
        setContentDescription(title);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
        iconView.setEnabled(enabled);
    }

    @Override
    public void setCheckable(boolean checkable) {
        refreshDrawableState();
    }

    @Override
    public void setChecked(boolean checked) {
        // Checked is shown through the selected state of the frame, title and icon, so selector
        // colours and drawables react to it.
        setSelected(checked);
        textView.setSelected(checked);
        iconView.setSelected(checked);
    }

    @Override
    public void setShortcut(boolean showShortcut, char shortcutKey) {
    }

    @Override
    public void setIcon(Drawable icon) {
        if (icon != null && iconTint != null) {
            // mutate keeps the tint from reaching other drawables that share the menu item icon's
            // constant state; the wrap lets DrawableCompat apply the tint list.
            icon = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTintList(icon, iconTint);
        }
        iconView.setImageDrawable(icon);
    }

    public void setIconTintList(ColorStateList tint) {
        iconTint = tint;
        if (itemData != null) {
            // The tint is only applied inside setIcon, so the item's icon is set again to pick up
            // the new tint; before initialize there is nothing to redo.
            setIcon(itemData.getIcon());
        }
    }

    public void setTextColor(ColorStateList color) {
        // A null colour list leaves the current text colours in place.
        if (color != null) {
            textView.setTextColor(color);
        }
    }

    public void setTextSize(int px) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /** Badge: type 1 a number, type 0 a dot, any other type none. */
    public void setTips(int number, int type) {
        if (type == 1 && number > 0) {
            // Counts above 99 are capped, e.g. 150 shows as 99+; type 1 with a count of 0 or less
            // falls to the last branch and hides the badge.
            animatedView.setText(number > 99 ? "99+" : String.valueOf(number));
            animatedView.setMinWidth(0);
            animatedView.setVisibility(VISIBLE);
        } else if (type == 0) {
            // The dot is an empty badge forced to at least 8dp each way.
            int dot = Math.round(8 * getResources().getDisplayMetrics().density);
            animatedView.setText("");
            animatedView.setMinWidth(dot);
            animatedView.setMinHeight(dot);
            animatedView.setVisibility(VISIBLE);
        } else {
            animatedView.setVisibility(GONE);
        }
    }

    @Override
    public boolean prefersCondensedTitle() {
        return false;
    }

    @Override
    public boolean showsIcon() {
        return true;
    }

    View getContentView() {
        return content;
    }
}
