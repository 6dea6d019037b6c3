/*
 * Describes a page's menu as a menu resource id, a list of ItemMenu entries, or both;
 * BasePagerData.setMenu uses the list when it is non-empty and otherwise inflates the resource.
 */
package com.nearme.clouddisk.data.pager;

import java.util.Arrays;
import java.util.List;

public class ItemMenus {
    private final int mMenuRes;
    private final List<ItemMenu> mMenus;

    public ItemMenus(int menuRes) {
        mMenuRes = menuRes;
        mMenus = null;
    }

    public ItemMenus(List<ItemMenu> menus) {
        this(0, menus);
    }

    public ItemMenus(ItemMenu menu) {
        this(0, Arrays.asList(menu));
    }

    public ItemMenus(int menuRes, List<ItemMenu> menus) {
        mMenuRes = menuRes;
        mMenus = menus;
    }

    public int getMenuRes() {
        return mMenuRes;
    }

    public List<ItemMenu> getMenus() {
        return mMenus;
    }

}
