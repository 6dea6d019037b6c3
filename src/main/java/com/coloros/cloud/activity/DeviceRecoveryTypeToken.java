/*
 * Gson type token for CommonResponse; its constructor ignores the recovery process activity
 * argument.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.reflect.TypeToken;

class DeviceRecoveryTypeToken extends TypeToken<CommonResponse> {
    DeviceRecoveryTypeToken(DeviceRecoveryProcessActivity deviceRecoveryProcessActivity) {
    }
}
