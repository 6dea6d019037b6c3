/*
 * Runnable calling the proxy's sendMessage with code 22, the proxy's requestBundle as read at run
 * time, and 1.
 */
package com.coloros.cloud.ocr;

class DictionaryUpdateStep22 implements Runnable {

    final DictionaryUpdateAgentProxy proxy;

    DictionaryUpdateStep22(DictionaryUpdateAgentProxy caller) {
        this.proxy = caller;
    }

    @Override
    public void run() {
        this.proxy.sendMessage(22, this.proxy.requestBundle, 1);
    }
}
