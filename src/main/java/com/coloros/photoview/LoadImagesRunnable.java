/*
 * First loading step: updateRotation is applied to filteredEntries with the given list, then
 * ScrollToCurrentRunnable is posted to refresh the adapter and move to the current page.
 */
package com.coloros.photoview;

import java.util.ArrayList;

class LoadImagesRunnable implements Runnable {
  final SinglePhotoActivity activity;
  final ArrayList list;

  LoadImagesRunnable(SinglePhotoActivity activity, ArrayList list) {
    this.activity = activity;
    this.list = list;
  }

  @Override
  public void run() {
    activity.updateRotation(activity.filteredEntries, list);
    // Posted only after updateRotation returns, so the adapter refresh sees its result.
    activity.handler.post(new ScrollToCurrentRunnable(this));
  }
}
