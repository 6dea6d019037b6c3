/*
 * Models the reply and request for recording an uploaded source file: CreateRequest holds the
 * dirId, name, MD5, size, bucket, fileId, applyId, fileType and fileUnique sent to the server, and
 * the reply's DataBean returns the stored record's globalId, name, MD5 and times. Each serialized
 * field is pinned by @SerializedName, so renaming a Java field does not change its JSON key.
 */
package com.nearme.clouddisk.data.bean.response;

import com.google.gson.annotations.SerializedName;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;

public class SaveSrcFileInfoResp extends BaseResp {

    @SerializedName("data")
    private DataBean data;
    /**
     * Sits outside the data payload and is kept through getEntity and setEntity, so a caller can
     * carry a CloudFileTransEntity together with the parsed reply.
     */
    private CloudFileTransEntity entity;

    public DataBean getData() {
        return data;
    }

    public CloudFileTransEntity getEntity() {
        return entity;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setEntity(CloudFileTransEntity entity) {
        this.entity = entity;
    }

    /**
     * The times are long here, as in SaveFileOriginalResp.DataBean.
     */
    public static class DataBean {
        @SerializedName("createTime")
        private long createTime;

        @SerializedName("fileMD5")
        private String fileMD5;

        @SerializedName("fileName")
        private String fileName;

        @SerializedName("globalId")
        private String globalId;

        @SerializedName("updateTime")
        private long updateTime;

        public long getCreateTime() {
            return createTime;
        }

        public String getFileMD5() {
            return fileMD5;
        }

        public String getFileName() {
            return fileName;
        }

        public String getGlobalId() {
            return globalId;
        }

        public long getUpdateTime() {
            return updateTime;
        }
    }

    public static class CreateRequest extends BaseRequest {

        @SerializedName("dirId")
        private String dirId;

        @SerializedName("fileName")
        private String fileName;

        @SerializedName("fileMD5")
        private String fileMD5;

        @SerializedName("fileSize")
        private long fileSize;

        @SerializedName("bucket")
        private String bucket;

        @SerializedName("fileId")
        private String fileId;

        @SerializedName("applyId")
        private String applyId;

        @SerializedName("fileType")
        private int fileType;

        @SerializedName("fileUnique")
        private String fileUnique;

        /**
         * Stores all nine values as given; fileSize is a long, so sizes above 2^31-1 bytes fit,
         * and fileType is a plain int whose values come from the caller.
         */
        public CreateRequest(String dirId, String fileName, String fileMD5, long fileSize,
                             String bucket, String fileId, String applyId, int fileType, String fileUnique) {
            this.dirId = dirId;
            this.fileName = fileName;
            this.fileMD5 = fileMD5;
            this.fileSize = fileSize;
            this.bucket = bucket;
            this.fileId = fileId;
            this.applyId = applyId;
            this.fileType = fileType;
            this.fileUnique = fileUnique;
        }

        /**
         * The only getter on the request, so fileId is the one value a holder of the request can
         * read back.
         */
        public String getFileId() {
            return fileId;
        }
    }

}
