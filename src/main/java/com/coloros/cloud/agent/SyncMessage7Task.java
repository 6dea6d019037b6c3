/*
 * Runnable that sends message code 7 through the proxy with its shared send bundle and flag 1.
 */
package com.coloros.cloud.agent;

class SyncMessage7Task implements Runnable {
    final SyncAgentProxy proxy;

    SyncMessage7Task(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        proxy.sendMessage(7, proxy.mSendBundle, 1);
    }
}
