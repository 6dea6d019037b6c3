/*
 * Requests image metadata for a set of global ids within one group. The payload stays a raw Gson
 * JsonArray, so callers parse each element themselves, and the request has no toString override.
 */
package com.coloros.cloud.protocol.share;

import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetShareImageMetaDataResponse extends CommonGalleryResponse<JsonArray> {

    public static class GetShareImageMetaDataRequest {

        @SerializedName("groupId")
        private long mGroupId;

        @SerializedName("globalIds")
        private List<String> mGlobalIdList;

        public GetShareImageMetaDataRequest(long groupId, List<String> globalIdList) {
            mGroupId = groupId;
            mGlobalIdList = globalIdList;
        }
    }
}
