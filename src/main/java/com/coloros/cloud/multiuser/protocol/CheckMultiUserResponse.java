/*
 * Builds the request body for checkMultiUser: a single "imei" property holding CloudDeviceInfo's
 * encrypted IMEI for the application context.
 */
package com.coloros.cloud.multiuser.protocol;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.protocol.CommonResponse;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.google.gson.JsonObject;

public class CheckMultiUserResponse extends CommonResponse {

    public static JsonObject buildRequestParam() {
        JsonObject param = new JsonObject();
        param.addProperty("imei",
                CloudDeviceInfo.getEncryptedImei(CloudApplication.appContext));
        return param;
    }
}
