package pushapp;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the device's push service app (package com.coloros.mcs), which is not rebuilt
 * here. It takes the commands the app's push client sends (action
 * com.coloros.mcssdk.action.RECEIVE_SDK_MESSAGE: 12289 register, 12290 unregister, 12291 receipt
 * of a message) through PushAppService, and answers as the push app does: it starts the app's push
 * service (action com.coloros.mcssdk.action.RECEIVE_MCS_MESSAGE) with each field Base64-encoded.
 * Register answers a new registration id; a test's own call delivers a pass-through message
 * (sendTransmitMessage). The installer that registers it with the host (Robolectric) lives with
 * the tests.
 */
public final class PushAppStandIn {
    public static final String PACKAGE = "com.coloros.mcs";
    public static final String ACTION_SDK_MESSAGE = "com.coloros.mcssdk.action.RECEIVE_SDK_MESSAGE";
    public static final String ACTION_MCS_MESSAGE = "com.coloros.mcssdk.action.RECEIVE_MCS_MESSAGE";
    private static final int TYPE_COMMAND = 4105;
    private static final int TYPE_TRANSMIT = 4103;

    private static final Object LOCK = new Object();
    private static final List<String> receipts = new ArrayList<>();
    private static String registrationId;
    private static int nextMessageId = 1;

    private PushAppStandIn() {
    }

    /**
     * Handles one command intent of the app's push client.
     */
    public static void onSdkIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        int type = intent.getIntExtra("type", 0);
        String appPackage = intent.getStringExtra("appPackage");
        if (appPackage == null) {
            appPackage = context.getPackageName();
        }
        switch (type) {
            case 12289: {
                String id;
                synchronized (LOCK) {
                    if (registrationId == null) {
                        registrationId = UUID.randomUUID().toString().replace("-", "");
                    }
                    id = registrationId;
                }
                answerCommand(context, appPackage, 12289, 0, id);
                break;
            }
            case 12290:
                synchronized (LOCK) {
                    registrationId = null;
                }
                answerCommand(context, appPackage, 12290, 0, "");
                break;
            case 12291:
                synchronized (LOCK) {
                    receipts.add(intent.getStringExtra("messageID"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delivers a pass-through message (for the app: a JSON cloud message) to the app's push
     * service, as the push app does when the server pushes; returns its message id.
     */
    public static int sendTransmitMessage(Context context, String content) {
        int id;
        synchronized (LOCK) {
            id = nextMessageId++;
        }
        Intent intent = target(context, context.getPackageName());
        intent.putExtra("type", encode(String.valueOf(TYPE_TRANSMIT)));
        intent.putExtra("messageID", encode(String.valueOf(id)));
        intent.putExtra("taskID", encode("task" + id));
        intent.putExtra("appPackage", encode(context.getPackageName()));
        intent.putExtra("content", encode(content));
        intent.putExtra("description", encode(""));
        intent.putExtra("appID", encode("standin"));
        intent.putExtra("globalID", encode("g" + id));
        context.startService(intent);
        return id;
    }

    /** The registration id currently given out, or null. */
    public static String getRegistrationId() {
        synchronized (LOCK) {
            return registrationId;
        }
    }

    /** Message ids whose receipt the app reported. */
    public static List<String> getReceipts() {
        synchronized (LOCK) {
            return new ArrayList<>(receipts);
        }
    }

    private static void answerCommand(Context context, String appPackage, int command, int code, String content) {
        Intent intent = target(context, appPackage);
        intent.putExtra("type", encode(String.valueOf(TYPE_COMMAND)));
        intent.putExtra("command", encode(String.valueOf(command)));
        intent.putExtra("code", encode(String.valueOf(code)));
        intent.putExtra("content", encode(content));
        intent.putExtra("appPackage", encode(appPackage));
        context.startService(intent);
    }

    private static Intent target(Context context, String appPackage) {
        Intent intent = new Intent(ACTION_MCS_MESSAGE);
        intent.setPackage(appPackage);
        return intent;
    }

    private static String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
