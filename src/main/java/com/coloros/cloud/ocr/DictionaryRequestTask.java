/*
 * Runnable that starts the manager's dictionary update with a fresh AgentResult, reading
 * dictionaryAgent at the moment it runs.
 */
package com.coloros.cloud.ocr;

class DictionaryRequestTask implements Runnable {
    final OcrManager manager;

    DictionaryRequestTask(OcrManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        AgentResult agentResult = new AgentResult();
        this.manager.dictionaryAgent.performUpdateDictData(agentResult);
    }

}
