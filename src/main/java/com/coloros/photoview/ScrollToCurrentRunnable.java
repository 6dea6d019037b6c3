/*
 * Second loading step after LoadImagesRunnable. It pushes the parent's list and the activity's
 * filteredEntries into the adapter, smooth-scrolls to the activity's position and preloads that
 * page.
 */
package com.coloros.photoview;

class ScrollToCurrentRunnable implements Runnable {
  final LoadImagesRunnable parent;

  ScrollToCurrentRunnable(LoadImagesRunnable parent) {
    this.parent = parent;
  }

  @Override
  public void run() {
    // The data must reach the adapter first, because ViewPager clamps setCurrentItem to the
    // adapter's current count.
    parent.activity.adapter.updateData(parent.list, parent.activity.filteredEntries);
    parent.activity.viewPager.setCurrentItem(parent.activity.position, true);
    parent.activity.preloadPage(parent.activity.position);
  }
}
