/*
 * Startup check queued by AccountManager's constructor. When an account is already logged in, it
 * schedules an account refresh and initialises the sync configuration; otherwise it does nothing.
 */
package com.coloros.cloud.account;

import com.coloros.cloud.util.LogUtil2;

class LoginCheckTask implements Runnable {
    final AccountManager manager;

    LoginCheckTask(AccountManager accountManager) {
        this.manager = accountManager;
    }

    public void run() {
        if (AccountUtils.isLogin(this.manager.context)) {
            LogUtil2.warning(AccountManager.TAG, "AccountManager isLogin = true");
            this.manager.updateAccount();
            this.manager.initSyncConfiguration();
        }
    }
}
