/*
 * On every global layout pass of the observed view tree, asks the activity to recompute its menu
 * layout.
 */
package com.coloros.photoview;

import android.view.ViewTreeObserver;

class SinglePhotoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final SinglePhotoActivity activity;

  SinglePhotoLayoutListener(SinglePhotoActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onGlobalLayout() {
    activity.changeMenuLayout();
  }
}
