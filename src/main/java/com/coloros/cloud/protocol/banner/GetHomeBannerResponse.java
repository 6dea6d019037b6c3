/*
 * Holds the Gson-mapped reply of the home banner request: the result type is the payload of
 * CommonGalleryResponse, and each banner is a BannerEntity in the result's list.
 */
package com.coloros.cloud.protocol.banner;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Home page banners: whether they show, how fast they turn, the config version and the entries.
 */
public class GetHomeBannerResponse extends CommonGalleryResponse<GetHomeBannerResponse.GetHomeBannerResult> {

    /**
     * Result
     */
    public static class GetHomeBannerResult {

        /**
         * Each SerializedName gives the JSON key Gson reads into the field, so a field can be
         * renamed freely but the key must stay what the server sends.
         */
        @SerializedName("isShow")
        public boolean mIsShow;

        @SerializedName("interval")
        public int mInterval;

        @SerializedName("version")
        public long mVersion;

        @SerializedName("banners")
        public List<BannerEntity> mBanners;

        @Override
        public String toString() {
            // Gives the JSON text CloudUtils.toJson makes of the whole result, banners included.
            return CloudUtils.toJson(this);
        }
    }

    /**
     * One banner
     */
    public static class BannerEntity {

        @SerializedName("imageUrl")
        public String mImageUrl;

        @SerializedName("linkUrl")
        public String mLinkUrl;

        @SerializedName("appType")
        public String appType;
    }
}
