/*
 * Message 19 sender that performRecovery passes to waitForReturn to get server and client
 * versions.
 */
package com.coloros.cloud.ocr;

class OcrRecoveryStep19 implements Runnable {

    final OcrAgentProxy proxy;

    OcrRecoveryStep19(OcrAgentProxy caller) {
        this.proxy = caller;
    }

    @Override
    public void run() {
        this.proxy.sendMessage(19, this.proxy.requestBundle, 1);
    }
}
