package com.coloros.cloud.protocol.dns;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

/**
 * The region-DNS lookup: the reply names the hosts of every service of the user's region.
 */
public class GetDnsProtocol extends CommonGalleryResponse<GetDnsProtocol.GetDnsResult> {

    /**
     * Request
     */
    public static class GetDnsRequest {

        @SerializedName("regionMark")
        private String mRegionMark;

        @SerializedName("isExp")
        private boolean mIsExp;

        public GetDnsRequest(String regionMark, boolean isExp) {
            mRegionMark = regionMark;
            mIsExp = isExp;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    /**
     * Result: the cloud and album hosts are required, the others may be empty.
     */
    public static class GetDnsResult {

        @SerializedName("ocloudDns")
        public String mOcloudDNS;

        @SerializedName("albumDns")
        public String mAlbumDNS;

        @SerializedName("payUrlDns")
        public String mPayUrlDNS;

        @SerializedName("webDns")
        public String mWebDNS;

        @SerializedName("shareAlbumDns")
        public String mShareAlbumDNS;

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
