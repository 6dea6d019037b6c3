/*
 * Turns a TitleSpec and a MenuSpec into a toolbar title and menu items. getTitle prefers literal
 * text over a resource id and returns null when neither is set. populateMenu either adds the
 * entries one by one or inflates the menu resource. applyToToolbar clears the NearToolbar's
 * current menu and then inflates the resource.
 */
package com.coloros.cloud.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.heytap.nearx.uikit.widget.NearToolbar;

import java.util.List;

public abstract class ToolbarConfig {

    private final MenuSpec menuSpec;

    private final TitleSpec titleSpec;

    public ToolbarConfig(TitleSpec titleSpec, MenuSpec menuSpec) {
        this.titleSpec = titleSpec;
        this.menuSpec = menuSpec;
    }

    public String getTitle(Context context) {
        if (titleSpec != null) {
            if (!TextUtils.isEmpty(titleSpec.getTitleText())) {
                return titleSpec.getTitleText();
            } else if (titleSpec.getTitleResId() != 0) {
                return context.getResources().getString(titleSpec.getTitleResId());
            }
        }
        return null;
    }

    public void populateMenu(Menu menu, MenuInflater inflater) {
        if (menuSpec != null) {
            List<MenuEntry> entries = menuSpec.getEntries();
            boolean isEntriesEmpty = entries == null || entries.isEmpty();
            // Entries take priority: the resource is inflated only when entries are null or empty,
            // and an id of 0 then adds nothing.
            if (isEntriesEmpty) {
                if (menuSpec.getMenuResId() != 0) {
                    inflater.inflate(menuSpec.getMenuResId(), menu);
                }
            } else {
                for (MenuEntry entry : menuSpec.getEntries()) {
                    String title = entry.getLabel();
                    Drawable icon = entry.getIcon();
                    MenuItem item = menu.add(title);
                    item.setIcon(icon);
                    // Each entry shows as an action when the toolbar has room, and in the overflow
                    // otherwise.
                    item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        }
    }

    public void applyToToolbar(NearToolbar toolbar) {
        if (toolbar.getMenu() != null) {
            // Clearing first keeps repeated calls from stacking duplicate items.
            toolbar.getMenu().clear();
        }
        if (menuSpec != null && menuSpec.getMenuResId() != 0) {
            toolbar.inflateMenu(menuSpec.getMenuResId());
        }
    }
}
