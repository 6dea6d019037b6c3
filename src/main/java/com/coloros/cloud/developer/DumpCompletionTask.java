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
      // Assumes the listener is always a CollectorDumpListener; any other type throws
      // ClassCastException.
      CollectorDumpListener dumpListener = (CollectorDumpListener) listener;
      // only react to the dump task the collector is still waiting for
      if (dumpListener.collector.dumpTask == task) {
        dumpListener.collector.dumpFinished = true;
        dumpListener.collector.dumpTask = null;
        // Only a collector still in status 1 goes on; a disabled dump turns resultCode 0 into 2
        // and ends collection.
        if (dumpListener.collector.status == 1) {
          if (dumpListener.collector.resultCode == 0) {
            if (dumpEnabled) {
              dumpListener.collector.continueCollect();
            } else {
              dumpListener.collector.resultCode = 2;
              LogCollector.finishCollect(dumpListener.collector);
            }
          } else {
            LogCollector.finishCollect(dumpListener.collector);
          }
        }
      }
    }
  }
}
