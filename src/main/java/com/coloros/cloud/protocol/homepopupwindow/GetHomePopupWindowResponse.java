package com.coloros.cloud.protocol.homepopupwindow;

import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The home-page popup: whether it shows, how many days apart, and its covers.
 */
public class GetHomePopupWindowResponse extends CommonGalleryResponse<GetHomePopupWindowResponse.GetHomePopupWindowResult> {

    /**
     * Result
     */
    public static class GetHomePopupWindowResult {

        @SerializedName("isShow")
        public boolean isShow;

        /**
         * Days between two showings of one cover.
         */
        @SerializedName("interval")
        public int interval;

        @SerializedName("banners")
        public List<BannerEntity> banners;
    }

    /**
     * One popup cover
     */
    public static class BannerEntity {

        @SerializedName("coverId")
        public String coverId;

        @SerializedName("imageUrl")
        public String imageUrl;

        @SerializedName("linkUrl")
        public String linkUrl;

        @SerializedName("appType")
        public String appType;
    }
}
