/*
 * Describes the wire format for inviting several phone numbers into a shared group in one call. A
 * signed BatchInviteUsersRequest goes up, and the typed payload that comes back is a list of
 * BatchInviteUsersResult entries, one per invited user. The constructor never sets the signature,
 * so the caller fills it through setSign afterwards. Mobile values carry each number with its
 * optional country calling code, and Gson maps every field through its SerializedName key.
 */
package com.coloros.cloud.protocol.share;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.coloros.cloud.sign.SignClass;
import com.coloros.cloud.sign.SignField;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import text.LogHelper;

public class BatchInviteUsersResponse extends CommonGalleryResponse<List<BatchInviteUsersResponse.BatchInviteUsersResult>> {

    /**
     * One outcome per user. The own, success and valid flags are read independently, and a key
     * missing from the reply leaves its flag false.
     */
    public static class BatchInviteUsersResult {
        @SerializedName("own")
        public boolean isOwn;

        @SerializedName("success")
        public boolean isSuccess;

        @SerializedName("valid")
        public boolean isValid;

        @SerializedName("membersUserId")
        public String mMembersUserId;

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    /**
     * requestTime and mobiles are annotated as signed fields 1 and 2, in that order, while groupId
     * and sign are marked isSignField = false.
     */
    @SignClass(saltFigure = "SIGN_SALT_PLACEHOLDER", delimeter = "$")
    public static class BatchInviteUsersRequest {
        @SerializedName("requestTime")
        @SignField(signNumber = 1, aliasName = "requestTime")
        private long mRequestTime;

        @SerializedName("mobiles")
        @SignField(signNumber = 2, aliasName = "mobiles")
        private List<Mobile> mPhoneList;

        @SerializedName("groupId")
        @SignField(isSignField = false)
        private long mGroupId;

        /**
         * Stays null until setSign is called, because the constructor does not assign it.
         */
        @SerializedName("sign")
        @SignField(isSignField = false)
        private String mSign;

        public BatchInviteUsersRequest(long requestTime, List<Mobile> phoneList, long groupId) {
            mRequestTime = requestTime;
            mPhoneList = phoneList;
            mGroupId = groupId;
        }

        public void setSign(String sign) {
            mSign = sign;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    public static class Mobile {
        private String mobile;
        private String countryCallingCode;

        public Mobile(String mobile, String countryCallingCode) {
            this.mobile = mobile;
            this.countryCallingCode = countryCallingCode;
        }

        /**
         * A null calling code is written as empty text rather than as the word null.
         */
        @Override
        public String toString() {
            return LogHelper.startBuilder("mobile=")
                    .append(mobile)
                    .append(", countryCallingCode")
                    .append(countryCallingCode == null ? "" : countryCallingCode)
                    .toString();
        }
    }

}
