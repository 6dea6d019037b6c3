/*
 * Holds the server's yes/no answer on whether the device has backup data, and builds the request
 * body: a JSON object with the account token under "token" as its only property.
 */
package com.coloros.cloud.protocol.sync;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class QueryDeviceHasBackupDataResponse extends CommonResponse {

    @SerializedName("hasBackupData")
    public boolean mHasBackupData;


    public static JsonObject buildRequestParam() {
        String token = AccountUtils.getToken(CloudApplication.appContext);

        JsonObject requestParam = new JsonObject();

        requestParam.addProperty("token", token);
        
        return requestParam;
    }
}
