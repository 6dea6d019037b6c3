/*
 * Holds a page's title and toolbar menu description and applies them: getTitle resolves an
 * ItemTitle to text and setMenu fills an Android Menu from an ItemMenus, while subclasses add the
 * page content.
 */
package com.nearme.clouddisk.data.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.List;

public abstract class BasePagerData {

    private final ItemTitle mTitle;
    private final ItemMenus mMenus;

    public BasePagerData(ItemTitle title, ItemMenus menus) {
        mTitle = title;
        mMenus = menus;
    }

    private boolean isMenuEmpty(List<ItemMenu> menus) {
        return menus == null || menus.isEmpty();
    }

    /**
     * A literal title wins over a resource id, and id 0 means no resource; for example
     * ItemTitle("") with id 0 returns null, as does a null mTitle.
     */
    public String getTitle(Context context) {
        if (mTitle != null) {
            if (!TextUtils.isEmpty(mTitle.getTitle())) {
                return mTitle.getTitle();
            } else if (mTitle.getTitleRes() != 0) {
                return context.getResources().getString(mTitle.getTitleRes());
            }
        }
        return null;
    }

    /**
     * A non-empty ItemMenu list wins and menuRes is then ignored, each entry becoming one item
     * shown as an action if room allows. With an empty list and menuRes 0, nothing is added.
     */
    public void setMenu(Menu menu, MenuInflater menuInflater) {
        if (mMenus == null) {
            return;
        }
        if (isMenuEmpty(mMenus.getMenus())) {
            if (mMenus.getMenuRes() != 0) {
                menuInflater.inflate(mMenus.getMenuRes(), menu);
            }
        } else {
            for (ItemMenu itemMenu : mMenus.getMenus()) {
                String title = itemMenu.getTitle();
                Drawable icon = itemMenu.getIcon();
                menu.add(title).setIcon(icon).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
    }
}
