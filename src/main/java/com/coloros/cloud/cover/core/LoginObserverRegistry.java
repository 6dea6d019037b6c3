/*
 * Registers a listener that runs the task once, on SyncExecutor, after the next login or logout
 * event.
 */
package com.coloros.cloud.cover.core;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.account.AccountListener;
import com.coloros.cloud.account.AccountManager;
import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.util.SyncExecutor;

/**
 * Runs a task once, after the account manager next tells its listeners of a login or logout.
 */
public class LoginObserverRegistry {
    private LoginObserverRegistry() {
    }

    public static void register(final Runnable task) {
        final AccountManager manager = AppComponentImpl.getInstance().getAccountHelper();
        // Login and logout take the same path, so whichever event comes first triggers the task.
        manager.addListener(new AccountListener() {
            @Override
            public void onAccountLogin(Account account) {
                runOnce(this);
            }

            @Override
            public void onAccountLogout(boolean deleteData, Account account) {
                runOnce(this);
            }

            // The listener removes itself before queuing the task, so later account events do not
            // run it again; the task then runs on SyncExecutor, not on the notifying thread.
            private void runOnce(AccountListener self) {
                manager.removeListener(self);
                SyncExecutor.getInstance().execute(task);
            }
        });
    }
}
