/*
 * Runnable that sends message code 5 through the proxy with its shared send bundle and flag 1.
 */
package com.coloros.cloud.agent;

class SyncMessage5Task implements Runnable {
    final SyncAgentProxy proxy;

    SyncMessage5Task(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        proxy.sendMessage(5, proxy.mSendBundle, 1);
    }
}
