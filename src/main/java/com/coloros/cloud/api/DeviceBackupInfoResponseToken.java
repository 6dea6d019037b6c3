package com.coloros.cloud.api;

import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.google.gson.reflect.TypeToken;

/**
 * Subclassing TypeToken keeps the GetUserDeviceResponse type available to Gson at runtime through
 * getType().
 */
final class DeviceBackupInfoResponseToken extends TypeToken<GetUserDeviceResponse> {
}
