/*
 * Gallery reply bean that layers a nested Data object over ResponseBean. When data is present,
 * anchor time, error code and message, failed ids, server time and success all come from it;
 * otherwise they come from the parent, except server time, which falls back to 0. Gson fills Data
 * from the keys last, userId, newItem, errMsg, errCode and failIds, and serverTime has its own
 * setter for recording the server's timestamp.
 */
package com.coloros.cloud.protocol;

import com.google.gson.annotations.SerializedName;

public class GalleryResponseBean extends ResponseBean {
    private Data data;

    @Override
    public long getAnchorTime() {
        return data != null ? data.getAnchorTime() : super.getAnchorTime();
    }

    public Data getData() {
        return data;
    }

    @Override
    public int getErrCode() {
        return data != null ? data.getErrCode() : super.getErrCode();
    }

    @Override
    public String getErrMsg() {
        return data != null ? data.getErrMsg() : super.getErrMsg();
    }

    @Override
    public String[] getFailIds() {
        return data != null ? data.getFailIds() : super.getFailIds();
    }

    @Override
    public long getServerTime() {
        return data != null ? data.getServerTime() : 0;
    }

    @Override
    public boolean isSuccess() {
        // With data present, success means its errCode is 0, so a Data whose JSON lacks errCode
        // also counts as success, because the int defaults to 0.
        return data != null ? (data.getErrCode() == 0) : super.isSuccess();
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        /**
         * 时光轴倒序跨页锚点模式
         */
        @SerializedName("last")
        private long last;
        @SerializedName("userId")
        private String userId;
        @SerializedName("newItem")
        private int newItem;
        @SerializedName("errMsg")
        private String errMsg;
        /**
         * 错误code
         */
        @SerializedName("errCode")
        private int errCode;
        @SerializedName("failIds")
        private String failIds;
        /**
         * 记录下server端返回的时间戳
         */
        private long serverTime;

        public long getAnchorTime() {
            return last;
        }

        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String[] getFailIds() {
            // A comma-separated string becomes an array, e.g. "a,b" gives [a, b]; null stays null,
            // while an empty string gives one empty element.
            return failIds != null ? failIds.split(",") : null;
        }

        public long getServerTime() {
            return serverTime;
        }

        public String getUserId() {
            return userId;
        }

        public void setAnchorTime(long last) {
            this.last = last;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setFailIds(String failIds) {
            this.failIds = failIds;
        }

        public void setNewItem(int newItem) {
            this.newItem = newItem;
        }

        public void setServerTime(long serverTime) {
            this.serverTime = serverTime;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
