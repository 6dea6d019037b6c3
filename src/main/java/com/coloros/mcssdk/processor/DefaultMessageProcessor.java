/*
 * Routes a decoded message to the MessageCallback overload of its runtime class; PushManager
 * installs this as its only processor.
 */
package com.coloros.mcssdk.processor;

import android.content.Context;

import com.coloros.mcssdk.callback.MessageCallback;
import com.coloros.mcssdk.model.AppMessage;
import com.coloros.mcssdk.model.BaseMessage;
import com.coloros.mcssdk.model.CommandMessage;
import com.coloros.mcssdk.model.TransmitMessage;
import com.coloros.mcssdk.util.LogUtil;

/**
 * Passes each message to the callback method of its kind; other kinds are logged and dropped.
 */
public final class DefaultMessageProcessor implements MessageProcessor {
    @Override
    public void process(Context context, BaseMessage message, MessageCallback callback) {
        // A null message, which a handler returns for a type it does not own, or a missing
        // callback ends quietly.
        if (message == null || callback == null) {
            return;
        }
        // The checks use instanceof, not getMessageType, so a subclass reaches its parent's
        // overload; each cast picks the overload at compile time.
        if (message instanceof CommandMessage) {
            callback.processMessage(context, (CommandMessage) message);
        } else if (message instanceof AppMessage) {
            callback.processMessage(context, (AppMessage) message);
        } else if (message instanceof TransmitMessage) {
            callback.processMessage(context, (TransmitMessage) message);
        } else {
            LogUtil.debug("process--unknown message type:" + message.getMessageType());
        }
    }
}
