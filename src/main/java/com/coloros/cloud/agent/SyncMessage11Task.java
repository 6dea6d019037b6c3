/*
 * Runnable that sends message code 11 through the proxy with its shared send bundle and flag 1.
 */
package com.coloros.cloud.agent;

class SyncMessage11Task implements Runnable {
    final SyncAgentProxy proxy;

    SyncMessage11Task(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        proxy.sendMessage(11, proxy.mSendBundle, 1);
    }
}
