/*
 * Background job that runs the proxy's blocking bind, then sends the bundle returned by
 * updateSendBundleAsync(null) as message code 9 with flag 0.
 */
package com.coloros.cloud.agent;

import android.os.Bundle;

class BindAndSyncTask implements Runnable {
    final SyncAgentProxy proxy;

    BindAndSyncTask(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        proxy.bindSyncServiceBlock();
        Bundle bundle = proxy.updateSendBundleAsync(null);
        proxy.sendMessage(9, bundle, 0);
    }
}
