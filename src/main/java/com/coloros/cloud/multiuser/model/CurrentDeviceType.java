/*
 * Subclassing TypeToken keeps CurrentDeviceResponse as a runtime Type for
 * CommonResponse.fromEncryptJson in isCurrentDevice.
 */
package com.coloros.cloud.multiuser.model;

import com.coloros.cloud.multiuser.protocol.CurrentDeviceResponse;
import com.google.gson.reflect.TypeToken;

class CurrentDeviceType extends TypeToken<CurrentDeviceResponse> {

    CurrentDeviceType(MultiAccountControlModel multiAccountControlModel) {
    }

}
