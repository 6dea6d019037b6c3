package com.coloros.cloud.agent;

/**
 * Sends message 4 with the pending bundle of the proxy.
 */
class SyncFinishMessageRunnable implements Runnable {
    final SyncAgentProxy proxy;

    SyncFinishMessageRunnable(SyncAgentProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        // mSendBundle is read when the task runs, so whatever bundle is pending then is sent.
        proxy.sendMessage(4, proxy.mSendBundle, 1);
    }
}
