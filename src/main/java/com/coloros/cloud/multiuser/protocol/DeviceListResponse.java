/*
 * Request builder and reply type for getUserDevices. The reply's data is a list of DeviceInfo, and
 * success is judged by the body's "code" field.
 */
package com.coloros.cloud.multiuser.protocol;

import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DeviceListResponse extends CommonResponse<List<DeviceListResponse.DeviceInfo>> {

    /**
     * Starts at -1, so isSuccessful is false unless the reply sets code to 200.
     */
    @SerializedName("code")
    private int mCode = -1;

    /**
     * Overrides CommonResponse's success test; only code 200 counts. For example, a reply with
     * code 500 makes getUserDevices return an empty list.
     */
    @Override
    public boolean isSuccessful() {
        return (mCode == 200);
    }

    public static class DeviceInfo implements Serializable {

        @SerializedName("deviceSN")
        public String deviceSn;
        @SerializedName("deviceModel")
        public String deviceModel;
        @SerializedName("osVersion")
        public String osVersion;
        @SerializedName("clientVersion")
        public String clientVersion;
    }

    /**
     * Same two properties as CurrentDeviceResponse.buildParam.
     */
    public static JsonObject buildParam(String param, String version) {
        JsonObject list = new JsonObject();
        list.addProperty("param", param);
        list.addProperty("version", version);
        return list;
    }
}
