/*
 * Holds the ArrayList passed to the constructor, and getItems returns that same list, so changes
 * made through either reference are shared.
 */
package com.coloros.cloud.share.model;

import java.util.ArrayList;

/**
 * List<String>持有对象
 */
public class StringListHolder {
    private ArrayList<String> items;

    public StringListHolder(ArrayList<String> items) {
        this.items = items;
    }

    public ArrayList<String> getItems() {
        return items;
    }
}
