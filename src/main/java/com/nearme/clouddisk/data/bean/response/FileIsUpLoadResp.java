package com.nearme.clouddisk.data.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to "is a file with this MD5 already in the cloud": when it exists, the upload needs no
 * data transfer.
 */
public class FileIsUpLoadResp extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("exist")
        private boolean exist;
        /** The cloud file id of the existing copy. */
        @SerializedName("fileId")
        private String fileId;

        public boolean isExist() {
            return exist;
        }

        public String getFileId() {
            return fileId;
        }
    }

    public static class FileIsExistRequest extends BaseRequest {
        @SerializedName("md5")
        private String md5;

        public FileIsExistRequest(String md5) {
            this.md5 = md5;
        }
    }
}
