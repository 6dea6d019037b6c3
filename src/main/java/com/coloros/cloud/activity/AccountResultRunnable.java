package com.coloros.cloud.activity;

import com.heytap.usercenter.accountsdk.f;

/**
 * Carries the login flag and account result from AccountQueryRunnable back to
 * CloudSettingsActivity through the activity handler.
 */
class AccountResultRunnable implements Runnable {
    final f accountResult;
    final boolean isLogin;
    final AccountQueryRunnable queryRunnable;

    @Override // java.lang.Runnable
    public void run() {
        CloudSettingsActivity.access$7400(this.queryRunnable.activity, this.isLogin, this.accountResult);
    }

    AccountResultRunnable(AccountQueryRunnable accountQueryRunnable, boolean z, f accountResult) {
        this.queryRunnable = accountQueryRunnable;
        this.isLogin = z;
        this.accountResult = accountResult;
    }
}
