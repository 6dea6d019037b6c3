/*
 * Confirms an invitation by sending only the group id; the reply's data is a single String, and
 * the request has no toString override.
 */
package com.coloros.cloud.protocol.share;

import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

public class ComfirmInviteResponse extends CommonGalleryResponse<String> {

    public static class ComfirmInviteResponseRequest {
        @SerializedName("groupId")
        private long mGroupId;

        public ComfirmInviteResponseRequest(long jid) {
            mGroupId = jid;
        }
    }
}
