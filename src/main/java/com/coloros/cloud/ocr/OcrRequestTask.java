/*
 * Runnable that starts OCR recovery on the manager's agent with a fresh AgentResult, reading
 * ocrAgent when run.
 */
package com.coloros.cloud.ocr;

class OcrRequestTask implements Runnable {
    final OcrManager manager;

    OcrRequestTask(OcrManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        AgentResult agentResult = new AgentResult();
        this.manager.ocrAgent.performRecovery(agentResult);
    }

}
