/*
 * Runnable that sends message code 17 through the proxy with its shared send bundle and flag 1.
 */
package com.coloros.cloud.agent;

class SyncMessage17Task implements Runnable {
    final SyncAgentProxy proxy;

    SyncMessage17Task(SyncAgentProxy syncAgentProxy) {
        proxy = syncAgentProxy;
    }

    public void run() {
        proxy.sendMessage(17, proxy.mSendBundle, 1);
    }
}
