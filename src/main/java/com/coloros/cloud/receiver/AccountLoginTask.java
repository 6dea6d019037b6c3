/*
 * Checks whether an account is logged in on the app context, logs the outcome, and reports it
 * through CloudUtils.reportAccountStateMonitor with the login flag and a second argument of 1; the
 * two logout tasks pass 0 in that position.
 */
package com.coloros.cloud.receiver;

import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;

class AccountLoginTask implements Runnable {

    AccountLoginTask(ColorCloudReceiver colorCloudReceiver) {

    }

    @Override
    public void run() {
        if (AccountUtils.isLogin(AppComponentImpl.getInstance().getContext())) {
            LogUtil2.warning("ColorCloudReceiver", "true ACTION_OPPO_ACCOUNT_LOGIN");
            AppComponentImpl.getInstance().getContext();
            CloudUtils.reportAccountStateMonitor(true, 1);
        } else {
            LogUtil2.error("ColorCloudReceiver", "false ACTION_OPPO_ACCOUNT_LOGIN");
            AppComponentImpl.getInstance().getContext();
            CloudUtils.reportAccountStateMonitor(false, 1);
        }
    }
}
