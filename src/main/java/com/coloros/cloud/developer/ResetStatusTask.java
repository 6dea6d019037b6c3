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
        // Only status 7 moves to 0. If the status changed in the meantime, nothing happens and no
        // listener is told.
        if (listener.manager.status == 7) {
            listener.manager.status = 0;
            if (listener.manager.listener != null) {
                listener.manager.listener.onStatusChanged(7, 0);
            }
        }
    }
}
