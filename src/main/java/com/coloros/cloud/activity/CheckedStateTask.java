/*
 * Main-thread step that applies the auto-sync value read by AutoSyncPreferenceTask to that task's
 * switch preference.
 */
package com.coloros.cloud.activity;

class CheckedStateTask implements Runnable {
    final AutoSyncPreferenceTask owner;
    final boolean checked;

    CheckedStateTask(AutoSyncPreferenceTask owner, boolean checked) {
        this.owner = owner;
        this.checked = checked;
    }

    @Override
    public void run() {
        owner.preference.setChecked(checked);
    }
}
