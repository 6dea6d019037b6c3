/*
 * Defers the settings activity's loadSpaceInfo call as a Runnable, for whichever thread or handler
 * runs it.
 */
package com.coloros.cloud.activity;

class CloudSettingsRefreshRunnable implements Runnable {
    final CloudSettingsActivity activity;

    CloudSettingsRefreshRunnable(CloudSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        activity.loadSpaceInfo();
    }
}
