package com.coloros.mcssdk.model;

/**
 * A notification message of the push service; its type is fixed at 4098.
 */
public class AppMessage extends BaseMessage {
    @Override
    public int getMessageType() {
        return 4098;
    }

    @Override
    public String toString() {
        return "messageID:" + this.messageId + ",taskID:" + this.taskId + ",appPackage:" + this.appPackage;
    }
}
