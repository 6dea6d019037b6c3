/*
 * Runnable that sends message code 18 through the proxy with its shared send bundle and flag 1.
 */
package com.coloros.cloud.agent;

class SyncMessage18Task implements Runnable {
    final SyncAgentProxy proxy;

    SyncMessage18Task(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        proxy.sendMessage(18, proxy.mSendBundle, 1);
    }
}
