/*
 * Keeps the banner's page indicator in step with its ViewPager by forwarding every pager callback
 * to it, and drives auto-scroll: dragging pauses it, while reaching idle or selecting a page
 * restarts it.
 */
package com.coloros.cloud.preference;

import androidx.viewpager.widget.ViewPager;

class CloudBannerPageChangeListener implements ViewPager.OnPageChangeListener {
    final CloudBannerPreference preference;

    CloudBannerPageChangeListener(CloudBannerPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        preference.pageIndicator.onPageScrollStateChanged(state);
        // The settling state matches neither branch, so auto-scroll is left unchanged while the
        // pager animates.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            preference.stopAutoScroll();
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            preference.startAutoScroll();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        preference.pageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        preference.pageIndicator.onPageSelected(position);
        // 更新当前的页面索引
        preference.currentPage = position;
        preference.startAutoScroll(); //重新启动自动轮播
    }
}
