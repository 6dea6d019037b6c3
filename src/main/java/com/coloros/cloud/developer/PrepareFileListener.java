package com.coloros.cloud.developer;

import text.LogHelper;

/**
 * Completes the prepare step of DeveloperManager when its PrepareFileTask finishes.
 */
class PrepareFileListener implements PrepareFileTask.PrepareListener {
    final DeveloperManager manager;

    /**
     * Create a listener
     *
     * @param manager reference to the owning manager
     */
    PrepareFileListener(DeveloperManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPrepareFinished(PrepareFileTask task) {
        LogHelper.appendIntAndLog(LogHelper.buildMessage(" onPrepareFileListFinish ", task,
                " mPrepareFileTask ").append(manager.infoTask).append(" mStatus ="), manager.status,
                "DeveloperManager");
        // A callback from a task that is no longer current is ignored.
        if (manager.infoTask != task) {
            return;
        }
        // Only status 3 moves to 4. Under any other status, infoTask stays set and no listener is
        // told.
        if (manager.status == 3) {
            manager.status = 4;
            manager.infoTask = null;
            if (manager.listener != null) {
                manager.listener.onStatusChanged(3, 4);
            }
        }
    }
}
