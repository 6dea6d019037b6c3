package com.coloros.mcssdk.callback;

import android.content.Context;

import com.coloros.mcssdk.model.AppMessage;
import com.coloros.mcssdk.model.CommandMessage;
import com.coloros.mcssdk.model.TransmitMessage;

/**
 * Receives each decoded push message by kind; PushService implements it and apps override it.
 */
public interface MessageCallback {
    void processMessage(Context context, CommandMessage message);

    void processMessage(Context context, AppMessage message);

    void processMessage(Context context, TransmitMessage message);
}
