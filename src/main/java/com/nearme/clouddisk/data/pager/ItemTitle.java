/*
 * Holds a page title as a string resource id, a literal string or both; BasePagerData.getTitle
 * prefers a non-empty string and treats id 0 as none.
 */
package com.nearme.clouddisk.data.pager;

public class ItemTitle {

    private final int mTitleRes;
    private final String mTitle;

    public ItemTitle(int titleRes) {
        mTitleRes = titleRes;
        mTitle = null;
    }

    public ItemTitle(String title) {
        this(0, title);
    }

    public ItemTitle(int titleRes, String title) {
        mTitleRes = titleRes;
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getTitleRes() {
        return mTitleRes;
    }
}
