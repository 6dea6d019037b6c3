package com.heytap.usercenter.accountsdk;

import android.content.Context;
import android.text.TextUtils;

import app.account.token.AccountHelper;

import com.nearme.aidl.UserEntity;

/**
 * AccountProvider over the account app's token client (app.account.token.AccountHelper).
 */
public class DefaultAccountProvider implements AccountProvider {
    /** Version code of the account app; negative until AccountApi has read it. */
    public int versionCode = -1;
    private volatile UserEntity userEntity;

    /** True when the account app holds a token for this app code. */
    @Override
    public boolean hasAccount(Context context, String appCode) {
        return !TextUtils.isEmpty(AccountHelper.getToken(context, appCode));
    }

    /** The user name kept by account apps older than version 331. */
    public String getOldUserName(Context context, String appCode) {
        return AccountHelper.getUserName(context, appCode);
    }

    public void updateUserEntity(UserEntity userEntity) {
        this.userEntity = userEntity;
    }
}
