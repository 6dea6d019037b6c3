/*
 * Lists the current members of a group. The request sends the token under userId together with the
 * groupId, and the typed payload is a list of member records.
 */
package com.coloros.cloud.protocol.share;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetCurrentGroupMembersProtocol
        extends CommonGalleryResponse<List<GetCurrentGroupMembersProtocol.GetCurrentGroupMembersResult>> {

    public static class GetCurrentGroupMembersRequest {

        @SerializedName("userId")
        private String mToken;

        @SerializedName("groupId")
        private long mGroupId;

        public GetCurrentGroupMembersRequest(String token, long groupId) {
            mToken = token;
            mGroupId = groupId;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    public static class GetCurrentGroupMembersResult {

        @SerializedName("groupId")
        public long mGroupId;

        @SerializedName("mobile")
        public String mPhone;

        @SerializedName("memberUserId")
        public String mMemberUserId;

        @SerializedName("memberUserName")
        public String mMemberUserName;

        /**
         * Kept as the raw string from the reply, with no mapping to constants in this class.
         */
        @SerializedName("status")
        public String mStatus;

        /**
         * Kept as an int flag exactly as received; this class gives its values no meaning.
         */
        @SerializedName("isMaster")
        public int mIsMaster;

        @SerializedName("avatarUrl")
        public String mAvatarUrl;

        /**
         * A numeric time here, unlike the string createTime and updateTime in the album creation
         * result.
         */
        @SerializedName("updateTime")
        public long mUpdateTime;

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
