/*
 * Gson model for a notice reply, a CommonResponse carrying one NoticeData. Each field is bound to
 * its JSON key by @SerializedName, so renaming a Java field keeps parsing intact, while changing
 * an annotation value changes which key is read. notification and pushId are ints and the other
 * fields are strings, so the JSON values must fit those types.
 */
package com.coloros.cloud.api;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.annotations.SerializedName;

/**
 * 公告模块响应结果
 */
public class NoticeResponse extends CommonResponse<NoticeResponse.NoticeData> {
    /**
     * 公告数据
     */
    public static class NoticeData {
        /**
         * title
         */
        @SerializedName("title")
        public String title;
        /**
         * content
         */
        @SerializedName("content")
        public String content;
        /**
         * JumpURL
         */
        @SerializedName("urlScheme")
        public String urlScheme;
        /**
         * endtime
         */
        @SerializedName("endTime")
        public String endTime;
        /**
         * importantNotice
         */
        @SerializedName("importantNotice")
        public String importantNotice;
        /**
         * notification
         */
        @SerializedName("notification")
        public int notification;
        /**
         * id of the push; the notification is shown under it
         */
        @SerializedName("pushId")
        public int pushId;
        /**
         * "1" for an invitation, shown with high priority
         */
        @SerializedName("priority")
        public String priority;

        /**
         * Serializes the data back to JSON with CloudUtils.toJson, so logging it shows every field
         * under its JSON key.
         */
        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
