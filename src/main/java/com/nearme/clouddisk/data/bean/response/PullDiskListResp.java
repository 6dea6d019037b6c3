/*
 * Pages through a cloud-disk folder listing. PullDiskListRequest holds the parent id, a page
 * index, the inquiryIsDir flag and an offset, and its mutators advance one request object in
 * place. Each response's data carries a final flag, a Page with the next offset, next directory
 * flag and page size, and the items. DataList collects the items across pages, together with an
 * error code, a message and a success flag.
 */
package com.nearme.clouddisk.data.bean.response;

import com.google.gson.annotations.SerializedName;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;

import java.util.ArrayList;
import java.util.List;

public class PullDiskListResp extends BaseResp {

    @SerializedName("data")
    private CloudListDataBean data;

    public CloudListDataBean getData() {
        return data;
    }

    public void setData(CloudListDataBean data) {
        this.data = data;
    }

    public static class PullDiskListRequest extends BaseRequest {
        @SerializedName("parentId")
        private String parentId;

        @SerializedName("pageIndex")
        private int pageIndex;

        @SerializedName("inquiryIsDir")
        private boolean inquiryIsDir;

        @SerializedName("offset")
        private long offset;

        public PullDiskListRequest(String parentId, int pageIndex, boolean inquiryIsDir, long offset) {
            this.parentId = parentId;
            this.pageIndex = pageIndex;
            this.inquiryIsDir = inquiryIsDir;
            this.offset = offset;
        }

        /**
         * Mutates this request in place, so a later toString serializes the new index; offset and
         * inquiryIsDir change only through their setters.
         */
        public void incrementPageIndex() {
            pageIndex++;
        }

        public void setInquiryIsDir(boolean inquiryIsDir) {
            this.inquiryIsDir = inquiryIsDir;
        }

        public void setOffset(long offset) {
            this.offset = offset;
        }
    }

    public static class CloudListDataBean {

        /**
         * final is a Java keyword, so this key maps onto a field named isFinal.
         */
        @SerializedName("final")
        private boolean isFinal;
        @SerializedName("page")
        private Page page;

        @SerializedName("itemList")
        private List<CloudFileEntity> itemList;

        public List<CloudFileEntity> getItemList() {
            return itemList;
        }

        public boolean isFinal() {
            return isFinal;
        }

        public void setFinal(boolean isFinal) {
            this.isFinal = isFinal;
        }

        public Page getPage() {
            return page;
        }

        /**
         * nextOffset and nextInquiryIsDir mirror the request's offset and inquiryIsDir fields;
         * pageSize has no getter.
         */
        public static class Page {
            @SerializedName("nextOffset")
            private long nextOffset;

            @SerializedName("nextInquiryIsDir")
            private boolean nextInquiryIsDir;

            @SerializedName("pageSize")
            private int pageSize;

            public boolean isNextInquiryIsDir() {
                return nextInquiryIsDir;
            }

            public long getNextOffset() {
                return nextOffset;
            }
        }

    }

    public static class DataList {
        private int errCode;
        private String errMsg;
        /**
         * Starts true, the opposite of BaseResp's isRealSuccess default, so a DataList counts as
         * real success until setRealSuccess(false) is called.
         */
        private boolean isRealSuccess = true;
        private List<CloudFileEntity> dataList;


        /**
         * Creates an ArrayList on first use and appends every item; itemList must be non-null for
         * addAll to succeed.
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

        public boolean isClientError() {
            return errCode == CODE_CLIENT_FAIL;
        }

        public boolean isRealSuccess() {
            return isRealSuccess;
        }

        /**
         * Once a list exists it is cleared and refilled in place, so a list obtained earlier from
         * getDataList sees the new items. Otherwise the caller's list is adopted by reference, and
         * later addDataList calls append into it.
         */
        public void setDataList(List<CloudFileEntity> dataList) {
            if (this.dataList != null) {
                this.dataList.clear();
                this.dataList.addAll(dataList);
            } else {
                this.dataList = dataList;
            }

        }

        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setRealSuccess(boolean realSuccess) {
            isRealSuccess = realSuccess;
        }

    }

}
