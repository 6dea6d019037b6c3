/*
 * Task that refreshes the agent policy first and then sets contact auto-sync to the stored flag;
 * the activity argument is not kept.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.AppComponentImpl;

class ContactSettingsTask implements Runnable {
    final boolean enabled;

    ContactSettingsTask(ContactSettingsActivity contactSettingsActivity, boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void run() {
        AppComponentImpl.getInstance().getAgentManager().updatePolicy();
        AppComponentImpl.getInstance().getSyncManager().setAutoSyncEnabled("contact", enabled, true);
    }
}
