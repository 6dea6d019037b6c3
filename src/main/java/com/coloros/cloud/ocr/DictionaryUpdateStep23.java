/*
 * Runnable calling the proxy's sendMessage with code 23, the proxy's requestBundle as read at run
 * time, and 1.
 */
package com.coloros.cloud.ocr;

class DictionaryUpdateStep23 implements Runnable {

    final DictionaryUpdateAgentProxy proxy;

    DictionaryUpdateStep23(DictionaryUpdateAgentProxy caller) {
        this.proxy = caller;
    }

    @Override
    public void run() {
        this.proxy.sendMessage(23, this.proxy.requestBundle, 1);
    }
}
