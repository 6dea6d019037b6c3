/*
 * Runnable that sends message code 13 through the proxy with its shared send bundle and flag 1.
 */
package com.coloros.cloud.agent;

class SyncMessage13Task implements Runnable {
    final SyncAgentProxy proxy;

    SyncMessage13Task(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        proxy.sendMessage(13, proxy.mSendBundle, 1);
    }
}
