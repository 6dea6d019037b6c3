/*
 * Picks the recovery data type for the contact module and stores it in the proxy's shared send
 * bundle, then sends message code 6 with flag 1. Other modules send the bundle unchanged.
 */
package com.coloros.cloud.agent;

import android.os.Bundle;

import com.coloros.cloud.anchor.Anchor;
import com.coloros.cloud.util.LogUtil2;

class RecoveryTypeTask implements Runnable {
    final SyncAgentProxy proxy;
    final int requestSource;

    RecoveryTypeTask(SyncAgentProxy syncAgentProxy, int requestSource) {
        proxy = syncAgentProxy;
        this.requestSource = requestSource;
    }

    public void run() {
        if ("contact".equals(proxy.getModuleName())) {
            // Source 131072 always gives TYPE_REMOTE, with no anchor lookup.
            if (requestSource == 131072) {
                proxy.mSendBundle.putString("recovery_process_data_type", "TYPE_REMOTE");
            } else {
                Anchor anchor = null;
                // Only source 65536 reads the last contact anchor; any other source passes a null
                // anchor to getRecoverySyncType.
                if (requestSource == 65536) {
                    anchor = proxy.mAnchorDBHelper.getLast("contact", 1);
                }
                String syncWay;
                String mergeType;
                Bundle bundleTemp = new Bundle();
                syncWay = proxy.getRecoverySyncType(anchor, bundleTemp);
                // Example: restore_full gives TYPE_MERGE, while restore_incr or any other answer
                // gives TYPE_DEFAULT.
                if ("restore_incr".equals(syncWay)) {
                    mergeType = "TYPE_DEFAULT";
                } else if ("restore_full".equals(syncWay)) {
                    mergeType = "TYPE_MERGE";
                } else {
                    mergeType = "TYPE_DEFAULT";
                }
                proxy.mSendBundle.putString("recovery_process_data_type", mergeType);
                LogUtil2.info("SyncAgentProxy", "REQUEST_SOURCE_AUTO mergeType = " + mergeType);
            }
        }
        SyncAgentProxy syncAgentProxy = proxy;
        syncAgentProxy.sendMessage(6, proxy.mSendBundle, 1);
    }
}
