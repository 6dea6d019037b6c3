package com.coloros.cloud.account;

import com.coloros.cloud.sdk.account.Account;

/**
 * Told by AccountManager when the account logs in or out (addListener/removeListener).
 */
public interface AccountListener {

    void onAccountLogin(Account account);

    /**
     * @param deleteData the logout flag passed on by AccountManager.notifyAccountLogout
     * @param account    the account cached before the logout; may be null
     */
    void onAccountLogout(boolean deleteData, Account account);
}
