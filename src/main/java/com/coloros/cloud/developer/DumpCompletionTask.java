package com.coloros.cloud.developer;

/**
 * Runs on the main thread after a dump stops and hands the outcome to the collector that owns the
 * dump.
 */
class DumpCompletionTask implements Runnable {

  final DumpMemTask dumpTask;

  DumpCompletionTask(DumpMemTask task) {
    this.dumpTask = task;
  }

  @Override
  public void run() {
    if (this.dumpTask.listener != null) {
      DumpMemTask.DumpListener listener = this.dumpTask.listener;
      DumpMemTask task = this.dumpTask;
      boolean dumpEnabled = task.dumpEnabled;
      // Assumes the listener is always a LogStateListener; any other type throws
      // ClassCastException.
      LogStateListener dumpListener = (LogStateListener) listener;
      // only react to the dump task the collector is still waiting for
      if (dumpListener.manager.memoryTask == task) {
        dumpListener.manager.memFinished = true;
        dumpListener.manager.memoryTask = null;
        // Only a collector still in STATUS_LOGGING goes on; a disabled dump turns resultCode 0 into 2
        // and ends collection.
        if (dumpListener.manager.status == DeveloperManager.STATUS_LOGGING) {
          if (dumpListener.manager.lastError == 0) {
            if (dumpEnabled) {
              dumpListener.manager.checkStartPrepareTask();
            } else {
              dumpListener.manager.lastError = 2;
              dumpListener.manager.finishStoppedLogging();
            }
          } else {
            dumpListener.manager.finishStoppedLogging();
          }
        }
      }
    }
  }
}
