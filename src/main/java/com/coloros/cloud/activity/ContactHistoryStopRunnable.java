/*
 * Tells the contact history activity that manual recovery stopped, unless the activity is already
 * destroyed when the handler runs this.
 */
package com.coloros.cloud.activity;

class ContactHistoryStopRunnable implements Runnable {
    final ContactHistoryRecoveryListener listener;

    @Override // java.lang.Runnable
    public void run() {
        if (this.listener.activity.isDestroyed()) {
            return;
        }
        this.listener.activity.onManualRecoveryStop();
    }

    ContactHistoryStopRunnable(ContactHistoryRecoveryListener contactHistoryRecoveryListener) {
        this.listener = contactHistoryRecoveryListener;
    }
}
