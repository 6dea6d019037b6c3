/*
 * Runnable that sends message code 26 through the proxy with its shared send bundle and flag 1.
 */
package com.coloros.cloud.agent;

class SyncMessage26Task implements Runnable {
    final SyncAgentProxy proxy;

    SyncMessage26Task(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        proxy.sendMessage(26, proxy.mSendBundle, 1);
    }
}
