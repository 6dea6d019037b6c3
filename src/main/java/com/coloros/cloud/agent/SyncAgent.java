/*
 * Contract each sync module implements: a module name, create and destroy hooks, an auto-sync
 * toggle, a sync run that receives a SyncResult and a queue of SyncCallbacks, file syncing and
 * handling of push messages.
 */
package com.coloros.cloud.agent;

import android.os.Bundle;

import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.push.CloudMessage;
import com.coloros.cloud.scheduler.SyncCallback;

import java.util.concurrent.ConcurrentLinkedQueue;

public interface SyncAgent {
    String getModuleName();

    void onAutoSyncEnabled(boolean enabled);

    void onCreateAgent();

    void onDestroyAgent();

    void onPerformSync(Bundle bundle, SyncResult result, ConcurrentLinkedQueue<SyncCallback> list);

    void performSyncFiles();

    void processPushMessage(CloudMessage message);
}
