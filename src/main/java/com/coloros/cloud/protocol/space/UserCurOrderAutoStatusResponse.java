/*
 * Gson model for the auto-renewal status reply; the private isAuto code can be read only through
 * isAuto().
 */
package com.coloros.cloud.protocol.space;

import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

/**
 * 用户是否开通自动续费的服务请求的响应。
 */
public class UserCurOrderAutoStatusResponse extends CommonGalleryResponse<UserCurOrderAutoStatusResponse.SpaceDetailResult> {
    /**
     * 空间对应用户是否开通了自动续费的数据。
     */
    public static class SpaceDetailResult {
        /** 是否开通自动续费。{0:否 1:是}。 */
        @SerializedName("isAuto")
        private int mIsAuto;

        /**
         * Any value but 1 reads as false, and so does a missing field.
         */
        public boolean isAuto() {
            return mIsAuto == 1;
        }
    }
}
