/*
 * Covers deletion of files and folders: DeleteFileDirRequest holds a list of entries, each a
 * global id plus a flag saying whether it is a directory, and the response data reports an error
 * code and a success flag.
 */
package com.nearme.clouddisk.data.bean.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeleteFileDirResp extends BaseResp {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        @SerializedName("errCode")
        private int errCode;

        @SerializedName("success")
        private boolean success;

        public int getErrCode() {
            return errCode;
        }

        public boolean isSuccess() {
            return success;
        }

    }

    public static class DeleteFileDirRequest  extends BaseRequest {

        private List<DeleteListBean> deleteList;

        public DeleteFileDirRequest(List<DeleteListBean> deleteList) {
            this.deleteList = deleteList;
        }

        /**
         * Its fields have no SerializedName, so serializing the request uses globalId and
         * itemIsDir as the keys.
         */
        public static class DeleteListBean {
            private String globalId;
            private boolean itemIsDir;

            public DeleteListBean(String globalId, boolean itemIsDir) {
                this.globalId = globalId;
                this.itemIsDir = itemIsDir;
            }
        }

    }

}
