package com.heytap.usercenter.accountsdk.utils

import com.heytap.usercenter.accountsdk.constant.AccountKeys

/**
 * Intents of the account SDK.
 */
object AccountUtils {
    /** The action that opens the account app's account screens. */
    @JvmStatic
    fun getIntentAction(): String = AccountKeys.ACCOUNT_PKG + ".action.ACCOUNT"
}
