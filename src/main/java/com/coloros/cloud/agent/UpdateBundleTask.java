/*
 * Runnable that takes the bundle returned by the proxy's updateSendBundleAsync(null) and sends it
 * as message code 25 with flag 0.
 */
package com.coloros.cloud.agent;

import android.os.Bundle;

class UpdateBundleTask implements Runnable {
    final SyncAgentProxy proxy;

    UpdateBundleTask(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        Bundle bundle = proxy.updateSendBundleAsync(null);
        proxy.sendMessage(25, bundle, 0);
    }
}
