/*
 * Gson type token that carries the GetUserDeviceResponse type so the encrypted reply can be
 * decoded into it.
 */
package com.coloros.cloud.util;

import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.google.gson.reflect.TypeToken;

class DeviceResponseTypeToken extends TypeToken<GetUserDeviceResponse> {


    DeviceResponseTypeToken(DeviceBackupInfoRequest request){

    }

}
