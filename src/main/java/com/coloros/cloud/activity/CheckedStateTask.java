package com.coloros.cloud.activity;

/**
 * Main-thread step that applies the checked state read by AutoSyncPreferenceTask.
 */
class CheckedStateTask implements Runnable {
    final AutoSyncPreferenceTask owner;
    final boolean checked;

    CheckedStateTask(AutoSyncPreferenceTask b2, boolean checked) {
        this.owner = b2;
        this.checked = checked;
    }

    @Override
    public void run() {
        owner.preference.setChecked(checked);
    }
}
