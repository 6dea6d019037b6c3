/*
 * Describes a toolbar menu by resource id; the constructor leaves entries null, so ToolbarConfig
 * falls back to inflating menuResId.
 */
package com.coloros.cloud.pager;

import java.util.List;

public class MenuSpec {

    private final int menuResId;

    private final List<MenuEntry> entries;

    public MenuSpec(int menuResId) {
        this.menuResId = menuResId;
        this.entries = null;
    }

    public int getMenuResId() {
        return menuResId;
    }

    public List<MenuEntry> getEntries() {
        return entries;
    }
}
