/*
 * Receives a login result as a UserEntity in msg.obj and only logs it. The success branch needs
 * result 30001001 and a non-empty token, and it masks the token and user name before logging. A
 * null entity, any other result or an empty token logs a failure; no state changes either way.
 */
package com.coloros.cloud.account;

import text.LogHelper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.aidl.UserEntity;

final class LoginResultHandler extends Handler {
    LoginResultHandler(Looper looper) {
        super(looper);
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        UserEntity userEntity = (UserEntity) msg.obj;
        if (userEntity == null || userEntity.getResult() != 30001001 || TextUtils.isEmpty(userEntity.getAuthToken())) {
            LogUtil2.debug("AccountUtil", "startLoginOppoAccount failed");
        } else {
            LogUtil2.debug("AccountUtil", LogHelper.newBuilder("startLogin called token=").append(CloudUtils2.maskString(userEntity.getAuthToken())).append("name=").append(CloudUtils2.maskString(userEntity.getUsername())).toString());
        }
    }
}
