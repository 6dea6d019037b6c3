/*
 * Models renaming on the cloud disk: RenameFileRequest and RenameDirRequest are the outgoing
 * bodies for a file and a directory, and the reply's DataBean reports success, an int errorMsg and
 * the new updateTime.
 */
package com.nearme.clouddisk.data.bean.response;

import com.google.gson.annotations.SerializedName;

public class RenameFileDirResp extends BaseResp{

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        @SerializedName("errorMsg")
        private int errorMsg;

        @SerializedName("success")
        private boolean success;

        @SerializedName("updateTime")
        private long updateTime;

        public int getErrorMsg() {
            return errorMsg;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public static class RenameFileRequest extends BaseResp.BaseRequest {

        private String dirId;
        private String globalId;
        private String fileName;

        public RenameFileRequest(String dirId, String globalId, String fileName) {
            this.dirId = dirId;
            this.globalId = globalId;
            this.fileName = fileName;
        }

    }

    /**
     * Mirrors RenameFileRequest but names the container parentId and the new name dirName, so the
     * two requests produce different JSON keys.
     */
    public static class RenameDirRequest extends BaseResp.BaseRequest {

        private String parentId;
        private String globalId;
        private String dirName;

        public RenameDirRequest(String parentId, String globalId, String dirName) {
            this.parentId = parentId;
            this.globalId = globalId;
            this.dirName = dirName;
        }

    }

}
