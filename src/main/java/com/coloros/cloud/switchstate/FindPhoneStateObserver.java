/*
 * Receives content-change notifications, reads the find-phone switch, reduces it to 1 when
 * positive and 0 otherwise, and passes that value to the manager, which queues it as a manual
 * switch change.
 */
package com.coloros.cloud.switchstate;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import text.LogHelper;

import com.coloros.cloud.policy.SyncConfigManager;

class FindPhoneStateObserver extends ContentObserver {
    final SwitchStateManager manager;
    final Context context;

    FindPhoneStateObserver(SwitchStateManager manager, Handler handler, Context context) {
        // The handler decides the thread on which onChange runs.
        super(handler);
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        LogHelper.logWithBoolean("registerFindPhoneStateListener selfChange = ", selfChange, "SwitchStateExceptionHandingManager");
        int newFindPhoneStatus = SyncConfigManager.getFindPhoneSwitch(context) > 0 ? 1 : 0;
        manager.onFindPhoneSwitchChanged(newFindPhoneStatus);
    }
}
