/*
 * Applies a loaded home banner to the settings activity's banner preference: visibility and scroll
 * interval come from the banner result, while the list shown is the already filtered one rather
 * than the result's own banners.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.protocol.banner.GetHomeBannerResponse;

import java.util.List;

class BannerApplyRunnable implements Runnable {
    final GetHomeBannerResponse.GetHomeBannerResult banner;
    /**
     * Filtered in HomeBannerLoadRunnable by CloudDataModel.filterBanners, so it may hold fewer
     * entries than banner.mBanners.
     */
    final List banners;
    final HomeBannerLoadRunnable loadRunnable;

    BannerApplyRunnable(HomeBannerLoadRunnable homeBannerLoadRunnable, GetHomeBannerResponse.GetHomeBannerResult getHomeBannerResult, List list) {
        this.loadRunnable = homeBannerLoadRunnable;
        this.banner = getHomeBannerResult;
        this.banners = list;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.loadRunnable.activity.bannerPreference.setBannerVisible(this.banner.mIsShow);
        this.loadRunnable.activity.bannerPreference.setScrollInterval(this.banner.mInterval);
        this.loadRunnable.activity.bannerPreference.setBanners(this.banners);
    }
}
