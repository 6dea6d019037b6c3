package com.heytap.usercenter.accountsdk.constant

/**
 * Names shared with the account app: its package and the extras of a request to it.
 */
object AccountKeys {
    @JvmField
    val ACCOUNT_PKG = "com.heytap.usercenter"

    const val KEY_APP_INFO = "extra_app_info"
    const val KEY_REQUEST_TYPE = "extra_request_type"
    const val KEY_FLAG = "extra_flag"
    const val KEY_REQUEST_CODE = "extra_request_code"
}
