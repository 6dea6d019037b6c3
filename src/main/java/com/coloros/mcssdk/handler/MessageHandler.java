package com.coloros.mcssdk.handler;

import android.content.Context;
import android.content.Intent;

import com.coloros.mcssdk.model.BaseMessage;

/**
 * Turns a push intent of one message type into a message; other types give null.
 */
public interface MessageHandler {
    BaseMessage handleIntent(Context context, int type, Intent intent);
}
