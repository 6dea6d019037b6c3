package com.coloros.cloud.widget;

/**
 * Runnable that only invalidates the held loading view, asking it to redraw.
 */
class LoadingRedrawTask implements Runnable {
  final ColorRefreshLoadingView view;

  LoadingRedrawTask(ColorRefreshLoadingView view) {
    this.view = view;
  }

  @Override
  public void run() {
    this.view.invalidate();
  }

}
