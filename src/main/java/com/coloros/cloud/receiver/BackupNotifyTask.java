/*
 * Forwards a data-change notice to the Main service, but only while an account is logged in on the
 * given context; otherwise it logs and starts nothing.
 */
package com.coloros.cloud.receiver;

import android.content.Context;
import android.content.Intent;

import com.coloros.cloud.Main;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.util.LogUtil2;

class BackupNotifyTask implements Runnable {

    final Context context;
    /**
     * Already mapped to a canonical name by SyncDataChangedReceiver.normalizeModule before
     * SyncDataChangedReceiver builds this task.
     */
    final String module;
    final boolean needRecovery;

    BackupNotifyTask(SyncDataChangedReceiver syncDataChangedReceiver, Context context, String module, boolean needRecovery) {
        this.context = context;
        this.module = module;
        this.needRecovery = needRecovery;
    }

    @Override
    public void run() {
        if (AccountUtils.isLogin(context)) {
            LogUtil2.info("SyncDataChangedReceiver ", "onReceive, notify backup.");
            // The service intent reuses the DATA_CHANGED action and carries the module and the
            // recovery flag under "module" and "NEED_RECOVERY", so Main receives what the
            // broadcast delivered.
            Intent backupIntent = new Intent(context, Main.class);
            backupIntent.setAction("com.coloros.cloud.action.DATA_CHANGED");
            backupIntent.putExtra("module", module);
            backupIntent.putExtra("NEED_RECOVERY", needRecovery);
            context.startService(backupIntent);
        } else {
            LogUtil2.warning("SyncDataChangedReceiver ", "onReceive, Account is not login, no need to start service.");
        }
    }
}
