/*
 * Gson TypeToken that captures CommonResponse for generic parsing; the constructor ignores its
 * activity argument.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.protocol.CommonResponse;
import com.google.gson.reflect.TypeToken;

class CommonResponseType extends TypeToken<CommonResponse> {
    CommonResponseType(BackupDetailActivity backupDetailActivity) {
    }
}
