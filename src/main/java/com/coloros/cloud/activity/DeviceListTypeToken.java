/*
 * Gson type token for GetUserDeviceResponse; the constructor ignores the backup settings activity
 * it is given.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.google.gson.reflect.TypeToken;

class DeviceListTypeToken extends TypeToken<GetUserDeviceResponse> {
    DeviceListTypeToken(BackupSettingsActivityNew backupSettingsActivityNew) {
    }
}
