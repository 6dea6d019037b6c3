package com.coloros.mcssdk.model;

/**
 * Payload of a transmitted push message; its type is fixed at 4103.
 */
public class TransmitMessage extends BaseMessage {
    private String appId;
    private String content;
    private String globalId;

    public void setAppId(String str) {
        this.appId = str;
    }

    @Override
    public int getMessageType() {
        return 4103;
    }

    public void setContent(String str) {
        this.content = str;
    }

    public String getContent() {
        return this.content;
    }

    public void setGlobalId(String str) {
        this.globalId = str;
    }

    public String getGlobalId() {
        return this.globalId;
    }

    @Override
    public String toString() {
        return "messageID:" + this.messageId + ",taskID:" + this.taskId + ",globalID:" + this.globalId + ",appPackage:" + this.appPackage + ",appID:" + this.appId;
    }
}
