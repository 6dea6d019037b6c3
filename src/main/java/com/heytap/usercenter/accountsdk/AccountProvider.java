package com.heytap.usercenter.accountsdk;

import android.content.Context;

/**
 * Where AccountApi reads the account from; DefaultAccountProvider asks the account app.
 */
public interface AccountProvider {

    boolean hasAccount(Context context, String appCode);
}
