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
        // Only STATUS_PREPARE moves to STATUS_LOGGED. Under any other status, infoTask stays set and no listener is
        // told.
        if (manager.status == DeveloperManager.STATUS_PREPARE) {
            manager.status = DeveloperManager.STATUS_LOGGED;
            manager.infoTask = null;
            if (manager.listener != null) {
                manager.listener.onStatusChanged(DeveloperManager.STATUS_PREPARE, DeveloperManager.STATUS_LOGGED);
            }
        }
    }
}
