/*
 * Gson type token capturing ArrayList<DeviceInfo>, so stored device JSON deserializes into
 * DeviceInfo elements.
 */
package com.coloros.cloud.multiaccount;

import com.coloros.cloud.multiuser.protocol.DeviceListResponse.DeviceInfo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class DeviceListTypeToken extends TypeToken<ArrayList<DeviceInfo>> {

    DeviceListTypeToken(MultiAccountManager multiAccountManager) {
    }
}
