/*
 * Gson model for the whitelist reply, read by requestWhiteDomains through
 * getData().pushLinkWhiteList.
 */
package com.coloros.cloud.api;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 推送链接白名单数据
 */
public class WhiteListResponse extends CommonResponse<WhiteListResponse.WhiteListData> {
    /**
     * 推送链接数据类
     */
    public static class WhiteListData {
        /**
         * 推送链接白名单
         */
        @SerializedName("pushLinkWhiteList")
        public List<String> pushLinkWhiteList;

        /**
         * Prints the data as JSON via CloudUtils.toJson.
         */
        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

}
