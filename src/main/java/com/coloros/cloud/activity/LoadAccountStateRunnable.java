/*
 * Refreshes two flags on the settings activity using the application context. Operations are
 * allowed only with a connected network, and the login flag mirrors the current account state.
 */
package com.coloros.cloud.activity;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;

class LoadAccountStateRunnable implements Runnable {
    final CloudSettingsActivity activity;

    LoadAccountStateRunnable(CloudSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        this.activity.mIsOperationAllowed = CloudUtils.hasConnectedNetwork(CloudApplication.appContext);
        this.activity.mIsLoggedIn = AccountUtils.isLogin(CloudApplication.appContext);
    }
}
