/*
 * Handles a LogcatRecorder finishing for DeveloperManager. It logs the finished and current task,
 * ignores a callback from any recorder other than manager.logcatTask, and otherwise marks logging
 * finished, clears the task and calls checkStartPrepareTask.
 */
package com.coloros.cloud.developer;

import text.LogHelper;

class DumpLogListener implements LogcatRecorder.LogcatCallback {
    final DeveloperManager manager;

    /**
     * Create a listener
     *
     * @param manager reference to the owning manager
     */
    DumpLogListener(DeveloperManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDumpFinished(LogcatRecorder task) {
        LogHelper.appendObjectAndLog(LogHelper.buildMessage(" onDumpLogFinish task ", task,
                " mLogTask "), manager.logcatTask, "DeveloperManager");
        if (manager.logcatTask != task) {
            return;
        }
        manager.logFinished = true;
        manager.logcatTask = null;
        manager.checkStartPrepareTask();
    }
}
