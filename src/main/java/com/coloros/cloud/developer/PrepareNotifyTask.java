/*
 * Runnable that PrepareFileTask.run hands to ThreadUtils.runOnMainThread so that notifyListener is
 * called there.
 */
package com.coloros.cloud.developer;

class PrepareNotifyTask implements Runnable {

  final PrepareFileTask prepareTask;

  PrepareNotifyTask(PrepareFileTask task) {
    this.prepareTask = task;
  }

  @Override
  public void run() {
    prepareTask.notifyListener();
  }
}
