/*
 * Subclassing TypeToken keeps DeviceListResponse as a runtime Type for fromEncryptJson in
 * getUserDevices.
 */
package com.coloros.cloud.multiuser.model;

import com.coloros.cloud.multiuser.protocol.DeviceListResponse;
import com.google.gson.reflect.TypeToken;

class DeviceListType extends TypeToken<DeviceListResponse> {

    DeviceListType(MultiAccountControlModel multiAccountControlModel) {
    }

}
