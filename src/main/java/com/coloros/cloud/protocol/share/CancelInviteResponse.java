/*
 * Request and response shapes for withdrawing an invitation from a group; the response extends the
 * raw base type, so it declares no typed payload.
 */
package com.coloros.cloud.protocol.share;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

public class CancelInviteResponse extends CommonGalleryResponse {

    public static class CancelInviteRequest {

        @SerializedName("userId")
        private String mToken;

        @SerializedName("groupId")
        private long mGroupId;

        @SerializedName("memberUserId")
        private String mMemberUserId;

        /**
         * groupId is unboxed into a primitive field, so passing null throws NullPointerException;
         * the third argument goes out under the memberUserId key.
         */
        public CancelInviteRequest(String token, Long groupId, String phone) {
            mToken = token;
            mGroupId = groupId;
            mMemberUserId = phone;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
