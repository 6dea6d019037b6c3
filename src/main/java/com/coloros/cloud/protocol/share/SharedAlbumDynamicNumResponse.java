/*
 * Fetches a single Integer payload for the account named by the token, which is the only field the
 * request sends, under the userId key.
 */
package com.coloros.cloud.protocol.share;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

public class SharedAlbumDynamicNumResponse extends CommonGalleryResponse<Integer> {

    /**
     * Request
     */
    public static class SharedAlbumDynamicNumRequest {

        @SerializedName("userId")
        private String mToken;

        public SharedAlbumDynamicNumRequest(String token) {
            mToken = token;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
