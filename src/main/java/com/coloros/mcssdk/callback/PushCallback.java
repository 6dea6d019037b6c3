/*
 * Results the push service sends back for this app's commands, one method per command.
 * PushManager.register stores the callback in a volatile field, replacing any earlier one, and
 * getPushCallback returns it.
 */
package com.coloros.mcssdk.callback;

import com.coloros.mcssdk.model.SubscribeResult;

import java.util.List;

/**
 * Results of the commands an app sends to the push service; responseCode 0 means success.
 */
public interface PushCallback {
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    /**
     * The list results are SubscribeResult entries built by
     * CommandMessage.parseToSubscribeResultList, which gives an empty list for empty or non-JSON
     * content, so an empty list alone does not show a failure.
     */
    void onGetAliases(int responseCode, List<SubscribeResult> list);

    void onSetAliases(int responseCode, List<SubscribeResult> list);

    void onUnsetAliases(int responseCode, List<SubscribeResult> list);

    void onGetTags(int responseCode, List<SubscribeResult> list);

    void onSetTags(int responseCode, List<SubscribeResult> list);

    void onUnsetTags(int responseCode, List<SubscribeResult> list);

    void onSetPushTime(int responseCode, String pushTime);

    void onGetUserAccounts(int responseCode, List<SubscribeResult> list);

    void onSetUserAccounts(int responseCode, List<SubscribeResult> list);

    void onUnsetUserAccounts(int responseCode, List<SubscribeResult> list);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);
}
