/*
 * Request builder and reply type for isCurrentDevice: buildParam sends param and version, and
 * getCode exposes the reply's "code" field.
 */
package com.coloros.cloud.multiuser.protocol;

import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class CurrentDeviceResponse extends CommonResponse {

    /**
     * Starts at -1; isCurrentDevice treats any value other than 200 as not current.
     */
    @SerializedName("code")
    private int mCode = -1;

    public static JsonObject buildParam(String param, String version) {
        JsonObject currentDevice = new JsonObject();
        currentDevice.addProperty("param", param);
        currentDevice.addProperty("version", version);
        return currentDevice;
    }

    public int getCode() {
        return mCode;
    }
}
