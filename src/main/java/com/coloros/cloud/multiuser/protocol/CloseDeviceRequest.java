/*
 * Builds the body for closeDeviceByNet. It holds this device's encrypted IMEI under "imei" plus
 * the caller's imeis, param and version.
 */
package com.coloros.cloud.multiuser.protocol;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.protocol.CommonResponse;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.google.gson.JsonObject;

public class CloseDeviceRequest extends CommonResponse {

    public static JsonObject buildCloseParam(String imeis, String param, String version) {
        JsonObject closeDevice = new JsonObject();
        closeDevice
                .addProperty("imei",
                        CloudDeviceInfo.getEncryptedImei(CloudApplication.appContext));
        // With Gson's addProperty, a null string argument is stored as JSON null rather than
        // dropped.
        closeDevice.addProperty("closeImeis", imeis);
        closeDevice.addProperty("param", param);
        closeDevice.addProperty("version", version);

        return closeDevice;
    }

}
