/*
 * Models the JSON exchange for deleting or recovering cloud disk items: a CreateRequest wraps a
 * list of RecoveryAndDeleteBean entries, each a globalId with a directory flag, and the reply's
 * DataBean carries success, errCode and a removed count.
 */
package com.nearme.clouddisk.data.bean.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecoveryAndDeleteDirResp extends BaseResp {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        @SerializedName("success")
        public boolean success;

        @SerializedName("errCode")
        public int errCode;

        @SerializedName("removed")
        public int removed;
    }

    public static class CreateRequest extends BaseRequest {
        private List<RecoveryAndDeleteBean> deleteList;
        private List<RecoveryAndDeleteBean> recoveryList;

        /**
         * isDelete picks which key the one list goes under, and the other field stays null. With
         * Gson's default settings a null field is left out of the JSON, so a request built with
         * isDelete true carries deleteList alone.
         */
        public CreateRequest(List<RecoveryAndDeleteBean> deleteList, boolean isDelete) {
            if (isDelete) {
                this.deleteList = deleteList;
            } else {
                this.recoveryList = deleteList;
            }
        }
    }

    public static class RecoveryAndDeleteBean {
        @SerializedName("globalId")
        private String globalId;

        @SerializedName("itemIsDir")
        private boolean itemIsDir;

        public RecoveryAndDeleteBean(String globalId, boolean itemIsDir) {
            this.globalId = globalId;
            this.itemIsDir = itemIsDir;
        }
    }
}
