/*
 * Runnable calling the proxy's sendMessage with code 24, the proxy's requestBundle as read at run
 * time, and 1.
 */
package com.coloros.cloud.ocr;

class DictionaryUpdateStep24 implements Runnable {

    final DictionaryUpdateAgentProxy proxy;

    DictionaryUpdateStep24(DictionaryUpdateAgentProxy caller) {
        this.proxy = caller;
    }

    @Override
    public void run() {
        this.proxy.sendMessage(24, this.proxy.requestBundle, 1);
    }
}
