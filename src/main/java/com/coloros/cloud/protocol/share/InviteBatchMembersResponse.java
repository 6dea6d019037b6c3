/*
 * Invites several existing users into a group by user id in one call. The request sends the token,
 * the group id and the id list, and the payload is a list of per-member results.
 */
package com.coloros.cloud.protocol.share;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InviteBatchMembersResponse extends CommonGalleryResponse<List<InviteBatchMembersResponse.InviteBatchMembersResult>> {

    public static class InviteBatchMembersResult {

        @SerializedName("success")
        public boolean mSuccess;

        /**
         * Tells which member this success flag belongs to; both the request and the result use the
         * membersUserId key.
         */
        @SerializedName("membersUserId")
        public String mMembersUserId;

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    public static class InviteBatchMembersRequest {

        @SerializedName("userId")
        private String mToken;

        @SerializedName("groupId")
        private long mGroupId;

        @SerializedName("membersUserId")
        private List<String> mMembersUserId;

        public InviteBatchMembersRequest(String token, long groupId, List<String> membersUserId) {
            mToken = token;
            mGroupId = groupId;
            mMembersUserId = membersUserId;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
