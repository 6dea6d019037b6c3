/*
 * Holds a named list of ItemInfo entries and can deep-copy that list through clone.
 */
package com.coloros.cloud.pager;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup implements Cloneable {
    private String name;
    private List<ItemInfo> items = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(List<ItemInfo> items) {
        this.items = items;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies only the items reference. A non-empty list is replaced by a new list
        // of cloned entries, while a null or empty list stays shared with the original.
        ItemGroup clone = (ItemGroup) super.clone();
        if (items != null && !items.isEmpty()) {
            List<ItemInfo> cloneItems = new ArrayList<>(items.size());
            for (ItemInfo itemInfo : items) {
                cloneItems.add((ItemInfo) itemInfo.clone());
            }
            clone.setItems(cloneItems);
        }
        return clone;
    }

    public String getName() {
        return name;
    }
}
