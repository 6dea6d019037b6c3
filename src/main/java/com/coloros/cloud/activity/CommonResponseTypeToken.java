/*
 * Gson type token for CommonResponse; the constructor ignores the backup detail activity passed
 * in.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.reflect.TypeToken;

class CommonResponseTypeToken extends TypeToken<CommonResponse> {
    CommonResponseTypeToken(BackupDetailActivity backupDetailActivity) {
    }
}
