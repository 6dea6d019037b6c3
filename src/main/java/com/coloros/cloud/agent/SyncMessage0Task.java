/*
 * Runnable that sends message code 0 through the proxy with its shared send bundle and flag 1.
 */
package com.coloros.cloud.agent;

class SyncMessage0Task implements Runnable {
    final SyncAgentProxy proxy;

    SyncMessage0Task(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        proxy.sendMessage(0, proxy.mSendBundle, 1);
    }
}
