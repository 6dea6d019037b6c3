/*
 * Receives a re-sign-in result as a UserEntity in message.obj. With result 30001001 and a
 * non-empty token, it logs the masked token and name and then runs the stored callback, which may
 * be null. A null entity, another result or an empty token only logs a failure, and the callback
 * is not run.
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

final class ReSigninHandler extends Handler {
    final Runnable callback;

    ReSigninHandler(Looper looper, Runnable runnable) {
        super(looper);
        this.callback = runnable;
    }

    public void handleMessage(Message message) {
        super.handleMessage(message);
        UserEntity userEntity = (UserEntity) message.obj;
        if (userEntity == null || userEntity.getResult() != 30001001 || TextUtils.isEmpty(userEntity.getAuthToken())) {
            LogUtil2.debug("AccountUtil", "reqReSignin failed");
            return;
        }
        LogUtil2.debug("AccountUtil", LogHelper.newBuilder("reqReSignin called token=").append(CloudUtils2.maskString(userEntity.getAuthToken())).append("name=").append(CloudUtils2.maskString(userEntity.getUsername())).toString());
        if (this.callback != null) {
            this.callback.run();
        }
    }
}
