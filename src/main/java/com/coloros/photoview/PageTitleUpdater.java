/*
 * Refreshes the activity's location and date display for one page. If the activity is neither
 * finishing nor destroyed and has an adapter, it reads that page's Media and passes its latitude,
 * longitude and time to updateLocationDate.
 */
package com.coloros.photoview;

import com.coloros.cloud.util.LogUtil2;

class PageTitleUpdater implements Runnable {
  final SinglePhotoActivity activity;
  final int position;

  PageTitleUpdater(SinglePhotoActivity activity, int position) {
    this.activity = activity;
    this.position = position;
  }

  @Override
  public void run() {
    if (!activity.isFinishing() && !activity.isDestroyed() && activity.adapter != null) {
      Media media = activity.adapter.getMedia(position);
      // getMedia gives null for a position below zero or at or past the list size, and the update
      // is then skipped with a debug log.
      if (media == null) {
        LogUtil2.debug("SinglePhotoActivity", "updatePageTitle get MediaItem is null");
        return;
      }

      double latitude = media.getLatitude();
      double longitude = media.getLongitude();
      long time = media.getTime();
      activity.updateLocationDate(latitude, longitude, time);
    }
  }
}
