/*
 * Carries the server's answer to a space application: the shared status code and message come from
 * BaseResp, and the nested data object holds the application id, an alert flag, the free space as
 * a string and the application result flag. None of these fields carry SerializedName, so when
 * Gson parses this class the JSON keys must match the field names exactly.
 */
package com.nearme.clouddisk.data.bean.response;

public class ApplySpaceResp extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String applyId;
        private boolean alert;
        private String freeSpace;
        private boolean applyResult;

        public String getApplyId() {
            return applyId;
        }

        public String getFreeSpace() {
            return freeSpace;
        }

        public boolean isAlert() {
            return alert;
        }

        public boolean isApplyResult() {
            return applyResult;
        }

        public void setAlert(boolean alert) {
            this.alert = alert;
        }

        public void setApplyId(String applyId) {
            this.applyId = applyId;
        }

        public void setApplyResult(boolean applyResult) {
            this.applyResult = applyResult;
        }

        public void setFreeSpace(String freeSpace) {
            this.freeSpace = freeSpace;
        }
    }
}
