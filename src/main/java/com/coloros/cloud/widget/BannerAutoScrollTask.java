/*
 * Moves the banner's view pager forward one page each time it runs, then calls startAutoScroll on
 * the banner. When the pager is null it returns early and startAutoScroll is not called.
 */
package com.coloros.cloud.widget;

import com.coloros.cloud.util.LogUtil2;
import text.LogHelper;

class BannerAutoScrollTask implements Runnable {
  final CloudDynamicBannerView banner;

  BannerAutoScrollTask(CloudDynamicBannerView owner) {
    this.banner = owner;
  }

  @Override
  public void run() {
    if (this.banner.viewPager == null) {
      return;
    }
    LogUtil2.info("CloudDynamicBannerView", LogHelper.create("getCurrentItem: ")
        .append(this.banner.viewPager.getCurrentItem())
        .append(", mCurSelectedPosition ")
        .append(this.banner.currentPage)
        .toString());
    // The step is relative to the pager's own current item. currentPage is only logged, so a stale
    // value there does not affect where the pager lands.
    this.banner.viewPager
        .setCurrentItem(this.banner.viewPager.getCurrentItem() + 1);
    this.banner.startAutoScroll();
  }
}
