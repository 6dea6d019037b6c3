package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.cloud.push.OPushManager;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.mcssdk.handler.MessageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Started-only service (onBind returns null) that turns incoming intents into messages and hands
 * each one to every processor.
 */
public class PushService extends Service implements com.coloros.mcssdk.d.a_2 {
    @Override
    public void a(Context context, com.coloros.mcssdk.e.b_2 message) {
        // Without a callback from c_2.a.d() every message is dropped, including those that would
        // update c_2.a.
        if (c_2.a.d() == null) {
            return;
        }
        // Codes not listed below are ignored.
        switch (message.e()) {
            case 12289:
                // f() reaches c_2.a.a only when g() is 0, and this happens before the callback
                // runs.
                if (message.g() == 0) {
                    c_2.a.a(message.f());
                }
                ((OPushManager.McsCallback) c_2.a.d()).a(message.g(), message.f());
                return;
            case 12290:
                ((OPushManager.McsCallback) c_2.a.d()).a(message.g());
                return;
            case 12292:
                ((OPushManager.McsCallback) c_2.a.d()).d(message.g(), com.coloros.mcssdk.e.b_2.a(message.f(), "alias", "aliasId", "aliasName"));
                return;
            case 12293:
                ((OPushManager.McsCallback) c_2.a.d()).a(message.g(), com.coloros.mcssdk.e.b_2.a(message.f(), "alias", "aliasId", "aliasName"));
                return;
            case 12294:
                ((OPushManager.McsCallback) c_2.a.d()).g(message.g(), com.coloros.mcssdk.e.b_2.a(message.f(), "alias", "aliasId", "aliasName"));
                return;
            // Alias codes parse f() with alias keys and tag codes with tag keys; the account codes
            // below still read the "tags" list key.
            case 12295:
                ((OPushManager.McsCallback) c_2.a.d()).e(message.g(), com.coloros.mcssdk.e.b_2.a(message.f(), "tags", "tagId", "tagName"));
                return;
            case 12296:
                ((OPushManager.McsCallback) c_2.a.d()).b(message.g(), com.coloros.mcssdk.e.b_2.a(message.f(), "tags", "tagId", "tagName"));
                return;
            case 12297:
                ((OPushManager.McsCallback) c_2.a.d()).h(message.g(), com.coloros.mcssdk.e.b_2.a(message.f(), "tags", "tagId", "tagName"));
                return;
            case 12298:
                ((OPushManager.McsCallback) c_2.a.d()).b(message.g(), message.f());
                return;
            case 12301:
                ((OPushManager.McsCallback) c_2.a.d()).f(message.g(), com.coloros.mcssdk.e.b_2.a(message.f(), "tags", "accountId", "accountName"));
                return;
            case 12302:
                ((OPushManager.McsCallback) c_2.a.d()).c(message.g(), com.coloros.mcssdk.e.b_2.a(message.f(), "tags", "accountId", "accountName"));
                return;
            case 12303:
                ((OPushManager.McsCallback) c_2.a.d()).i(message.g(), com.coloros.mcssdk.e.b_2.a(message.f(), "tags", "accountId", "accountName"));
                return;
            case 12306:
                ((OPushManager.McsCallback) c_2.a.d()).b(message.g(), CloudUtils3.parseIntSafely(message.f()));
                return;
            case 12309:
                ((OPushManager.McsCallback) c_2.a.d()).a(message.g(), CloudUtils3.parseIntSafely(message.f()));
                return;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void a(Context context, com.coloros.mcssdk.e.a_2 notification) {
    }
    
    @Override
    public void a(Context context, com.coloros.mcssdk.e.d message) {
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Context context = getApplicationContext();
        List msgs = null;
        // A null intent yields no messages, so nothing is processed.
        if (intent == null) {
            msgs = null;
        } else {
            // 4096 is used when the "type" extra is missing, fails to decode or is not an integer.
            int type = 4096;
            try {
                type = Integer.parseInt(com.coloros.mcssdk.c.a_2.a(intent.getStringExtra("type")));
            } catch (Exception e) {
                com.coloros.mcssdk.c.b_2.b("MessageParser--getMessageByIntent--Exception:" + e.getMessage());
            }
            com.coloros.mcssdk.c.b_2.a("MessageParser--getMessageByIntent--type:" + type);
            List msgList = new ArrayList();
            // Null handlers and handlers returning null are skipped; one intent may yield several
            // messages.
            for (MessageHandler m : a_2.a().b()) {
                if (m != null) {
                    com.coloros.mcssdk.e.c_2 msg = m.handleIntent(context, type, intent);
                    if (msg != null) {
                        msgList.add(msg);
                    }
                }
            }
            msgs = msgList;
        }
        List<com.coloros.mcssdk.e.c_2> cList = msgs;
        List<com.coloros.mcssdk.b.c_2> processorList = c_2.a.c();
        if (!(cList == null || cList.size() == 0 || processorList == null || processorList.size() == 0)) {
            for (com.coloros.mcssdk.e.c_2 msg2 : cList) {
                if (msg2 != null) {
                    for (com.coloros.mcssdk.b.c_2 processor : processorList) {
                        if (processor != null) {
                            // A failing processor is logged and stops neither the other processors
                            // nor later messages.
                            try {
                                processor.a(getApplicationContext(), msg2, this);
                            } catch (Exception e2) {
                                com.coloros.mcssdk.c.b_2.b("process Exception:" + e2.getMessage());
                            }
                        }
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
