/*
 * Covers moving files and folders. MoveFileDirRequest names a target in shiftTo and a list of
 * items, each a global id with a directory flag. The response data reports success, an int from
 * the errorMsg key, an update time, and a shiftList of moved items with global id, directory flag
 * and name. Two separate classes are both called DriveOperateVO: one inside DataBean for parsing
 * and one inside MoveFileDirRequest for sending.
 */
package com.nearme.clouddisk.data.bean.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MoveFileDirResp extends BaseResp {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        @SerializedName("updateTime")
        private long updateTime;
        @SerializedName("success")
        private boolean success;
        @SerializedName("errorMsg")
        private int errorMsg;
        @SerializedName("shiftList")
        private List<DriveOperateVO> shiftList;

        public int getErrorMsg() {
            return errorMsg;
        }

        public List<DriveOperateVO> getShiftList() {
            return shiftList;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public boolean isSuccess() {
            return success;
        }

        public static class DriveOperateVO {

            @SerializedName("globalId")
            private String globalId;
            @SerializedName("itemIsDir")
            private boolean itemIsDir;

            @SerializedName("name")
            private String name;

            public String getGlobalId() {
                return globalId;
            }

            public String getName(){return name;}

            /**
             * Parsing fills itemIsDir through its SerializedName, so the getter's different name
             * plays no part in matching the key.
             */
            public boolean isDir() {
                return itemIsDir;
            }
        }


    }

    public static class MoveFileDirRequest extends BaseRequest {

        private String shiftTo;
        /**
         * Inside MoveFileDirRequest the simple name resolves to its own nested DriveOperateVO, the
         * one with a constructor, not the response class.
         */
        private List<DriveOperateVO> shiftList;

        public MoveFileDirRequest(String shiftTo, List<DriveOperateVO> shiftList) {
            this.shiftTo = shiftTo;
            this.shiftList = shiftList;
        }

        public static class DriveOperateVO {

            private String globalId;
            private boolean itemIsDir;

            public DriveOperateVO(String globalId, boolean itemIsDir) {
                this.globalId = globalId;
                this.itemIsDir = itemIsDir;
            }
        }


    }

}
