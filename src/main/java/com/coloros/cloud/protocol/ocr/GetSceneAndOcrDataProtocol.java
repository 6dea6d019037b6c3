package com.coloros.cloud.protocol.ocr;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

/**
 * Scene and OCR data, one page at a time, with the versions of the data and of the SDKs it is for.
 */
public class GetSceneAndOcrDataProtocol extends CommonResponse<GetSceneAndOcrDataProtocol.GetSceneAndOcrResult> {

    /**
     * Request
     */
    public static class GetSceneAndOcrRequest {

        @SerializedName("version")
        private long mVersion;

        @SerializedName("pageIndex")
        private int mPageIndex;

        public GetSceneAndOcrRequest(long version, int pageIndex) {
            mVersion = version;
            mPageIndex = pageIndex;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    /**
     * Result
     */
    public static class GetSceneAndOcrResult {

        @SerializedName("version")
        public long mVersion;

        @SerializedName("ocrVersion")
        public long mOcrVersion;

        @SerializedName("sceneVersion")
        public long mSceneVersion;

        @SerializedName("page")
        public Page mPage;

        /** This page's results, which the client saves as this JSON text */
        @SerializedName("items")
        public JsonArray mItems;

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    /**
     * Position of this page in the whole data set
     */
    public static class Page {

        @SerializedName("pageIndex")
        public int mPageIndex;

        @SerializedName("pageSize")
        public int mPageSize;

        @SerializedName("totalCount")
        public int mTotalCount;
    }
}
