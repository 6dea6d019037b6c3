package com.coloros.mcssdk.processor;

import android.content.Context;

import com.coloros.mcssdk.callback.MessageCallback;
import com.coloros.mcssdk.model.BaseMessage;

/**
 * Hands one decoded message to the callback.
 */
public interface MessageProcessor {
    void process(Context context, BaseMessage message, MessageCallback callback);
}
