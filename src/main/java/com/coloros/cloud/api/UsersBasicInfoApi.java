/*
 * Looks up basic user information for a list of mobile numbers through a signed request.
 * getUsersBasicInfo rejects a null or empty list and builds unencrypted headers. It creates the
 * request from the header timestamp and the list, computes a signature over it with SignUtil and
 * stores the signature in the request. It then posts the request and returns the parsed
 * GetUsersBasicInfoResponse, or null on HTTP failure or a caught CloudException.
 */
package com.coloros.cloud.api;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.share.GetUsersBasicInfoResponse;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.sign.SignUtil;

import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * 获取用户基本信息.
 */
public class UsersBasicInfoApi {

    private static final String logTag = "q";

    /**
     * 根据手机号码获取用户基本信息
     *
     * @param mobileList 手机号码列表
     * @return 用户基本信息
     */
    public static GetUsersBasicInfoResponse getUsersBasicInfo(List<GetUsersBasicInfoResponse.Mobile> mobileList) {
        LogUtil2.debug(logTag, "getUsersBasicInfo.");

        // Both a null list and an empty list return null with no request sent.
        if (mobileList == null || mobileList.isEmpty()) {
            LogUtil2.error(logTag, "getUsersBasicInfo failed. Mobile list is empty.");
            return null;
        }

        HashMap<String, String> headerParams = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());

        String url = DefaultURLFactory.getInstance().get(59, 0, "album_share");

        // The request timestamp is parsed from the OCLOUD-TIMESTAMP header just built, so the body
        // and the header carry the same value. The sign starts as null and is filled below.
        GetUsersBasicInfoResponse.GetUsersBasicInfoRequest request =
                new GetUsersBasicInfoResponse.GetUsersBasicInfoRequest(Long.parseLong(headerParams.get("OCLOUD-TIMESTAMP")),
                        mobileList,
                        null);

        // The signature must be computed and set before request.toString() serializes the body for
        // posting; otherwise the posted body would carry no sign.
        String sign = SignUtil.computeSign(request);
        request.setSign(sign);

        Response response = null;
        try {
            response = HttpClientHelper.getInstance().post(headerParams, url, request.toString());
            if (null != response && response.isSuccessful()) {
                // The parsed reply is returned without checking its own status; finally closes the
                // response after the body has been read.
                return CloudUtils.parseResponse(response, GetUsersBasicInfoResponse.class);
            }
        } catch (CloudException e) {
            LogUtil2.error(logTag, "getUsersBasicInfo() failed. error = " + e.getMessage());
        } finally {
            CloudUtils.closeQuietly(response);
        }
        // Null covers a null or non-2xx response and a caught CloudException alike.
        return null;
    }
}
