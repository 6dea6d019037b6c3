/*
 * Background job that runs the proxy's blocking bind, takes the bundle returned by
 * updateSendBundleAsync(null), adds need_delete_data to it, and sends it as message code 10 with
 * flag 0.
 */
package com.coloros.cloud.agent;

import android.os.Bundle;

class BindAndDeleteTask implements Runnable {
    final SyncAgentProxy proxy;
    final boolean needDeleteData;

    BindAndDeleteTask(SyncAgentProxy syncAgentProxy, boolean needDeleteData) {
        proxy = syncAgentProxy;
        this.needDeleteData = needDeleteData;
    }

    public void run() {
        proxy.bindSyncServiceBlock();
        Bundle bundle = proxy.updateSendBundleAsync(null);
        bundle.putBoolean("need_delete_data", needDeleteData);
        proxy.sendMessage(10, bundle, 0);

    }
}
