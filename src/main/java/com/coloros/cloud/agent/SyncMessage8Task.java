/*
 * Runnable that sends message code 8 through the proxy with its shared send bundle and flag 1.
 */
package com.coloros.cloud.agent;

class SyncMessage8Task implements Runnable {
    final SyncAgentProxy proxy;

    SyncMessage8Task(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        proxy.sendMessage(8, proxy.mSendBundle, 1);
    }
}
