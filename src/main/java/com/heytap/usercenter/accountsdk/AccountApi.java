/*
 * Builds an AccountResult describing account state for an app code, after making sure a shared
 * application context is stored and the SDK initialized. getAccountResult calls initContext first,
 * then works through provider as a DefaultAccountProvider. With no account it returns a fixed
 * failure result; otherwise it either loads a full result or reports a low-version result.
 */
package com.heytap.usercenter.accountsdk;

import android.content.Context;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudUtils3;
import com.nearme.aidl.UserEntity;

import lib.account.core.sdk.init.SdkInitializer;
import lib.account.core.sdk.log.AccountLogger;

public class AccountApi {
    /**
     * Must stay a DefaultAccountProvider, because both methods below cast it and any other type
     * would throw ClassCastException.
     */
    public static AccountProvider provider = new DefaultAccountProvider();

    public static AccountResult getAccountResult(Context context, String appCode) {
        initContext(context);
        DefaultAccountProvider defaultAccountProvider = (DefaultAccountProvider) provider;
        AccountResult accountResult;
        if (!defaultAccountProvider.hasAccount(context, appCode)) {
            accountResult = new AccountResult();
            accountResult.canJump2Bind = false;
            accountResult.oldUserName = null;
            accountResult.resultCode = 30003042;
            accountResult.resultMsg = "usercenter has none account";
        } else {
            // A negative versionCode triggers the lookup, and the value is cached on the provider
            // so later calls skip it.
            if (defaultAccountProvider.versionCode < 0) {
                defaultAccountProvider.versionCode = CloudUtils3.getVersionCode(context);
            }
            // For example, 331 loads the full result, while 330 gets code 30003045 plus the old
            // user name.
            if (defaultAccountProvider.versionCode >= 331) {
                accountResult = AccountResultLoader.load(context);
            } else {
                accountResult = new AccountResult();
                accountResult.canJump2Bind = false;
                accountResult.oldUserName = defaultAccountProvider.getOldUserName(context, appCode);
                accountResult.resultCode = 30003045;
                accountResult.resultMsg = "usercenter low version";
            }
        }
        return accountResult;
    }

    public static void initContext(Context context) {
        // Only the first non-null context is stored and initializes the SDK; later calls change
        // nothing.
        if (CloudApplication.appContext == null) {
            if (context == null) {
                AccountLogger.log("init context is null");
            } else {
                CloudApplication.appContext = context;
                SdkInitializer.init(CloudApplication.appContext);
            }
        }
    }

    @Deprecated
    public static void updateUserEntity(UserEntity userEntity) {
        ((DefaultAccountProvider) provider).updateUserEntity(userEntity);
    }
}
