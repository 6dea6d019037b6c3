package com.coloros.cloud.banner;

/**
 * Tag of one page of the dynamic banner: the title shown under the pager while that page is
 * selected.
 */
public class BannerItem2 {
    public String title;

    public BannerItem2(String title) {
        this.title = title;
    }
}
