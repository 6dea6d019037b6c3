/*
 * Describes fetching the file listing of one or more directories for download. CreateRequest
 * carries a user id and a list of DownloadFileReqVO, each a directory id with an offset. The
 * response data is a list of DownloadFileResp, each with the current root, a next offset and file
 * entries holding bucket, file id, MD5, type, name and size. DataList gathers CloudFileTransEntity
 * objects alongside an error code and message.
 */
package com.nearme.clouddisk.data.bean.response;

import com.google.gson.annotations.SerializedName;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;

import java.util.ArrayList;
import java.util.List;

public class DownloadFileInfoResp extends BaseResp {

    @SerializedName("data")
    private List<DownloadFileResp> data;

    public List<DownloadFileResp> getData() {
        return data;
    }

    public void setData(List<DownloadFileResp> data) {
        this.data = data;
    }

    public static class DownloadFileResp {

        @SerializedName("currentRoot")
        private String currentRoot;
        @SerializedName("nextOffset")
        private long nextOffset;
        @SerializedName("files")
        private List<DownloadFileRespVO> files;

        public String getCurrentRoot() {
            return currentRoot;
        }
        public List<DownloadFileRespVO> getFiles() {
            return files;
        }
        public long getNextOffset() {
            return nextOffset;
        }
    }

    public static class DownloadFileRespVO {
        @SerializedName("bucket")
        private String bucket;
        @SerializedName("fileId")
        private String fileId;
        @SerializedName("fileMD5")
        private String fileMD5;
        /**
         * A boxed Integer, so a missing fileType key leaves null, whereas a missing size leaves 0;
         * unboxing a null value here throws NullPointerException.
         */
        @SerializedName("fileType")
        private Integer fileType;
        @SerializedName("name")
        private String name;
        @SerializedName("size")
        private long size;

        public String getBucket() {
            return bucket;
        }
        public String getFileId() {
            return fileId;
        }
        public String getFileMD5() {
            return fileMD5;
        }
        public Integer getFileType() {
            return fileType;
        }
        public String getName() {
            return name;
        }
        public long getSize() {
            return size;
        }

    }

    /**
     * Carries the same pair that a DownloadFileResp returns as currentRoot and nextOffset: a
     * directory id and a long offset.
     */
    public static class DownloadFileReqVO {
        @SerializedName("dirId")
        private String dirId;
        @SerializedName("offset")
        private long offset;

        public DownloadFileReqVO(String dirId, long offset) {
            this.dirId = dirId;
            this.offset = offset;
        }

        public String getDirId() {
            return dirId;
        }
    }

    /**
     * Its fields carry no SerializedName, so serializing through BaseRequest writes them under the
     * keys userId and dirs; the getter names getReqBean and getUseId do not affect the keys.
     */
    public static class CreateRequest extends BaseRequest {

        private String userId;
        private List<DownloadFileReqVO> dirs;

        public CreateRequest(List<DownloadFileReqVO> dirs, String userId) {
            this.userId = userId;
            this.dirs = dirs;
        }

        public List<DownloadFileReqVO> getReqBean() {
            return dirs;
        }

        public String getUseId() {
            return userId;
        }
    }
    public static class DataList {
        private ArrayList<CloudFileTransEntity> transEntities = new ArrayList<>();
        private int errCode;
        private String errMsg;

        /**
         * Appends without checking for duplicates, so the same entity added twice appears twice in
         * getTransEntities.
         */
        public void addTransEntity(CloudFileTransEntity entity) {
            transEntities.add(entity);
        }

        public int getErrCode() {
            return errCode;
        }

        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public String getErrMsg() {
            return errMsg;
        }

        /**
         * Returns the live list, so callers who add to or clear it change this DataList's
         * contents.
         */
        public ArrayList<CloudFileTransEntity> getTransEntities() {
            return transEntities;
        }

    }
}
