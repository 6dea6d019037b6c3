/*
 * Holds the routing information that the server returns under data: a numeric user id, a bucket, a
 * manufacturer, and two address lists, one for mobile and one for PC. The data object has getters
 * only, and a list key absent from the JSON leaves its getter returning null.
 */
package com.nearme.clouddisk.data.bean.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAllRouteResp extends BaseResp {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Parsed as an int, unlike the String userId that the download requests send.
         */
        @SerializedName("userId")
        private int userId;
        @SerializedName("bucket")
        private String bucket;

        @SerializedName("manufacturer")
        private String manufacturer;

        @SerializedName("mobileAddress")
        private List<String> mobileAddress;
        @SerializedName("pcAddress")
        private List<String> pcAddress;

        public int getUserId() {
            return userId;
        }

        public String getBucket() {
            return bucket;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public List<String> getMobileAddress() {
            return mobileAddress;
        }

        public List<String> getPcAddress() {
            return pcAddress;
        }

    }

}
