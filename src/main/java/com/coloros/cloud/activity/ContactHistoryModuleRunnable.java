/*
 * Forwards a module-start event to the contact history activity's onManualRecoveryStart, skipping
 * the call once the activity is destroyed so no UI is touched after teardown.
 */
package com.coloros.cloud.activity;

class ContactHistoryModuleRunnable implements Runnable {
    final String module;
    final ContactHistoryRecoveryListener listener;

    @Override // java.lang.Runnable
    public void run() {
        if (this.listener.activity.isDestroyed()) {
            return;
        }
        this.listener.activity.onManualRecoveryStart(this.module);
    }

    ContactHistoryModuleRunnable(ContactHistoryRecoveryListener contactHistoryRecoveryListener, String module) {
        this.listener = contactHistoryRecoveryListener;
        this.module = module;
    }
}
