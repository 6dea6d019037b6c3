package com.heytap.usercenter.accountsdk;

import android.content.Context;

import app.account.token.AccountHelper;

/**
 * Loads the full account result from account apps of version 331 and later.
 */
final class AccountResultLoader {
    private AccountResultLoader() {
    }

    static AccountResult load(Context context) {
        AccountResult result = new AccountResult();
        result.accountName = AccountHelper.getUserName(context, context.getPackageName());
        result.oldUserName = result.accountName;
        result.resultCode = 30001001;
        result.resultMsg = "success";
        return result;
    }
}
