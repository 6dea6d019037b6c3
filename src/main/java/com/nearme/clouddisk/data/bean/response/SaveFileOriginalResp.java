/*
 * Models the reply and request for saving an uploaded file's record: SaveFielOriginalRequest
 * carries the target dirId, name, MD5, size, bucket and fileId, and the reply's DataBean returns
 * the stored file's globalId, name, MD5 and times. Unlike SaveSrcFileInfoResp, no field here
 * carries @SerializedName, so a serializer that maps by field name, as Gson does by default, uses
 * the Java names as the JSON keys.
 */
package com.nearme.clouddisk.data.bean.response;

public class SaveFileOriginalResp extends BaseResp {

    /**
     * Stays null until parsing or setData fills it, so callers of getData must handle null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * createTime and updateTime are millisecond times, read as long as in SaveSrcFileInfoResp.
         */
        private long createTime;
        private String fileMD5;
        private String fileName;
        private String globalId;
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

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setFileMD5(String fileMD5) {
            this.fileMD5 = fileMD5;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setGlobalId(String globalId) {
            this.globalId = globalId;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }
    }

    /**
     * Its six fields are set once in the constructor and have no getters, so they are read only by
     * reflective serialization.
     */
    public static class SaveFielOriginalRequest extends BaseResp.BaseRequest {

        private String dirId;
        private String fileName;
        private String fileMD5;
        private long fileSize;
        private String bucket;
        private String fileId;

        public SaveFielOriginalRequest(String dirId, String fileName, String fileMD5, long fileSize, String bucket, String fileId) {
            this.dirId = dirId;
            this.fileName = fileName;
            this.fileMD5 = fileMD5;
            this.fileSize = fileSize;
            this.bucket = bucket;
            this.fileId = fileId;
        }

    }

}
