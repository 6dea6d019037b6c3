package com.coloros.mcssdk.model;

/**
 * One alias, tag or account of a command answer: its id and its name.
 */
public class SubscribeResult {
    private String subscribeId;
    private String content;

    public SubscribeResult(String subscribeId, String content) {
        this.subscribeId = subscribeId;
        this.content = content;
    }

    public String getSubscribeId() {
        return this.subscribeId;
    }

    public String getContent() {
        return this.content;
    }

    @Override
    public String toString() {
        return "SubscribeResult{mSubscribeId='" + this.subscribeId + "', mContent='" + this.content + "'}";
    }
}
