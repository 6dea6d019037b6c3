/*
 * Runnable that sends message code 14 through the proxy with its shared send bundle and flag 1.
 */
package com.coloros.cloud.agent;

class SyncMessage14Task implements Runnable {
    final SyncAgentProxy proxy;

    SyncMessage14Task(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        proxy.sendMessage(14, proxy.mSendBundle, 1);
    }
}
