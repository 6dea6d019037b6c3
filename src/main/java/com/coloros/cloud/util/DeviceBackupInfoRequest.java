/*
 * Background request that asks the server for the account's device backup records and stores the
 * outcome in cover preferences. It posts an encrypted request without a token and decodes the
 * encrypted reply through DeviceResponseTypeToken. It then compares each record's device serial
 * with this device's encrypted IMEI from CloudDeviceInfo. A record from another device sets the
 * non-native flag. A failed call, a non-200 status, an unsuccessful reply or a null device list
 * sets the no-record flag.
 */
package com.coloros.cloud.util;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.cloud.cover.CoverPrefUtils;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.CommonResponse;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.URLFactory;
import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.google.gson.JsonElement;

import text.LogHelper;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

final class DeviceBackupInfoRequest implements Runnable {

    private static final String TAG = "CloudFindRecordUtils";

    final Context context;

    DeviceBackupInfoRequest(Context context) {
        this.context = context;
    }

    public void run() {
        if (LogUtil2.loggable) {
            LogUtil2.debug(TAG, "requestDeviceBackupInfo.");
        }

        HashMap<String, String> requestHeaders = HttpClientHelper.buildNonTokenHttpRequestHeaders(this.context);
        URLFactory urlFactory = DefaultURLFactory.getInstance();
        okhttp3.Response response = null;
        String url = urlFactory.get(28, 0, null);
        JsonElement requestParam = GetUserDeviceResponse.buildRequestParam();

        try {
            // The key is wrapped for this context and encrypts the body. A CloudException from
            // either step leaves response null, which is handled below as having no record.
            byte[] key = AesCipherUtils.wrapKey(this.context);
            response = HttpClientHelper.getInstance().encryptPost(requestHeaders, url, requestParam.toString(), key);
        } catch (CloudException e) {
            LogHelper.logException("requestDeviceBackupInfo e=", e,TAG);
        }
        if (response != null) {
            int code = response.code();
            if (LogUtil2.loggable) {
                LogHelper.logNumber("requestRecoveryDeviceInfo() response code = ", code,TAG);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // A null decode sets neither flag, unlike the other failure paths.
                GetUserDeviceResponse deviceResponse = (GetUserDeviceResponse) CommonResponse.fromEncryptJson(response, new DeviceResponseTypeToken(this).getType());
                if (deviceResponse != null) {
                    if (deviceResponse.isSuccessful()) {
                        List<GetUserDeviceResponse.DeviceEntity> deviceList = deviceResponse.mDeviceDatas;
                        if (deviceList != null) {
                            // An empty list also sets neither flag. The local serial is recomputed
                            // for each entity, in the same hashed-or-raw form that
                            // getEncryptedImei produces.
                            for (GetUserDeviceResponse.DeviceEntity deviceEntity : deviceList) {
                                if (deviceEntity != null) {
                                    String deviceSn = CloudDeviceInfo.getEncryptedImei(this.context);
                                    // An empty local serial never counts as a mismatch. One
                                    // differing record is enough, and matching records do not
                                    // clear a flag already set.
                                    if (!TextUtils.isEmpty(deviceSn) && !deviceSn.equals(deviceEntity.getDeviceSn())) {
                                        CoverPrefUtils.setHaveNonNativeRecord(this.context);
                                    }
                                }
                            }
                        } else {
                            CoverPrefUtils.setHaveNonRecord(this.context);
                        }
                    } else {
                        CoverPrefUtils.setHaveNonRecord(this.context);
                        if (LogUtil2.loggable) {
                            LogUtil2.debug(TAG, "requestRecoveryDeviceInfo() errorCode = " + deviceResponse.getErrCode() + ", errorMsg = " + deviceResponse.getErrMsg());
                        }
                    }
                }
            } else {
                CoverPrefUtils.setHaveNonRecord(this.context);
            }
            // The response is closed only after it has been read, on both the 200 and the non-200
            // paths.
            com.android.ex.chips.util.CloudUtils.closeQuietly(response);
        } else {
            CoverPrefUtils.setHaveNonRecord(this.context);
        }

    }
}
