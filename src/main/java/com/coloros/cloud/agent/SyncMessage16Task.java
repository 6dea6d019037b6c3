/*
 * Runnable that sends message code 16 through the proxy with its shared send bundle and flag 1.
 */
package com.coloros.cloud.agent;

class SyncMessage16Task implements Runnable {
    final SyncAgentProxy proxy;

    SyncMessage16Task(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        proxy.sendMessage(16, proxy.mSendBundle, 1);
    }
}
