package com.coloros.photoview;

class HideSystemUiRunnable implements Runnable {
  final SinglePhotoActivity activity;

  HideSystemUiRunnable(SinglePhotoActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // Applies fixed system UI visibility flags and then clears systemUiHidden.
    activity.getWindow().getDecorView().setSystemUiVisibility(1792);
    activity.systemUiHidden = false;
  }
}
