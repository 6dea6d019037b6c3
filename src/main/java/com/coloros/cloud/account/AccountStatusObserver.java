/*
 * Reacts to each change in the account status table. It reports the current login state and asks
 * AccountManager for a status check 50 ms later; postUpdateDelayed folds repeated changes within
 * that window into one check.
 */
package com.coloros.cloud.account;

import android.database.ContentObserver;
import android.os.Handler;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;

class AccountStatusObserver extends ContentObserver {
    final AccountManager manager;

    AccountStatusObserver(AccountManager accontManager, Handler handler) {
        super(handler);
        this.manager = accontManager;
    }

    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        LogUtil2.warning(AccountManager.TAG, "ContentObserver onChange = " + selfChange);
        if (AccountUtils.isLogin(AppComponentImpl.getInstance().getContext())) {
            CloudUtils.reportAccountStateMonitor(true, 2);
        } else {
            CloudUtils.reportAccountStateMonitor(false, 2);
        }
        this.manager.postUpdateDelayed(50);
    }
}
