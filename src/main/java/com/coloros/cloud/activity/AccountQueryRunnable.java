/*
 * Reads the login flag and the account result, logging before and after, then posts both through
 * the activity's handler so that updatePreferences receives them on the handler's thread.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.util.LogUtil2;
import com.heytap.usercenter.accountsdk.AccountResult;

class AccountQueryRunnable implements Runnable {
    final CloudSettingsActivity activity;

    @Override // java.lang.Runnable
    public void run() {
        LogUtil2.info("CloudSettingsActivity", "updatePreferences() start query account info.");
        boolean isLogin = AccountUtils.isLogin(CloudApplication.appContext);
        AccountResult accountResult = AccountUtils.getAccountResult(CloudApplication.appContext);
        LogUtil2.info("CloudSettingsActivity", "updatePreferences() query account info end. isLogin = " + isLogin);
        // Both values are captured before the post, so the handler side never queries the account
        // itself.
        this.activity.handler.post(new AccountResultRunnable(this, isLogin, accountResult));
    }

    AccountQueryRunnable(CloudSettingsActivity cloudSettingsActivity) {
        this.activity = cloudSettingsActivity;
    }
}
