package com.coloros.cloud.developer;

class ResetStatusTask implements Runnable {
    final DeveloperManager.CleanupRunnable listener;

    /**
     * Create a listener
     *
     * @param listener reference to the listener
     */
    ResetStatusTask(DeveloperManager.CleanupRunnable listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Only STATUS_RESET moves to STATUS_INITED. If the status changed in the meantime, nothing happens and no
        // listener is told.
        if (listener.manager.status == DeveloperManager.STATUS_RESET) {
            listener.manager.status = DeveloperManager.STATUS_INITED;
            if (listener.manager.listener != null) {
                listener.manager.listener.onStatusChanged(DeveloperManager.STATUS_RESET, DeveloperManager.STATUS_INITED);
            }
        }
    }
}
