/*
 * Covers directory creation. CreateDirRequest holds the parent id, a root flag derived from it and
 * the new name, and is serialized through BaseRequest. The response's data object reports success,
 * an int read from the errorMsg key, the new global id, the parent id, and the create and update
 * times. The data object has getters only, so its values come from parsing.
 */
package com.nearme.clouddisk.data.bean.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class CreateDirResp extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        @SerializedName("createTime")
        private long createTime;
        @SerializedName("success")
        private boolean success;
        @SerializedName("errorMsg")
        private int errorMsg;
        @SerializedName("globalId")
        private String globalId;
        @SerializedName("parentId")
        private String parentId;
        @SerializedName("updateTime")
        private long updateTime;

        public long getCreateTime() {
            return createTime;
        }

        public int getErrorMsg() {
            return errorMsg;
        }

        public String getGlobalId() {
            return globalId;
        }

        public String getParentId() {
            return parentId;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public boolean isSuccess() {
            return success;
        }

    }

    public static class CreateDirRequest extends BaseRequest {
        @SerializedName("parentId")
        private String parentId;

        @SerializedName("parentIsRoot")
        private boolean parentIsRoot;

        @SerializedName("dirName")
        private String dirName;

        /**
         * parentIsRoot is true only when parentId equals "-1" exactly: "-1" gives true, while
         * null, "" or "0" give false.
         */
        public CreateDirRequest(String parentId, String dirName) {
            this.parentId = parentId;

            //父级是不是 根目录
            this.parentIsRoot = TextUtils.equals(parentId, "-1");

            this.dirName = dirName;
        }
    }

}
