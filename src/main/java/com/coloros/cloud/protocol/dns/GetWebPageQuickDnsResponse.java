package com.coloros.cloud.protocol.dns;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

/**
 * The album web-page host and the know-cloud explanation page, each with a flag telling whether
 * it is shown.
 */
public class GetWebPageQuickDnsResponse extends CommonGalleryResponse<GetWebPageQuickDnsResponse.GetWebPageQuickDnsResult> {

    /**
     * Request: carries no field, the common headers identify the caller.
     */
    public static class GetWebPageQuickDnsRequest {

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    /**
     * Result
     */
    public static class GetWebPageQuickDnsResult {

        @SerializedName("albumPcShow")
        public boolean mAlbumPcShow;

        @SerializedName("albumPcDns")
        public String mAlbumPcDNS;

        @SerializedName("ocloudExplainShow")
        public boolean mOCloudExplainShow;

        @SerializedName("ocloudExplainUrl")
        public String mOCloudExplainUrl;

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
