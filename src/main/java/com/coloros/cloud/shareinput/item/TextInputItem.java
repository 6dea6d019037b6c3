/*
 * Model for the share text field, wrapping an empty string; its text starts empty and
 * TextInputBinder keeps it and overLimit current.
 */
package com.coloros.cloud.shareinput.item;

import com.coloros.cloud.shareinput.binder.TextInputBinder;
import com.coloros.cloud.ui.holder.ItemModel;

public class TextInputItem extends ItemModel<String> {
    private boolean overLimit;
    /**
     * Public and written directly by the binder's watcher.
     */
    public String text;

    public TextInputItem() {
        super("");
        text = "";
    }

    @Override
    protected Class getDataClass() {
        return TextInputBinder.class;
    }

    public boolean getOverLimit() {
        return overLimit;
    }

    public void setOverLimit(boolean flag) {
        overLimit = flag;
    }
}
