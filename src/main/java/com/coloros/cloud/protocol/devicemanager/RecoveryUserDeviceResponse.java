/*
 * Builds the JSON request body that asks the server to restore the backup of one device, named by
 * its serial, for the signed-in account; the reply is a plain CommonResponse.
 */
package com.coloros.cloud.protocol.devicemanager;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.JsonObject;

/**
 * Restores the backup of the device with serial sn.
 */
public class RecoveryUserDeviceResponse extends CommonResponse {

    public static JsonObject buildRequestParam(String sn) {
        String token = AccountUtils.getToken(CloudApplication.appContext);

        JsonObject requestParam = new JsonObject();

        requestParam.addProperty("token", token);
        requestParam.addProperty("deviceSn", sn);

        return requestParam;
    }
}
