package com.coloros.cloud.developer;

/**
 * Holds the owning manager. It overrides none of the DumpListener methods.
 */
class LogStateListener implements DumpMemTask.DumpListener {
    final DeveloperManager manager;

    /**
     * Create a listener
     *
     * @param manager reference to the owning manager
     */
    LogStateListener(DeveloperManager manager) {
        this.manager = manager;
    }
}
