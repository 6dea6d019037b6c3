/*
 * Handles taps on the banner's page indicator: it moves the banner's pager to the tapped page with
 * animation, moves the indicator to match, then stops automatic scrolling.
 */
package com.coloros.cloud.preference;

import com.heytap.nearx.uikit.widget.NearPageIndicator;

class CloudBannerIndicatorListener implements NearPageIndicator.OnPageClickListener {
    final CloudBannerPreference preference;

    CloudBannerIndicatorListener(CloudBannerPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onPageClick(int index) {
        //跳转到对应页面
        preference.viewPager.setCurrentItem(index, true);
        //设置NearPageIndicator的当前位置
        preference.pageIndicator.setCurrentPosition(index);
        preference.stopAutoScroll();
    }
}
