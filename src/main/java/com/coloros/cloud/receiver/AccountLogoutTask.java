/*
 * Acts on a logout only if the account really is logged out. In that case it lets the account
 * helper handle the logout with the given delete flag and reports false. If the account is still
 * logged in, it skips the helper and reports true. Both branches pass 0 as the second argument.
 */
package com.coloros.cloud.receiver;

import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;

class AccountLogoutTask implements Runnable {
    /**
     * Reaches handleLogoutBroadcast only in the logged-out branch.
     */
    final boolean needDeleteData;
    AccountLogoutTask(ColorCloudReceiver colorCloudReceiver, boolean needDeleteData) {
        this.needDeleteData = needDeleteData;
    }

    @Override
    public void run() {
        if (!AccountUtils.isLogin(AppComponentImpl.getInstance().getContext())) {
            LogUtil2.warning("ColorCloudReceiver", "ACTION_OPPO_ACCOUNT_LOGOUT true");
            AppComponentImpl.getInstance().getAccountHelper().handleLogoutBroadcast(needDeleteData);
            AppComponentImpl.getInstance().getContext();
            CloudUtils.reportAccountStateMonitor(false, 0);
        } else {
            LogUtil2.error("ColorCloudReceiver", "ACTION_OPPO_ACCOUNT_LOGOUT false");
            AppComponentImpl.getInstance().getContext();
            CloudUtils.reportAccountStateMonitor(true, 0);
        }
    }
}
