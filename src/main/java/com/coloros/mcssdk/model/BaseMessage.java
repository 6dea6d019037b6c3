package com.coloros.mcssdk.model;

/**
 * Common fields of a message that the push service hands to this app; each kind of message has
 * its own type number.
 */
public abstract class BaseMessage {
    protected int messageId;
    protected String taskId;
    protected String appPackage;

    public abstract int getMessageType();

    public int getMessageId() {
        return this.messageId;
    }

    public void setMessageId(int i) {
        this.messageId = i;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getAppPackage() {
        return this.appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }
}
