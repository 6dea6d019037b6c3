/*
 * Makes the multi-user device calls. Each method posts an encrypted JSON body built by a protocol
 * class through HttpClientHelper.postEncypt, each under its own numeric code from 117 to 121.
 * Where a reply is parsed, CommonResponse.fromEncryptJson is given the Type from the matching
 * TypeToken subclass. Shared callers reach this class through MultiAccountModelCache.getModel.
 */
package com.coloros.cloud.multiuser.model;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.multiuser.protocol.CheckMultiUserResponse;
import com.coloros.cloud.multiuser.protocol.CloseDeviceRequest;
import com.coloros.cloud.multiuser.protocol.ConfirmCloseRequest;
import com.coloros.cloud.multiuser.protocol.CurrentDeviceResponse;
import com.coloros.cloud.multiuser.protocol.DeviceListResponse;
import com.coloros.cloud.multiuser.protocol.DeviceListResponse.DeviceInfo;
import com.coloros.cloud.protocol.CommonResponse;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;

import okhttp3.Response;

public class MultiAccountControlModel {

    /**
     * Parses the body into CheckMultiUserResponse but returns the raw Response; it returns null
     * when the post gives no response.
     */
    public Response checkMultiUser() {
        LogUtil2.debug("MutiAccountControlModel", "checkMultiUser");
        Response response = HttpClientHelper
                .postEncypt(117,
                        CheckMultiUserResponse.buildRequestParam());
        if (response == null) {
            LogUtil2.error("MutiAccountControlModel", "checkMultiUser response =null");
            return null;
        }
        CheckMultiUserResponse result = (CheckMultiUserResponse) CommonResponse.fromEncryptJson(response,
                new CheckMultiUserType(this).getType());
        return response;
    }

    /**
     * Returns a non-null list in every path. It stays empty on a null response, a non-200 HTTP
     * status, a parse result of null, an unsuccessful result, or null data.
     */
    public ArrayList<DeviceInfo> getUserDevices(String param, String version) {
        LogUtil2.debug("MutiAccountControlModel", "getUserDevices");
        ArrayList<DeviceInfo> list = new ArrayList<>();
        Response response = HttpClientHelper
                .postEncypt(118,
                        DeviceListResponse.buildParam(param, version));
        if (response == null) {
            LogUtil2.error("MutiAccountControlModel", "getUserDevices response =null");
            return list;
        }
        // A non-200 status skips parsing. The response is still passed to CloudUtils.closeQuietly before returning,
        // as on the success path.
        if (response.code() != 200) {
            LogUtil2.error("MutiAccountControlModel", "error code =" + response.code());
            CloudUtils.closeQuietly(response);
            return list;
        }
        DeviceListResponse deviceListResponse =
                (DeviceListResponse) CommonResponse
                        .fromEncryptJson(response,
                                new DeviceListType(this).getType());
        // isSuccessful is DeviceListResponse's override, which checks the body's code field for
        // 200 rather than the HTTP status.
        if (deviceListResponse != null && deviceListResponse.isSuccessful() && deviceListResponse
                .getData() != null) {
            list.addAll(deviceListResponse.getData());
        }
        CloudUtils.closeQuietly(response);
        return list;
    }

    /**
     * Hands the response back as is, including null. Nothing is parsed or passed to CloudUtils.closeQuietly here.
     */
    public Response closeDeviceByNet(String imeis, String param, String version) {
        LogUtil2.debug("MutiAccountControlModel", "closeDeviceByNet");
        Response response = HttpClientHelper
                .postEncypt(119,
                        CloseDeviceRequest.buildCloseParam(imeis, param, version));
        if (response == null) {
            LogUtil2.error("MutiAccountControlModel", "closeDeviceByNet response =null");
        }
        return response;
    }

    /**
     * Returns true only when the body parses and its code field equals 200. A null response or an
     * unparsable body gives false.
     */
    public boolean isCurrentDevice(String param, String version) {
        LogUtil2.debug("MutiAccountControlModel", "IsCurrentDevice");
        Response response = HttpClientHelper
                .postEncypt(120,
                        CurrentDeviceResponse.buildParam(param, version));
        if (response == null) {
            LogUtil2.error("MutiAccountControlModel", "IsCurrentDevice response =null");
            return false;
        }
        CurrentDeviceResponse contentResult =
                (CurrentDeviceResponse) CommonResponse.fromEncryptJson(response,
                        new CurrentDeviceType(this).getType());
        // An unparsable body counts as not current, and the response is still passed to CloudUtils.closeQuietly.
        if (contentResult == null) {
            LogUtil2.error("MutiAccountControlModel", "contentResult response =null");
            CloudUtils.closeQuietly(response);
            return false;
        }
        // The code is read before the response is closed, and only that int is kept for the
        // result.
        int code = contentResult.getCode();
        CloudUtils.closeQuietly(response);

        return (code == 200);
    }

    /**
     * The outcome is not reported back to the caller. CloudUtils.closeQuietly receives the response even when it is
     * null.
     */
    public void confirmCloseResult(String param, String version, int result) {
        LogUtil2.debug("MutiAccountControlModel", "confirmCloseResult");
        Response response = HttpClientHelper
                .postEncypt(121,
                        ConfirmCloseRequest
                                .buildConfirmParam(param, version, result));
        // A null response is only logged, and the method carries on to the close call.
        if (response == null) {
            LogUtil2.error("MutiAccountControlModel", "confirmCloseResult response =null");
        }
        CloudUtils.closeQuietly(response);
    }
}
