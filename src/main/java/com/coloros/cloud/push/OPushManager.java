/*
 * Wraps the push SDK's PushManager in a lazily created singleton: register hands it the app
 * context and one shared callback, unregister undoes it, and getRegistrationId reads the id back
 * from PushManager. The callback only logs answers, so the single callback instance is the only
 * state kept here; the registration id lives in PushManager.
 */
package com.coloros.cloud.push;

import android.content.Context;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.model.SubscribeResult;

import java.util.List;

/**
 * The app's side of the push service: registers with it while an account is signed in and gives
 * the registration id that every request to the cloud carries (header OCLOUD-REGISTRATION-ID).
 */
public class OPushManager {
    private static final String TAG = "OPushManager";
    /**
     * Volatile so a thread that sees the instance non-null also sees it fully built, which the
     * unlocked first check in getInstance relies on.
     */
    private static volatile OPushManager instance;

    /**
     * One callback object serves every register call, since McsCallback holds no state.
     */
    private final McsCallback callback = new McsCallback();

    private OPushManager() {
    }

    public static OPushManager getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (OPushManager.class) {
                if (instance == null) {
                    instance = new OPushManager();
                }
            }
        }
        return instance;
    }

    /**
     * The id the push service gave this app, or "" before it has answered a registration.
     */
    public String getRegistrationId() {
        // Asked on every call rather than cached, so it follows whatever PushManager holds now;
        // null becomes "" so callers can put it in a header without a null check.
        String id = PushManager.getInstance().getRegisterID();
        return id == null ? "" : id;
    }

    public void register() {
        Context context = CloudApplication.appContext;
        // appContext is a static of CloudApplication; if it is not set yet, registration is
        // skipped with only an error logged, so a later call has to try again.
        if (context == null) {
            LogUtil2.error(TAG, "register: no context");
            return;
        }
        LogUtil2.info(TAG, "register");
        PushManager.getInstance().register(context, callback);
    }

    public void unregister() {
        LogUtil2.info(TAG, "unregister");
        PushManager.getInstance().unRegister();
    }

    /**
     * Answers of the push service; only registration matters to the app, the rest is logged.
     */
    public static class McsCallback implements PushCallback {
        @Override
        public void onRegister(int responseCode, String registerID) {
            // The id is only logged here; getRegistrationId reads it from PushManager, not from
            // this callback.
            LogUtil2.info(TAG, "onRegister code = " + responseCode + ", id = " + registerID);
        }

        @Override
        public void onUnRegister(int responseCode) {
            LogUtil2.info(TAG, "onUnRegister code = " + responseCode);
        }

        /**
         * From here on each answer is logged at debug level with its code and its list or value,
         * and nothing else is done.
         */
        @Override
        public void onGetAliases(int responseCode, List<SubscribeResult> list) {
            LogUtil2.debug(TAG, "onGetAliases code = " + responseCode + ", " + list);
        }

        @Override
        public void onSetAliases(int responseCode, List<SubscribeResult> list) {
            LogUtil2.debug(TAG, "onSetAliases code = " + responseCode + ", " + list);
        }

        @Override
        public void onUnsetAliases(int responseCode, List<SubscribeResult> list) {
            LogUtil2.debug(TAG, "onUnsetAliases code = " + responseCode + ", " + list);
        }

        @Override
        public void onGetTags(int responseCode, List<SubscribeResult> list) {
            LogUtil2.debug(TAG, "onGetTags code = " + responseCode + ", " + list);
        }

        @Override
        public void onSetTags(int responseCode, List<SubscribeResult> list) {
            LogUtil2.debug(TAG, "onSetTags code = " + responseCode + ", " + list);
        }

        @Override
        public void onUnsetTags(int responseCode, List<SubscribeResult> list) {
            LogUtil2.debug(TAG, "onUnsetTags code = " + responseCode + ", " + list);
        }

        @Override
        public void onSetPushTime(int responseCode, String pushTime) {
            LogUtil2.debug(TAG, "onSetPushTime code = " + responseCode + ", " + pushTime);
        }

        @Override
        public void onGetUserAccounts(int responseCode, List<SubscribeResult> list) {
            LogUtil2.debug(TAG, "onGetUserAccounts code = " + responseCode + ", " + list);
        }

        @Override
        public void onSetUserAccounts(int responseCode, List<SubscribeResult> list) {
            LogUtil2.debug(TAG, "onSetUserAccounts code = " + responseCode + ", " + list);
        }

        @Override
        public void onUnsetUserAccounts(int responseCode, List<SubscribeResult> list) {
            LogUtil2.debug(TAG, "onUnsetUserAccounts code = " + responseCode + ", " + list);
        }

        @Override
        public void onGetPushStatus(int responseCode, int status) {
            LogUtil2.debug(TAG, "onGetPushStatus code = " + responseCode + ", " + status);
        }

        @Override
        public void onGetNotificationStatus(int responseCode, int status) {
            LogUtil2.debug(TAG, "onGetNotificationStatus code = " + responseCode + ", " + status);
        }
    }
}
