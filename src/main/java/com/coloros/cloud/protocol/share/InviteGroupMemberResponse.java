/*
 * Invites a single user into a group; the reply extends the raw base type and declares no typed
 * payload.
 */
package com.coloros.cloud.protocol.share;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

public class InviteGroupMemberResponse extends CommonGalleryResponse {

    public static class InviteGroupMemberRequest {

        @SerializedName("userId")
        private String mToken;

        @SerializedName("groupId")
        private long mGroupId;

        /**
         * The constructor's userId argument is the invitee and is sent under inviteMemberUserId,
         * while mToken goes out under the userId key.
         */
        @SerializedName("inviteMemberUserId")
        private String mInvitedMemberUserId;

        public InviteGroupMemberRequest(String token, long groupId, String userId) {
            mToken = token;
            mGroupId = groupId;
            mInvitedMemberUserId = userId;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
