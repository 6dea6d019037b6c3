/*
 * Deletes a shared album, addressing it by both the server groupId and the localGroupId; the raw
 * base type is extended, so the reply declares no typed payload.
 */
package com.coloros.cloud.protocol.share;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

public class DeleteSharedAlbumResponse extends CommonGalleryResponse {

    public static class DeleteSharedAlbumRequest {

        @SerializedName("userId")
        private String mToken;

        @SerializedName("groupId")
        private long mGroupId;

        @SerializedName("localGroupId")
        private String mLocalGroupId;

        /**
         * All three values are stored exactly as given, and none of them is checked here.
         */
        public DeleteSharedAlbumRequest(String token, long groupId, String localGroupId) {
            mToken = token;
            mGroupId = groupId;
            mLocalGroupId = localGroupId;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
