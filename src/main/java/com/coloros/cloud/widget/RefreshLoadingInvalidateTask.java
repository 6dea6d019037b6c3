package com.coloros.cloud.widget;

/**
 * Runnable whose run just invalidates the held ColorRefreshLoadingView so it redraws.
 */
class RefreshLoadingInvalidateTask implements Runnable {
  final ColorRefreshLoadingView view;

  RefreshLoadingInvalidateTask(ColorRefreshLoadingView view) {
    this.view = view;
  }

  @Override
  public void run() {
    this.view.invalidate();
  }
}
