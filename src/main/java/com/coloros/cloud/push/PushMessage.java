/*
 * Fallback push payload, used when the content does not parse as a CloudMessage. Its fields map to
 * one-letter JSON keys. CloudPushService shows the title and text in a notification and passes the
 * jump params and activity type as intent extras.
 */
package com.coloros.cloud.push;

import com.google.gson.annotations.SerializedName;

/**
 * @Description 云服务主动推送的消息体
 */
public class PushMessage {
    @SerializedName("a")
    private String title;
    @SerializedName("b")
    private String text;
    @SerializedName("d")
    private String jumpParams;
    @SerializedName("c")
    private int pushActivityType;

    public String getText() {
        return text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getPushActivityType() {
        return pushActivityType;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getJumpParams() {
        return jumpParams;
    }

    public void setPushActivityType(int type) {
        pushActivityType = type;
    }
}
