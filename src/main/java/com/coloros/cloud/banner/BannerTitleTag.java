package com.coloros.cloud.banner;

/**
 * Tag of one page of the dynamic banner: the title shown under the pager while that page is
 * selected.
 */
public class BannerTitleTag {
    public String title;

    public BannerTitleTag(String title) {
        this.title = title;
    }
}
