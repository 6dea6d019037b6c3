/*
 * Message 21 sender used by onOcrRecoveryEnd to report the run's result code to the agent.
 */
package com.coloros.cloud.ocr;

class OcrRecoveryStep21 implements Runnable {

    final OcrAgentProxy proxy;

    OcrRecoveryStep21(OcrAgentProxy caller) {
        this.proxy = caller;
    }

    @Override
    public void run() {
        this.proxy.sendMessage(21, this.proxy.requestBundle, 1);
    }
}
