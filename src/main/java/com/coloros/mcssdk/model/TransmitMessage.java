/*
 * Holds a message of type 4103 as filled by PushTransmitHandler: app ID, content and global ID, on
 * top of the ID, task and package fields inherited from BaseMessage.
 */
package com.coloros.mcssdk.model;

public class TransmitMessage extends BaseMessage {
    private String appId;
    private String content;
    private String globalId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public int getMessageType() {
        // Matches the only type code PushTransmitHandler accepts.
        return 4103;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public String getGlobalId() {
        return this.globalId;
    }

    @Override
    public String toString() {
        // The content field is left out of this string.
        return "messageID:" + this.messageId + ",taskID:" + this.taskId + ",globalID:" + this.globalId + ",appPackage:" + this.appPackage + ",appID:" + this.appId;
    }
}
