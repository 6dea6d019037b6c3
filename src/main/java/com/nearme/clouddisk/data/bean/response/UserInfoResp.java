/*
 * Gson reads the photo URL, user name and account name from the reply's "data" object into
 * DataBean.
 */
package com.nearme.clouddisk.data.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user shown on the cloud disk settings screen.
 */
public class UserInfoResp extends BaseResp {

    /**
     * Left null when the reply has no "data" object; check before using the getters.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("photoUrl")
        private String photoUrl;
        @SerializedName("userName")
        private String userName;
        @SerializedName("accountName")
        private String accountName;

        public String getPhotoUrl() {
            return photoUrl;
        }

        public String getUserName() {
            return userName;
        }

        public String getAccountName() {
            return accountName;
        }
    }
}
