/*
 * Pages through the restore listing, which takes only a page index. PullRestoreDiskListRequest
 * holds that index and can be advanced in place. Each response's data carries the items, a page
 * size and a final flag, and DataList gathers items across pages with an error code, a message and
 * a request-success flag.
 */
package com.nearme.clouddisk.data.bean.response;

import com.google.gson.annotations.SerializedName;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;

import java.util.ArrayList;
import java.util.List;

public class PullRestoreDiskListResp extends BaseResp {

    @SerializedName("data")
    private CloudRestoreListDataBean data;

    public CloudRestoreListDataBean getData() {
        return data;
    }

    public void setData(CloudRestoreListDataBean data) {
        this.data = data;
    }

    public static class PullRestoreDiskListRequest extends BaseRequest {
        @SerializedName("pageIndex")
        private int pageIndex;

        public PullRestoreDiskListRequest(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        /**
         * Changes this request object, so the next serialization through toString carries the
         * incremented index.
         */
        public void incrementPageIndex() {
            pageIndex++;
        }

    }

    public static class CloudRestoreListDataBean {
        @SerializedName("itemList")
        private List<CloudFileEntity> itemList;

        @SerializedName("pageSize")
        private int pageSize;

        /**
         * Mapped from the final key, which cannot be a Java field name.
         */
        @SerializedName("final")
        private boolean isFinal;

        public List<CloudFileEntity> getItemList() {
            return itemList;
        }

        public void setItemList(List<CloudFileEntity> itemList) {
            this.itemList = itemList;
        }


        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public boolean isFinal() {
            return isFinal;
        }

        public void setFinal(boolean aFinal) {
            isFinal = aFinal;
        }

    }

    public static class DataList {
        private int errCode;
        private String errMsg;
        /**
         * Defaults to true, so a DataList reports success until setRequestSuccessful(false) is
         * called.
         */
        private boolean isRequestSuccessful = true;
        private List<CloudFileEntity> dataList;


        /**
         * Creates an ArrayList on the first call and appends every item. A list adopted through
         * setDataList is appended to directly, and itemList must be non-null.
         */
        public void addDataList(List<CloudFileEntity> itemList) {
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            dataList.addAll(itemList);
        }

        public List<CloudFileEntity> getDataList() {
            return dataList;
        }

        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public boolean isClientError() {
            return errCode == CODE_CLIENT_FAIL;
        }

        public boolean isRequestSuccessful() {
            return isRequestSuccessful;
        }

        /**
         * Unlike PullDiskListResp.DataList, this replaces the reference outright, so a list
         * returned earlier by getDataList keeps its old contents. Passing null clears the field,
         * and the next addDataList starts a new list.
         */
        public void setDataList(List<CloudFileEntity> dataList) {
            this.dataList = dataList;
        }

        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setRequestSuccessful(boolean requestSuccessful) {
            isRequestSuccessful = requestSuccessful;
        }

    }

}
