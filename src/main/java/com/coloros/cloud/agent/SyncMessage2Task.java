/*
 * Runnable that sends message code 2 through the proxy with its shared send bundle and flag 1.
 */
package com.coloros.cloud.agent;

class SyncMessage2Task implements Runnable {
    final SyncAgentProxy proxy;

    SyncMessage2Task(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        proxy.sendMessage(2, proxy.mSendBundle, 1);
    }
}
