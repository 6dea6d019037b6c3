/*
 * Calls removeItem and then setCurrentPage on the activity for the same position, so the page is
 * set only after the removal has run.
 */
package com.coloros.photoview;

class RefreshPageRunnable implements Runnable {
  final SinglePhotoActivity activity;
  final int position;

  RefreshPageRunnable(SinglePhotoActivity activity, int position) {
    this.activity = activity;
    this.position = position;
  }

  @Override
  public void run() {
    activity.removeItem(position);
    activity.setCurrentPage(position);
  }
}
