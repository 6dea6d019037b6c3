/*
 * ContentObserver that wakes every thread waiting on the owner's lock object whenever the observed
 * content changes.
 */
package com.coloros.cloud.switchtasks;

import android.database.ContentObserver;
import android.os.Handler;

class SyncObserver extends ContentObserver {
    final CloudSdkManager owner;
    SyncObserver(CloudSdkManager owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // notifyAll must be called while holding the lock's monitor, otherwise it throws
        // IllegalMonitorStateException.
        synchronized (owner.lock) {
            owner.lock.notifyAll();
        }
    }
}
