/*
 * Runnable that sends message code 15 through the proxy with its shared send bundle and flag 1.
 */
package com.coloros.cloud.agent;

class SyncMessage15Task implements Runnable {
    final SyncAgentProxy proxy;

    SyncMessage15Task(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        proxy.sendMessage(15, proxy.mSendBundle, 1);
    }
}
