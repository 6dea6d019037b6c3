/*
 * Runnable that answers a caller's query for one module's auto-sync state through the given
 * Messenger. It validates the reply channel and arguments, requires a logged-in account, then
 * reads the module's agent auto-sync flag from preferences and sends it as a success result with
 * the request code. Each failed check sends a failure result with a reason, except a null
 * Messenger, which is only logged.
 */
package com.coloros.cloud.switchtasks;

import android.os.Messenger;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;

class SwitchRequestTask implements Runnable {
    final CloudSdkManager manager;
    final Messenger replyTo;
    final String requestCode;
    final String packageName;
    final String moduleName;

    SwitchRequestTask(CloudSdkManager manager, Messenger replyTo, String requestCode, String packageName, String moduleName) {
        this.manager = manager;
        this.replyTo = replyTo;
        this.requestCode = requestCode;
        this.packageName = packageName;
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        // With no Messenger there is no way to reply, so this case is only logged.
        if (replyTo == null) {
            LogUtil2.error(CloudSdkManager.getTag(), "messenger == null");
            return;
        }
        // Any one of the three strings being null or empty fails the request; the failure reply
        // echoes requestCode even when it is the empty value.
        if (TextUtils.isEmpty(requestCode) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(moduleName)) {
            LogUtil2.error(CloudSdkManager.getTag(), "requestCode or packageName or moduleName is empty");
            manager.sendFailedResult(requestCode, "requestCode or packageName or moduleName is empty.", replyTo);
            return;
        }
        // The login check runs after argument validation, so a bad request gets the argument error
        // first.
        if (!AccountUtils.isLogin(CloudApplication.appContext)) {
            LogUtil2.debug(CloudSdkManager.getTag(), "isLogin == false, do nothing.");
            manager.sendFailedResult(requestCode, "isLogin == false, do nothing.", replyTo);
            return;
        }
        // The stored flag is read from preferences at the moment of the request and sent back
        // unchanged.
        boolean enable = PrefUtils.isAgentAutoSyncEnabled(CloudApplication.appContext, moduleName);
        manager.sendSuccessResult(requestCode, enable, replyTo);
    }
}
