/*
 * Holds the contact count the server reports under "contactCount", and builds the request body: a
 * JSON object carrying only the account token under "token".
 */
package com.coloros.cloud.protocol.timeline;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class GetRemoteContactNumResponse extends CommonResponse {

    @SerializedName("contactCount")
    public int mContactCount;


    public static JsonObject buildRequestParam() {
        String token = AccountUtils.getToken(CloudApplication.appContext);

        JsonObject requestParam = new JsonObject();

        requestParam.addProperty("token", token);

        return requestParam;
    }
}
