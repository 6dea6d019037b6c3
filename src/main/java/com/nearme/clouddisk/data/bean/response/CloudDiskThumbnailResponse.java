/*
 * Models a thumbnail lookup: ThumbnailResponseRequest builds the request body for a single global
 * id, and the response lists each item's global id, file id, MD5 and size.
 */
package com.nearme.clouddisk.data.bean.response;

import java.util.List;

public class CloudDiskThumbnailResponse extends BaseResp {

    public List<ThumbnailData> data;

    public static class ThumbnailResponseRequest extends BaseRequest {
        private static final String HTTP_GLOBAL_IDS = "globalIds";
        private String globalId;

        public ThumbnailResponseRequest(String globalId) {
            this.globalId = globalId;
        }

        /**
         * Builds the body by hand rather than through toString, wrapping the single id in an
         * array: globalId a1 gives {"globalIds":["a1"]}, and a null id becomes the text null
         * inside the quotes.
         */
        public String getContent(){
            return "{" + "\"" + HTTP_GLOBAL_IDS + "\"" + ":" + "[" + "\"" +globalId+"\"" + "]" + "}";
        }

    }

    /**
     * Declared as a non-static inner class, so code that creates it with new needs an enclosing
     * CloudDiskThumbnailResponse instance.
     */
    public class ThumbnailData {
        public String globalId;
        public String fileId;
        public String md5;
        public long size;

        public String getGlobalId() {
            return globalId;
        }

        public void setGlobalId(String globalId) {
            this.globalId = globalId;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

    }

    public List<ThumbnailData> getData() {
        return data;

    }

    public void setData(List<ThumbnailData> data) {
        this.data = data;

    }

}
