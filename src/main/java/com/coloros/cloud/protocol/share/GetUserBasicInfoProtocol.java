/*
 * Looks up one user's basic account info by phone, email or user name. GetUserBasicInfoRequest
 * takes a request time and the lookup values, plus a sign that setSign can replace later. The
 * typed payload is a GetUserBasicInfoResult, the same type that GetUsersBasicInfoResponse reuses
 * for each of its entries.
 */
package com.coloros.cloud.protocol.share;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.coloros.cloud.sign.SignClass;
import com.coloros.cloud.sign.SignField;
import com.google.gson.annotations.SerializedName;

public class GetUserBasicInfoProtocol extends CommonGalleryResponse<GetUserBasicInfoProtocol.GetUserBasicInfoResult> {

    /**
     * Four fields are annotated as signed, numbered requestTime 1, mobile 2, email 3 and userName
     * 4, while countryCallingCode and sign are marked isSignField = false.
     */
    @SignClass(saltFigure = "SIGN_SALT_PLACEHOLDER", delimeter = "$")
    public static class GetUserBasicInfoRequest {

        @SerializedName("requestTime")
        @SignField(signNumber = 1, aliasName = "requestTime")
        private long mRequestTime;

        @SerializedName("mobile")
        @SignField(signNumber = 2, aliasName = "mobile")
        private String mPhoneNumber;

        @SerializedName("countryCallingCode")
        @SignField(isSignField = false)
        private String mCountryCallingCode;

        @SerializedName("email")
        @SignField(signNumber = 3, aliasName = "email")
        private String mEmail;

        @SerializedName("userName")
        @SignField(signNumber = 4, aliasName = "userName")
        private String mUserName;

        @SerializedName("sign")
        @SignField(isSignField = false)
        private String mSign;

        /**
         * The sign argument may be null and filled in later through setSign; none of the arguments
         * is validated here.
         */
        public GetUserBasicInfoRequest(long requestTime, String phoneNumber, String countryCallingCode, String email, String userName, String sign) {
            mRequestTime = requestTime;
            mPhoneNumber = phoneNumber;
            mCountryCallingCode = countryCallingCode;
            mEmail = email;
            mUserName = userName;
            mSign = sign;
        }

        /**
         * Overwrites whatever sign the constructor stored.
         */
        public void setSign(String sign) {
            mSign = sign;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    public static class GetUserBasicInfoResult {

        @SerializedName("accountName")
        public String mAccountName;

        @SerializedName("userName")
        public String mUserName;

        @SerializedName("userId")
        public String mUserId;

        /**
         * A number here, while status and country arrive as strings.
         */
        @SerializedName("createTime")
        public long mCreateTime;

        @SerializedName("status")
        public String mStatus;

        @SerializedName("country")
        public String mCountry;

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }
}
