/*
 * Runnable that stops all work in Main's sync manager, skipping the call if that manager was never
 * set.
 */
package com.coloros.cloud;

class ComponentReleaseTask implements Runnable {
    final Main main;

    ComponentReleaseTask(Main main)
    {
        this.main = main;
    }

    @Override
    public void run() {
        if (main.syncManager != null) {
            main.syncManager.stopAll();
        }
    }
}
