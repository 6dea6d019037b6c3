/*
 * Runnable that calls updateRefresh on the settle animator's outerView each time it runs.
 */
package com.coloros.cloud.widget;

class InnerRefreshTask implements Runnable {
  final ColorRefreshView.SettleAnimator owner;

  InnerRefreshTask(ColorRefreshView.SettleAnimator owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    this.owner.outerView.updateRefresh();
  }

}
