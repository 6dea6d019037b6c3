package com.nearme.clouddisk.data.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * The free cloud space and whether small files may skip the space request.
 */
public class GetLeftSpaceResp extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("freeSpace")
        private long freeSpace;
        @SerializedName("openApplySpeed")
        private boolean openApplySpeed;

        public long getFreeSpace() {
            return freeSpace;
        }

        public boolean isOpenApplySpeed() {
            return openApplySpeed;
        }
    }
}
