/*
 * Forwards a single module's recovery result, its name and success flag, to the contact history
 * activity's onManualRecoveryComplete, doing nothing if the activity has been destroyed by the
 * time the handler runs it.
 */
package com.coloros.cloud.activity;

class ContactHistoryRecoveryRunnable implements Runnable {
    final boolean isSuccess;
    final String module;
    final ContactHistoryRecoveryListener listener;

    @Override // java.lang.Runnable
    public void run() {
        if (this.listener.activity.isDestroyed()) {
            return;
        }
        this.listener.activity.onManualRecoveryComplete(this.module, this.isSuccess);
    }

    ContactHistoryRecoveryRunnable(ContactHistoryRecoveryListener contactHistoryRecoveryListener, String module, boolean isSuccess) {
        this.listener = contactHistoryRecoveryListener;
        this.module = module;
        this.isSuccess = isSuccess;
    }
}
