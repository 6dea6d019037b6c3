/*
 * Hands a logout to the account helper first, then checks the login state on the app context, logs
 * it, and reports it through CloudUtils.reportAccountStateMonitor with 0 as the second argument.
 */
package com.coloros.cloud.receiver;

import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;

class AccountLogoutSyncTask implements Runnable {
    /**
     * Passed unchanged to handleLogoutBroadcast.
     */
    final boolean needDeleteData;

    AccountLogoutSyncTask(ColorCloudReceiver colorCloudReceiver, boolean needDeleteData) {
        this.needDeleteData = needDeleteData;
    }

    @Override
    public void run() {
        // Runs unconditionally and before the login check, so the state that is reported is the
        // one left after the helper has acted; AccountLogoutTask calls the helper only when the
        // account is already logged out.
        AppComponentImpl.getInstance().getAccountHelper().handleLogoutBroadcast(needDeleteData);
        if (!AccountUtils.isLogin(AppComponentImpl.getInstance().getContext())) {
            LogUtil2.warning("ColorCloudReceiver", "true ACTION_OPPO_ACCOUNT_LOGOUT");
            AppComponentImpl.getInstance().getContext();
            CloudUtils.reportAccountStateMonitor(false, 0);
        } else {
            LogUtil2.error("ColorCloudReceiver", "false ACTION_OPPO_ACCOUNT_LOGOUT");
            AppComponentImpl.getInstance().getContext();
            CloudUtils.reportAccountStateMonitor(true, 0);
        }
    }
}
