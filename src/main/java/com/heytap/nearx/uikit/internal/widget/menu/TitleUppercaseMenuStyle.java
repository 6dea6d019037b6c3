/*
 * Overrides the caller's menu settings and rewrites the action items themselves rather than only
 * their views. The flag is forced off, the spacing is forced to zero, every scaled size becomes
 * 42dp, and the popup is shown with showAtAnchor. styleMenuItem sends icon-less action items down
 * one path, where the title is uppercased and given spans. Items with an icon go down the other
 * path, where the icon may be tinted and the view gets a 42dp minimum size. The two text color
 * hooks wrap titles in a ForegroundColorSpan, and the two offset hooks tint icons with the given
 * color.
 */
package com.heytap.nearx.uikit.internal.widget.menu;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.utils.DrawableUtils;
import com.heytap.nearx.uikit.widget.NearListPopupWindow;

import java.util.List;
import java.util.Locale;

public final class TitleUppercaseMenuStyle implements MenuStyle {
    public TitleUppercaseMenuStyle() {
    }

    @Override
    public void showPopup(NearListPopupWindow listPopupWindow, View anchor) {
        listPopupWindow.showAtAnchor(anchor);
    }

    @Override
    public boolean resolveFlag(boolean userSetting) {
        // userSetting is ignored. Together with resolveSpacing returning 0, this style always
        // disables the flag and removes spacing.
        return false;
    }

    @Override
    public int resolveSpacing(int userSetting) {
        return 0;
    }

    /**
     * base is ignored and 42dp is converted to pixels, for example 126 pixels at a density of 3.0.
     */
    @Override
    public int scaleSize(int base, DisplayMetrics metrics) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42f, metrics);
    }

    @Override
    public void styleMenuItem(Resources res, View itemView, MenuBuilder menu, int position, StyleSpan boldSpan, ForegroundColorSpan textSpan, boolean istheme2) {
        // This indexes getActionItems(), the items shown in the bar, not the full menu. The size
        // check guards positions past that list, and a null icon selects the text path.
        if (menu.getActionItems().size() > position && ((MenuItemImpl) menu.getActionItems().get(position)).getIcon() == null) {
            // Converting 0dp gives 0 pixels, which clears any minimum width so a text item is
            // sized by its title alone.
            itemView.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, itemView.getResources().getDisplayMetrics()));

            // The nested checks repeat the size guard and also skip a null item or a null title
            // before the title is rewritten.
            if (menu.getActionItems().size() > position) {
                if (menu.getActionItems().get(position) != null) {
                    if (((MenuItemImpl) menu.getActionItems().get(position)).getTitle() != null) {
                        // Only when the default locale's language is English does the title get
                        // the bold span. Every locale gets uppercase text, plus the color span
                        // when istheme2 is set.
                        if (Locale.getDefault().getLanguage().equals("en")) {
                            // The new title is built from the title's plain string, so any spans
                            // already on it are dropped and only the spans set here remain.
                            SpannableString spanString = new SpannableString(((MenuItemImpl) menu.getActionItems().get(position)).getTitle().toString().toUpperCase());
                            spanString.setSpan(boldSpan, 0, ((MenuItemImpl) menu.getActionItems().get(position)).getTitle().toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            if (istheme2) {
                                spanString.setSpan(textSpan, 0, ((MenuItemImpl) menu.getActionItems().get(position)).getTitle().toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            ((MenuItemImpl) menu.getActionItems().get(position)).setTitle(spanString);
                        } else {
                            SpannableString spanString = new SpannableString(((MenuItemImpl) menu.getActionItems().get(position)).getTitle().toString().toUpperCase());
                            if (istheme2) {
                                spanString.setSpan(textSpan, 0, ((MenuItemImpl) menu.getActionItems().get(position)).getTitle().toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            ((MenuItemImpl) menu.getActionItems().get(position)).setTitle(spanString);
                        }
                    }
                }
            }
        } else {
            // Under istheme2, the icon is tinted with the theme2 popup window color and set back
            // on the item. Otherwise the icon is left as is.
            if (menu.getActionItems().size() > position) {
                if (istheme2) {
                    Drawable drawable = ((MenuItemImpl) menu.getActionItems().get(position)).getIcon();
                    DrawableUtils.tintDrawable(drawable, res.getColor(R.color.nx_toolbar_popup_window_color_theme2));
                    ((MenuItemImpl) menu.getActionItems().get(position)).setIcon(drawable);
                }
            }
            // Items with an icon get a 42dp square minimum, matching scaleSize. This path also
            // runs when position is past the action items.
            itemView.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42f, itemView.getResources().getDisplayMetrics()));
            itemView.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42f, itemView.getResources().getDisplayMetrics()));
        }
    }

    @Override
    public void applyItemTextColor(MenuItem menuItem, ForegroundColorSpan textSpan) {
        // A null item or null span leaves the title unchanged. Otherwise the span covers the whole
        // title, and SpannableStringBuilder keeps the title's existing spans.
        if (menuItem != null && textSpan != null) {
            CharSequence charSequence = menuItem.getTitle();
            if (charSequence != null) {
                SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
                builder.setSpan(textSpan, 0, charSequence.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                menuItem.setTitle(builder);
            }
        }
    }

    @Override
    public void applyListTextColor(List<MenuItem> items, ForegroundColorSpan textSpan) {
        // A null or empty list, or a null span, does nothing. Items with a null title are skipped,
        // and each of the others gets the span over its full length.
        if (items != null && items.size() != 0 && textSpan != null) {
            for (MenuItem mi : items) {
                CharSequence charSequence = mi.getTitle();
                if (charSequence == null) continue;
                SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
                builder.setSpan(textSpan, 0, charSequence.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mi.setTitle(builder);
            }
        }
    }

    @Override
    public void applyItemOffset(MenuItem menuItem, int themeColor) {
        // The icon is tinted in place with themeColor and then set back on the item. A null item
        // or a missing icon is skipped.
        if (menuItem != null) {
            Drawable drawable = menuItem.getIcon();
            if (drawable != null) {
                DrawableUtils.tintDrawable(drawable, themeColor);
                menuItem.setIcon(drawable);
            }
        }
    }

    @Override
    public void applyListOffset(List<MenuItem> items, int themeColor) {
        // Does the same per item for a list: a null or empty list does nothing and icon-less items
        // are skipped.
        if (items != null && items.size() != 0) {
            for (MenuItem mi : items) {
                Drawable drawable = mi.getIcon();
                if (drawable == null) continue;
                DrawableUtils.tintDrawable(drawable, themeColor);
                mi.setIcon(drawable);
            }
        }
    }
}
