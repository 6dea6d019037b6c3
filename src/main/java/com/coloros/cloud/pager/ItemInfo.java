/*
 * Cloneable item record whose clone is the field-by-field copy made by Object.clone.
 */
package com.coloros.cloud.pager;

public class ItemInfo implements Cloneable {
    public ItemInfo(String key, String title, boolean checked, boolean enabled, String summary, boolean visible) {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
