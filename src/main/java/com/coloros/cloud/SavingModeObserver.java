/*
 * Content observer that, on each notified change, logs the self-change flag and asks the
 * application to refresh its sync switch state; the given handler decides the thread onChange runs
 * on.
 */
package com.coloros.cloud;

import android.database.ContentObserver;
import android.os.Handler;

import com.coloros.cloud.util.LogUtil2;

class SavingModeObserver extends ContentObserver {
    final CloudApplication application;

    SavingModeObserver(CloudApplication application,Handler handler) {
        super(handler);
        this.application = application;
    }

    @Override
    public void onChange(boolean selfChange) {
        LogUtil2.info("CloudApplication", "SavingMode selfChange = " + selfChange);
        // 更改云服务开关状态
        application.updateSyncSwitchState();
    }
}
