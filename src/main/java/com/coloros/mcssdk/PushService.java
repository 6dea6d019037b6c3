/*
 * Receives push intents, turns them into messages through the registered handlers and runs each
 * one through the registered processors. onStartCommand decodes the "type" extra, asks every
 * MessageHandler from PushManager to build a message from the intent, then hands each resulting
 * message to each processor with this service as the MessageCallback. As that callback, the
 * CommandMessage overload maps command codes to PushCallback methods, parsing the content into
 * subscribe-result lists or integers first; notification and transmit messages are ignored. onBind
 * returns null, so the service is reached only through start intents.
 */
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.cloud.util.CloudUtils3;
import com.coloros.mcssdk.callback.MessageCallback;
import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.handler.MessageHandler;
import com.coloros.mcssdk.model.AppMessage;
import com.coloros.mcssdk.model.BaseMessage;
import com.coloros.mcssdk.model.CommandMessage;
import com.coloros.mcssdk.model.TransmitMessage;
import com.coloros.mcssdk.processor.MessageProcessor;
import com.coloros.mcssdk.util.LogUtil;
import com.coloros.mcssdk.util.MessageDecoder;

import java.util.ArrayList;
import java.util.List;

public class PushService extends Service implements MessageCallback {
    @Override
    public void processMessage(Context context, CommandMessage message) {
        // Without a push callback every message is dropped, including those that would update
        // the registration id.
        PushCallback callback = PushManager.getInstance().getPushCallback();
        if (callback == null) {
            return;
        }
        // Command codes without a case here fall through the switch and are ignored.
        switch (message.getCommand()) {
            case 12289:
                // The content becomes the registration id only when the response code is 0, and
                // this happens before the callback runs.
                if (message.getResponseCode() == 0) {
                    PushManager.getInstance().setRegisterID(message.getContent());
                }
                callback.onRegister(message.getResponseCode(), message.getContent());
                return;
            case 12290:
                callback.onUnRegister(message.getResponseCode());
                return;
            case 12292:
                callback.onGetAliases(message.getResponseCode(), CommandMessage.parseToSubscribeResultList(message.getContent(), "alias", "aliasId", "aliasName"));
                return;
            case 12293:
                callback.onSetAliases(message.getResponseCode(), CommandMessage.parseToSubscribeResultList(message.getContent(), "alias", "aliasId", "aliasName"));
                return;
            case 12294:
                callback.onUnsetAliases(message.getResponseCode(), CommandMessage.parseToSubscribeResultList(message.getContent(), "alias", "aliasId", "aliasName"));
                return;
            // Alias codes parse the content with alias keys and tag codes with tag keys; the account codes
            // below still read the "tags" list key.
            case 12295:
                callback.onGetTags(message.getResponseCode(), CommandMessage.parseToSubscribeResultList(message.getContent(), "tags", "tagId", "tagName"));
                return;
            case 12296:
                callback.onSetTags(message.getResponseCode(), CommandMessage.parseToSubscribeResultList(message.getContent(), "tags", "tagId", "tagName"));
                return;
            case 12297:
                callback.onUnsetTags(message.getResponseCode(), CommandMessage.parseToSubscribeResultList(message.getContent(), "tags", "tagId", "tagName"));
                return;
            case 12298:
                // The push-time result goes to the callback as the raw content string.
                callback.onSetPushTime(message.getResponseCode(), message.getContent());
                return;
            case 12301:
                callback.onGetUserAccounts(message.getResponseCode(), CommandMessage.parseToSubscribeResultList(message.getContent(), "tags", "accountId", "accountName"));
                return;
            case 12302:
                callback.onSetUserAccounts(message.getResponseCode(), CommandMessage.parseToSubscribeResultList(message.getContent(), "tags", "accountId", "accountName"));
                return;
            case 12303:
                callback.onUnsetUserAccounts(message.getResponseCode(), CommandMessage.parseToSubscribeResultList(message.getContent(), "tags", "accountId", "accountName"));
                return;
            case 12306:
                // The status arrives as text and is converted to an int before reaching the
                // callback.
                callback.onGetPushStatus(message.getResponseCode(), CloudUtils3.parseIntSafely(message.getContent()));
                return;
            case 12309:
                callback.onGetNotificationStatus(message.getResponseCode(), CloudUtils3.parseIntSafely(message.getContent()));
                return;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // No binder is offered, so clients bound to this service get no interface.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    /**
     * Notification messages are accepted and dropped.
     */
    @Override
    public void processMessage(Context context, AppMessage notification) {
    }
    
    /**
     * Transmit messages are accepted and dropped.
     */
    @Override
    public void processMessage(Context context, TransmitMessage message) {
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Context context = getApplicationContext();
        List<BaseMessage> msgs = null;
        // A null intent, as on a restart with no pending intent, produces no messages.
        if (intent == null) {
            msgs = null;
        } else {
            // 4096 is the type used when the extra is missing or cannot be decoded and parsed.
            int type = 4096;
            try {
                // A null extra or non-numeric decoded text throws here, and type keeps the 4096
                // fallback.
                type = Integer.parseInt(MessageDecoder.decode(intent.getStringExtra("type")));
            } catch (Exception e) {
                LogUtil.error("MessageParser--getMessageByIntent--Exception:" + e.getMessage());
            }
            LogUtil.debug("MessageParser--getMessageByIntent--type:" + type);
            List<BaseMessage> msgList = new ArrayList<>();
            // Every handler sees the same intent and type, so one intent can yield several
            // messages, one for each handler that returns non-null.
            for (MessageHandler m : PushManager.getInstance().getMessageHandlers()) {
                if (m != null) {
                    BaseMessage msg = m.handleIntent(context, type, intent);
                    if (msg != null) {
                        msgList.add(msg);
                    }
                }
            }
            msgs = msgList;
        }
        List<BaseMessage> cList = msgs;
        List<MessageProcessor> processorList = PushManager.getInstance().getProcessors();
        // Nothing is processed when there are no messages or no processors.
        if (!(cList == null || cList.size() == 0 || processorList == null || processorList.size() == 0)) {
            for (BaseMessage message : cList) {
                if (message != null) {
                    // Each message goes to every processor in list order; a processor that throws
                    // is logged and the remaining processors still run.
                    for (MessageProcessor processor : processorList) {
                        if (processor != null) {
                            try {
                                // This service is passed as the MessageCallback, so its
                                // processMessage overloads above are the ones available to the
                                // processors.
                                processor.process(getApplicationContext(), message, this);
                            } catch (Exception e) {
                                LogUtil.error("process Exception:" + e.getMessage());
                            }
                        }
                    }
                }
            }
        }
        // The start mode comes from the superclass default.
        return super.onStartCommand(intent, flags, startId);
    }
}
