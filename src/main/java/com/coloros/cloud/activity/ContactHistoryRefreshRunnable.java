/*
 * Runnable that, when run, calls the history activity's onRecoveryPaused.
 */
package com.coloros.cloud.activity;

class ContactHistoryRefreshRunnable implements Runnable {
    final ContactHistoryActivity activity;

    ContactHistoryRefreshRunnable(ContactHistoryActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.onRecoveryPaused();
    }
}
