/*
 * A title given as a string resource id; the constructor leaves titleText null, so ToolbarConfig
 * resolves the title from the id.
 */
package com.coloros.cloud.pager;

public class TitleSpec {

    private final String titleText;

    private final int titleResId;

    public TitleSpec(int titleResId) {
        this.titleResId = titleResId;
        this.titleText = null;
    }

    public String getTitleText() {
        return titleText;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
