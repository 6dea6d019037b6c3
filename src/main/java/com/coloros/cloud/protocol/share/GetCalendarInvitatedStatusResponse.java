/*
 * Queries the invitation status of a calendar entry. The request sends the calendar's global id
 * with an integer status, and the payload is a result holding an error message and an error code.
 */
package com.coloros.cloud.protocol.share;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.google.gson.annotations.SerializedName;

public class GetCalendarInvitatedStatusResponse
     extends CommonGalleryResponse<GetCalendarInvitatedStatusResponse
     .GetCalendarInvitatedStatusResult> {

    /**
     * Get status request
     */
    public static class GetCalendarInvitatedStatusRequest {
        @SerializedName("globalId")
        private String globalId;

        @SerializedName("status")
        public int status;

        /**
         * The calendarId argument is sent under the globalId key.
         */
        public GetCalendarInvitatedStatusRequest(String calendarId, int status) {
            this.globalId = calendarId;
            this.status = status;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    /**
     * Response result
     */
    public static class GetCalendarInvitatedStatusResult {
        @SerializedName("errMsg")
        public String errMsg;

        /**
         * Gson matches keys exactly, so renaming this key to any other spelling would stop the
         * field from being filled.
         */
        @SerializedName("errrCode")
        public int errrCode;

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
