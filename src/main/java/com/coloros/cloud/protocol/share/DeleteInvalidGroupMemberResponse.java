/*
 * Asks the server to drop a group member identified by phone number, sent under the mobile key,
 * together with the token and the group id; the raw base type is extended, so the reply carries no
 * typed data.
 */
package com.coloros.cloud.protocol.share;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

public class DeleteInvalidGroupMemberResponse extends CommonGalleryResponse {

    public static class DeleteInvalidGroupMemberRequest {

        @SerializedName("userId")
        private String mToken;

        @SerializedName("groupId")
        private long mGroupId;

        @SerializedName("mobile")
        private String mPhone;

        public DeleteInvalidGroupMemberRequest(String token, long groupId, String phone) {
            mToken = token;
            mGroupId = groupId;
            mPhone = phone;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
