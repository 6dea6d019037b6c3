/*
 * Looks up account details for a list of user ids in one call. GetBatchAccountInfoRequest carries
 * a request time and the ids, and the sign is added afterwards through setSign or the public
 * field. The typed payload is a list of AccountInfo records, one per returned account.
 */
package com.coloros.cloud.protocol.share;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.coloros.cloud.sign.SignClass;
import com.coloros.cloud.sign.SignField;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class GetBatchAccountInfoResponse extends
        CommonGalleryResponse<List<GetBatchAccountInfoResponse.AccountInfo>> {

    public static class AccountInfo {
        @SerializedName("userId")
        public String userId;

        @SerializedName("accountName")
        public String accountName;

        @SerializedName("userName")
        public String userName;

        @SerializedName("status")
        public String status;

        @SerializedName("createTime")
        public long createTime;

        @SerializedName("country")
        public String country;

        /**
         * Avatar data arrives as a JSON object and is kept here as plain key-to-string pairs, with
         * no interpretation in this class.
         */
        @SerializedName("avatar")
        public Map<String, String> avatar;

        @SerializedName("sex")
        public String sex;

        @SerializedName("birthday")
        public String birthday;

        @SerializedName("userNameNeedModify")
        public boolean userNameNeedModify;

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

    /**
     * requestTime is annotated as signed field 1 and userIds as field 2, while sign is marked
     * isSignField = false.
     */
    @SignClass(saltFigure = "SIGN_SALT_PLACEHOLDER", delimeter = "$")
    public static class GetBatchAccountInfoRequest {

        public GetBatchAccountInfoRequest(long requestTime,
                List<String> userIds) {
            this.requestTime = requestTime;
            this.userIds = userIds;
        }

        @SerializedName("requestTime")
        @SignField(signNumber = 1, aliasName = "requestTime")
        private long requestTime;

        @SerializedName("userIds")
        @SignField(signNumber = 2, aliasName = "userIds")
        public List<String> userIds;

        /**
         * Null until assigned, because the constructor does not set it.
         */
        @SignField(isSignField = false)
        @SerializedName("sign")
        public String sign;

        public void setSign(String sign) {
            this.sign = sign;
        }

        @Override
        public String toString() {
            return CloudUtils.toJson(this);
        }
    }

}
