package com.coloros.cloud.banner;

/**
 * One home-page banner: an image (a drawable id, or a URL when the id is 0), the link it opens and
 * the type of app that handles the link.
 */
public class BannerItem {
    public int imageResId;
    public String imageUrl;
    public String linkUrl;
    public String appType;

    public BannerItem(String imageUrl, String linkUrl, String appType) {
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.appType = appType;
    }

    public BannerItem(int imageResId, String linkUrl, String appType) {
        this.imageResId = imageResId;
        this.linkUrl = linkUrl;
        this.appType = appType;
    }
}
