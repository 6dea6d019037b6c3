package com.coloros.cloud.developer;

/**
 * Holds the owning manager. It overrides none of the UploadCallback methods.
 */
class TaskListener implements UploadTask.UploadCallback {
    final DeveloperManager manager;

    /**
     * Create a listener
     *
     * @param manager reference to the owning manager
     */
    TaskListener(DeveloperManager manager) {
        this.manager = manager;
    }
}
