/*
 * Describes fetching the subdirectory listing of one or more directories. CreateRequest carries a
 * user id and a list of DownloadDirReqVO, each a directory id with an offset. The response data is
 * a list of DownloadDirResp, each naming its current root, a next offset and child entries of
 * global id and path. DataList is a client-side accumulator of global id to path pairs, kept
 * together with an error code and message.
 */
package com.nearme.clouddisk.data.bean.response;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class DownloadDirInfoResp extends BaseResp {

    @SerializedName("data")
    private List<DownloadDirResp> data;

    public List<DownloadDirResp> getData() {
        return data;
    }

    public void setData(List<DownloadDirResp> data) {
        this.data = data;
    }

    public static class DownloadDirResp {

        @SerializedName("currentRoot")
        private String currentRoot;
        @SerializedName("nextOffset")
        private long nextOffset;
        /**
         * The JSON key is children, so renaming this field does not change what gets parsed.
         */
        @SerializedName("children")
        private List<DownloadDirVO> downloadDirVOList;

        public String getCurrentRoot() {
            return currentRoot;
        }
        public List<DownloadDirVO> getDownloadDirVOList() {
            return downloadDirVOList;
        }
        public long getNextOffset() {
            return nextOffset;
        }
    }

    public static class DownloadDirVO {
        @SerializedName("globalId")
        private String globalId;
        @SerializedName("path")
        private String path;


        public String getGlobalId() {
            return globalId;
        }
        public String getPath(){
            return path;
        }
    }

    public static class DownloadDirReqVO {
        @SerializedName("dirId")
        private String dirId;
        @SerializedName("offset")
        private long offset;

        public DownloadDirReqVO(String dirId, long offset) {
            this.dirId = dirId;
            this.offset = offset;
        }

        public String getDirId() {
            return dirId;
        }
    }

    public static class CreateRequest extends BaseRequest {

        /**
         * userId and dirs have no SerializedName, so their field names become the keys when the
         * request is serialized through BaseRequest.
         */
        private String userId;
        private List<DownloadDirReqVO> dirs;

        public CreateRequest(List<DownloadDirReqVO> dirs, String userId) {
            this.userId = userId;
            this.dirs = dirs;
        }

        public List<DownloadDirReqVO> getReqBean() {
            return dirs;
        }

        public String getUseId() {
            return userId;
        }
    }
    public static class DataList {
        private HashMap<String, String> idAndPath = new HashMap<>();
        private int errCode;
        private String errMsg;

        /**
         * Backed by a HashMap, so a repeated globalId replaces the path stored before: adding (a1,
         * /x) then (a1, /y) leaves only /y.
         */
        public void addInfos(String globalId, String path) {
            idAndPath.put(globalId, path);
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
         * Returns the live map rather than a copy, so changes made through it show up in later
         * reads.
         */
        public HashMap<String, String> getIdAndPath() {
            return idAndPath;
        }

    }
}
