/*
 * Batch form of the basic-info lookup. A signed request carrying several phone numbers goes up,
 * and the payload is a list of GetUsersBasicInfoResult entries. Each entry pairs a number with a
 * success flag and the reused GetUserBasicInfoResult, which stays null when the reply omits it.
 * The Mobile type here is separate from the one in BatchInviteUsersResponse even though the two
 * are shaped alike, so one cannot be passed where the other is expected.
 */
package com.coloros.cloud.protocol.share;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.coloros.cloud.sign.SignClass;
import com.coloros.cloud.sign.SignField;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import text.LogHelper;

public class GetUsersBasicInfoResponse extends
        CommonGalleryResponse<List<GetUsersBasicInfoResponse.GetUsersBasicInfoResult>> {

    /**
     * requestTime is annotated as signed field 1 and mobiles as field 2, while sign is marked
     * isSignField = false.
     */
    @SignClass(saltFigure = "SIGN_SALT_PLACEHOLDER", delimeter = "$")
    public static class GetUsersBasicInfoRequest {

        @SerializedName("requestTime")
        @SignField(signNumber = 1, aliasName = "requestTime")
        private long mRequestTime;

        @SerializedName("mobiles")
        @SignField(signNumber = 2, aliasName = "mobiles")
        private List<Mobile> mPhoneList;

        @SerializedName("sign")
        @SignField(isSignField = false)
        private String mSign;

        public GetUsersBasicInfoRequest(long requestTime, List<Mobile> phoneList, String sign) {
            mRequestTime = requestTime;
            mPhoneList = phoneList;
            mSign = sign;
        }

        public void setSign(String sign) {
            mSign = sign;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    public static class GetUsersBasicInfoResult {

        /**
         * Arrives under the mobile key, which lets a caller pair each entry with one of the
         * numbers it sent.
         */
        @SerializedName("mobile")
        public String phoneNumber;

        @SerializedName("basicInfo")
        public GetUserBasicInfoProtocol.GetUserBasicInfoResult userBasicInfo;

        @SerializedName("success")
        public boolean isSuccess;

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
