/*
 * Holds the server's reply to a request for cloud space. BaseResponse carries the common response
 * fields, and the nested Data carries whether space was granted, the id of the request, the
 * remaining free space and whether a cloud-space alert should be shown. Data starts from defaults,
 * so a Data whose setters were never called reports no grant, an empty id, a free space of -1 and
 * no alert.
 */
package com.coloros.cloud.space;

import com.coloros.cloud.protocol.BaseResponse;

public class ApplySpaceResult extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Data is a non-static inner class, so every instance is bound to an enclosing
     * ApplySpaceResult object.
     */
    public class Data {
        // 是否申请到空间
        private boolean applyResult = false;
        // 申请空间的Id
        private String applyId = "";
        // 空间剩余容量
        private int freeSpace = -1;
        // 是否需要云空间提醒
        private boolean alert = false;

        public boolean getAlert() {
            return alert;
        }

        public String getApplyId() {
            return applyId;
        }

        public boolean getApplyResult() {
            return applyResult;
        }

        public int getFreeSpace() {
            return freeSpace;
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

        public void setFreeSpace(int freeSpace) {
            this.freeSpace = freeSpace;
        }

        /**
         * Produces one comma-separated line, for example "
         * applyResult:true,applyId:a1,freeSpace:-1,alert:false".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(" applyResult:").append(applyResult);
            sb.append(",applyId:").append(applyId);
            sb.append(",freeSpace:").append(freeSpace);
            sb.append(",alert:").append(alert);
            return sb.toString();
        }
    }
}
