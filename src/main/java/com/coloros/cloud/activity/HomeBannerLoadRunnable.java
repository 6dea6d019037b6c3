/*
 * Fetches the home banner data for the settings activity, filters its banner list, and hands the
 * result to BannerApplyRunnable on the UI thread, where the preference views are changed.
 */
package com.coloros.cloud.activity;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.protocol.banner.GetHomeBannerResponse;

import java.util.List;

class HomeBannerLoadRunnable implements Runnable {
    final CloudSettingsActivity activity;

    @Override // java.lang.Runnable
    public void run() {
        // Returns early without touching the preference when the CloudUtils.hasConnectedNetwork check fails.
        if (!CloudUtils.hasConnectedNetwork(CloudApplication.appContext)) {
            return;
        }
        GetHomeBannerResponse.GetHomeBannerResult homeBanner = CloudDataModel.getHomeBanner(CloudApplication.appContext);
        // A null result also leaves the preference unchanged, so the banners shown before stay in
        // place.
        if (homeBanner == null) {
            return;
        }
        List filterBanners = CloudDataModel.filterBanners(homeBanner.mBanners, true);
        this.activity.runOnUiThread(new BannerApplyRunnable(this, homeBanner, filterBanners));
    }

    HomeBannerLoadRunnable(CloudSettingsActivity cloudSettingsActivity) {
        this.activity = cloudSettingsActivity;
    }
}
