/*
 * Runnable that sends message code 12 through the proxy with its shared send bundle and flag 1.
 */
package com.coloros.cloud.agent;

class SyncMessage12Task implements Runnable {
    final SyncAgentProxy proxy;

    SyncMessage12Task(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        proxy.sendMessage(12, proxy.mSendBundle, 1);
    }
}
