/*
 * Removes a member from a group by sending the token, the group id and the member's user id; the
 * reply declares no typed payload.
 */
package com.coloros.cloud.protocol.share;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

public class RemoveGroupMemberResponse extends CommonGalleryResponse {

    public static class RemoveGroupMemberRequest {

        @SerializedName("userId")
        private String mToken;

        @SerializedName("groupId")
        private long mGroupId;

        @SerializedName("memberUserId")
        private String mMemberUserId;

        /**
         * The second argument is stored as the group id, whatever its parameter name says.
         */
        public RemoveGroupMemberRequest(String token, long userId, String memberId) {
            mToken = token;
            mGroupId = userId;
            mMemberUserId = memberId;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
