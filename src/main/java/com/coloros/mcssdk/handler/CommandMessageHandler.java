/*
 * Builds a CommandMessage from a push intent of type 4105, decoding each Base64 string extra with
 * MessageDecoder; any other type yields null.
 */
package com.coloros.mcssdk.handler;

import android.content.Context;
import android.content.Intent;

import com.coloros.mcssdk.model.BaseMessage;
import com.coloros.mcssdk.model.CommandMessage;
import com.coloros.mcssdk.util.LogUtil;
import com.coloros.mcssdk.util.MessageDecoder;

/**
 * Turns the push service's answer to a command (type 4105) into a CommandMessage.
 */
public final class CommandMessageHandler extends BaseMessageHandler {
    @Override
    public final BaseMessage handleIntent(Context context, int i, Intent intent) {
        if (4105 != i) {
            return null;
        }
        // Any failure gives null instead of a half-filled message: a missing command or code extra
        // decodes to null and parseInt throws, and so does a non-numeric value or a non-Base64
        // extra.
        try {
            CommandMessage commandMessage = new CommandMessage();
            commandMessage.setCommand(Integer.parseInt(MessageDecoder.decode(intent.getStringExtra("command"))));
            commandMessage.setResponseCode(Integer.parseInt(MessageDecoder.decode(intent.getStringExtra("code"))));
            // content and appPackage stay null when absent; messageId and taskId are never set, so
            // they keep 0 and null.
            commandMessage.setContent(MessageDecoder.decode(intent.getStringExtra("content")));
            commandMessage.setAppPackage(MessageDecoder.decode(intent.getStringExtra("appPackage")));
            LogUtil.debug("OnHandleIntent-message:" + commandMessage);
            return commandMessage;
        } catch (Exception e) {
            LogUtil.debug("OnHandleIntent--" + e.getMessage());
            return null;
        }
    }
}
