/*
 * Builds the body for confirmCloseResult from the caller's param and version, with the int result
 * under "closeResult".
 */
package com.coloros.cloud.multiuser.protocol;

import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.JsonObject;

public class ConfirmCloseRequest extends CommonResponse {

    public static JsonObject buildConfirmParam(String param, String version, int result) {
        JsonObject configmResult = new JsonObject();
        configmResult.addProperty("param", param);
        configmResult.addProperty("version", version);
        configmResult.addProperty("closeResult", result);
        return configmResult;
    }

}
