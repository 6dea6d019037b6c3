package com.coloros.mcssdk;

import android.content.Context;
import android.content.Intent;

import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.handler.CommandMessageHandler;
import com.coloros.mcssdk.handler.MessageHandler;
import com.coloros.mcssdk.handler.PushTransmitHandler;
import com.coloros.mcssdk.model.CommandMessage;
import com.coloros.mcssdk.processor.DefaultMessageProcessor;
import com.coloros.mcssdk.processor.MessageProcessor;
import com.coloros.mcssdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client of the push service (package com.coloros.mcs). Commands go to the service as intents;
 * its answers and messages come back to the app's PushService, which decodes them with the
 * handlers held here and hands them to the processors. The registration id the service gives is
 * kept in memory.
 */
public final class PushManager {
    public static final String MCS_PACKAGE = "com.coloros.mcs";
    public static final String ACTION_SDK_MESSAGE = "com.coloros.mcssdk.action.RECEIVE_SDK_MESSAGE";

    private static final PushManager INSTANCE = new PushManager();

    private final List<MessageHandler> handlers = new ArrayList<>();
    private final List<MessageProcessor> processors = new ArrayList<>();
    private volatile PushCallback pushCallback;
    private volatile String registerID;
    private Context context;

    private PushManager() {
        handlers.add(new CommandMessageHandler());
        handlers.add(new PushTransmitHandler());
        processors.add(new DefaultMessageProcessor());
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public List<MessageHandler> getMessageHandlers() {
        return Collections.unmodifiableList(handlers);
    }

    public List<MessageProcessor> getProcessors() {
        return Collections.unmodifiableList(processors);
    }

    public PushCallback getPushCallback() {
        return pushCallback;
    }

    public String getRegisterID() {
        return registerID;
    }

    public void setRegisterID(String id) {
        this.registerID = id;
    }

    /**
     * Asks the push service to register this app; the answer (command 12289) arrives at the
     * app's PushService and reaches the callback.
     */
    public void register(Context context, PushCallback callback) {
        if (context == null) {
            throw new IllegalArgumentException("context is null !");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.pushCallback = callback;
        startCommand(CommandMessage.COMMAND_REGISTER);
    }

    /**
     * Asks the push service to unregister this app and forgets the registration id.
     */
    public void unRegister() {
        this.registerID = null;
        startCommand(CommandMessage.COMMAND_UNREGISTER);
    }

    private void startCommand(int command) {
        if (context == null) {
            LogUtil.error("please call the register first!");
            return;
        }
        try {
            Intent intent = new Intent(ACTION_SDK_MESSAGE);
            intent.setPackage(MCS_PACKAGE);
            intent.putExtra("type", command);
            intent.putExtra("appPackage", context.getPackageName());
            context.startService(intent);
        } catch (Exception e) {
            LogUtil.error("startMcsService--Exception" + e.getMessage());
        }
    }
}
