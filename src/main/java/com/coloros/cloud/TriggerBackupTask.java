/*
 * Runnable that reports a receiver trigger, optionally triggers a recovery backup with type 65536,
 * then always triggers a normal backup for the same trigger.
 */
package com.coloros.cloud;

import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;

class TriggerBackupTask implements Runnable {
    final Main main;
    final String trigger;
    final boolean isRecovery;

    TriggerBackupTask(Main main, String trigger, boolean isRecovery)
    {
        this.main       = main;
        this.trigger    = trigger;
        this.isRecovery = isRecovery;
    }

    @Override
    public void run() {
        AppComponentImpl.getInstance().getContext();
        CloudUtils.reportSyncTrigger(trigger, "receiver_trigger");
        // Recovery does not replace the normal backup; when isRecovery is true, both calls run in
        // order.
        if (isRecovery) {
            LogUtil2.w("Main", "onStartCommand trigger: [" + trigger + "] Recovery!");
            // syncManager must already be set; unlike BackupRequestTask, there is no null check
            // here.
            main.syncManager.triggerBackup(trigger, 65536);
        }
        LogUtil2.w("Main", "onStartCommand trigger: [" + trigger + "] backup!");
        main.syncManager.triggerBackup(trigger);
    }
}
