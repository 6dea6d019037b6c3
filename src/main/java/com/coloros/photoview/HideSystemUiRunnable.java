/*
 * Sets stable, hide-navigation and fullscreen layout flags on the activity's decor view, letting
 * content lay out behind the system bars, then sets systemUiHidden to false.
 */
package com.coloros.photoview;

import android.view.View;

class HideSystemUiRunnable implements Runnable {
  final SinglePhotoActivity activity;

  HideSystemUiRunnable(SinglePhotoActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    activity.systemUiHidden = false;
  }
}
