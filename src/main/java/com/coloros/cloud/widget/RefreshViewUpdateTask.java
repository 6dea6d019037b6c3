package com.coloros.cloud.widget;

/**
 * Runnable that calls updateRefresh on the held ColorRefreshView whenever it runs.
 */
class RefreshViewUpdateTask implements Runnable {
  final ColorRefreshView view;

  RefreshViewUpdateTask(ColorRefreshView view) {
    this.view = view;
  }

  @Override
  public void run() {
    this.view.updateRefresh();
  }
}
