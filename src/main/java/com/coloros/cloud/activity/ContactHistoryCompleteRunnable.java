/*
 * Forwards an all-modules-finished event, with its module name and success flag, to the contact
 * history activity on the handler's thread, and drops it if the activity is already destroyed.
 */
package com.coloros.cloud.activity;

class ContactHistoryCompleteRunnable implements Runnable {
    final boolean isSuccess;
    final String module;
    final ContactHistoryRecoveryListener listener;

    @Override // java.lang.Runnable
    public void run() {
        if (this.listener.activity.isDestroyed()) {
            return;
        }
        this.listener.activity.onManualRecoveryAllComplete(this.module, this.isSuccess);
    }

    ContactHistoryCompleteRunnable(ContactHistoryRecoveryListener contactHistoryRecoveryListener, String module, boolean isSuccess) {
        this.listener = contactHistoryRecoveryListener;
        this.module = module;
        this.isSuccess = isSuccess;
    }
}
