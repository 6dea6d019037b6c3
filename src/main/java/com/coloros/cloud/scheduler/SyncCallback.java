/*
 * Listener contract, registered through SchedulerManager with the policy manager, for coded events
 * with a Bundle, requests and request results.
 */
package com.coloros.cloud.scheduler;

import android.os.Bundle;

import com.coloros.cloud.policy.SyncRequest;
import com.coloros.cloud.policy.SyncResult;

public interface SyncCallback {
    void onSyncEvent(int code, Bundle bundle);

    void onSyncRequest(SyncRequest syncRequest);

    void onSyncResult(SyncRequest syncRequest, SyncResult syncResult);
}
