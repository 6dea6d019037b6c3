package com.coloros.cloud.activity;

import com.heytap.usercenter.accountsdk.AccountResult;

/**
 * Carries the login flag and account result captured by an AccountQueryRunnable and, when the
 * handler runs it, passes them to the activity's updatePreferences.
 */
class AccountResultRunnable implements Runnable {
    final AccountResult accountResult;
    final boolean isLogin;
    /**
     * Held only to reach the activity through its activity field.
     */
    final AccountQueryRunnable queryRunnable;

    @Override // java.lang.Runnable
    public void run() {
        this.queryRunnable.activity.updatePreferences(this.isLogin, this.accountResult);
    }

    AccountResultRunnable(AccountQueryRunnable accountQueryRunnable, boolean isLogin, AccountResult accountResult) {
        this.queryRunnable = accountQueryRunnable;
        this.isLogin = isLogin;
        this.accountResult = accountResult;
    }
}
