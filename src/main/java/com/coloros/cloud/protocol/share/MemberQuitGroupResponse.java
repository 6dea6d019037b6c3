/*
 * Reports a member leaving a group by sending just the group id and the member's user id. Unlike
 * RemoveGroupMemberRequest it carries no token field, and the reply declares no typed payload.
 */
package com.coloros.cloud.protocol.share;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

public class MemberQuitGroupResponse extends CommonGalleryResponse {

    public static class MemberQuitGroupRequest {

        @SerializedName("groupId")
        private long mGroupId;

        @SerializedName("memberUserId")
        private String mMemberUserId;

        public MemberQuitGroupRequest(long groupId, String memberUserId) {
            mGroupId = groupId;
            mMemberUserId = memberUserId;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
