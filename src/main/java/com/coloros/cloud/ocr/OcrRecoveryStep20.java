/*
 * Message 20 sender used by processRecoveryDataFromServer to hand the merged file's Uri and MD5
 * over.
 */
package com.coloros.cloud.ocr;

class OcrRecoveryStep20 implements Runnable {

    final OcrAgentProxy proxy;

    OcrRecoveryStep20(OcrAgentProxy caller) {
        this.proxy = caller;
    }

    @Override
    public void run() {
        this.proxy.sendMessage(20, this.proxy.requestBundle, 1);
    }
}
