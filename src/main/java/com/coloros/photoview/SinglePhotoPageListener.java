/*
 * Tracks page changes in the photo pager. Each selection records the position and preloads that
 * page. resumeGuard, set by any scroll-state change, lets one selection also reset neighbouring
 * zoom, refresh the item and rebuild the menu.
 */
package com.coloros.photoview;

import androidx.viewpager.widget.ViewPager;

class SinglePhotoPageListener implements ViewPager.OnPageChangeListener {
  final SinglePhotoActivity activity;

  SinglePhotoPageListener(SinglePhotoActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    activity.position = position;
    activity.preloadPage(position);
    // resumeGuard turns true on each scroll-state change and is cleared here, so this block runs
    // at most once per such change. A selection with no scroll-state change before it skips the
    // block.
    if (activity.resumeGuard) {
      activity.resetViewMatrix(position);
      activity.removeItem(position);
      activity.setCurrentPage(position);
      activity.supportInvalidateOptionsMenu();
      activity.resumeGuard = false;
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    activity.resumeGuard = true;
  }
}
