package com.coloros.cloud.agent;

/**
 * Sends message 1 with the pending bundle of the proxy.
 */
class SyncInitMessageRunnable implements Runnable {
    final SyncAgentProxy proxy;

    SyncInitMessageRunnable(SyncAgentProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        // mSendBundle is read when the task runs, so whatever bundle is pending then is sent.
        proxy.sendMessage(1, proxy.mSendBundle, 1);
    }
}
