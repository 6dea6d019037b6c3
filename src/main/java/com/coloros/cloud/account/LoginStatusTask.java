/*
 * Background step of the status chain. It reads the account status and, only when it equals 1 and
 * AccountUtils also reports a login, posts UpdateAccountTask to the main thread. Any other value,
 * including -1 from a failed read, ends the chain.
 */
package com.coloros.cloud.account;

import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;

class LoginStatusTask implements Runnable {
    final AccountHandler handler;

    LoginStatusTask(AccountHandler accountHandler) {
        this.handler = accountHandler;
    }

    public void run() {
        int oppoAccountStatus = this.handler.manager.getOppoAccountStatus(this.handler.manager.context);
        LogUtil2.warning(AccountManager.TAG, "-------MSG_LOGIN_STATE_CHANGE status = " + oppoAccountStatus);
        if (oppoAccountStatus == 1 && AccountUtils.isLogin(this.handler.manager.context)) {
            ThreadUtils.runOnMainThread(new UpdateAccountTask(this));
        }
    }
}
