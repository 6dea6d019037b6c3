/*
 * Runnable that sends message code 3 through the proxy with its shared send bundle and flag 1.
 */
package com.coloros.cloud.agent;

class SyncMessage3Task implements Runnable {
    final SyncAgentProxy proxy;

    SyncMessage3Task(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        proxy.sendMessage(3, proxy.mSendBundle, 1);
    }
}
