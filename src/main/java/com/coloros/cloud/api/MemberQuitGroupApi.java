/*
 * Lets the signed-in user leave a shared album group and reports whether the server accepted it.
 * memberQuitGroup takes only the group id and uses the stored account token as the user id. It
 * posts both to an album_share endpoint and parses the reply as MemberQuitGroupResponse. It
 * returns true only when the HTTP status and the parsed body both report success.
 */
package com.coloros.cloud.api;

import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.share.MemberQuitGroupResponse;
import com.coloros.cloud.util.LogUtil2;

import java.util.HashMap;

import okhttp3.Response;

/**
 * 成员自己退出已经加入的相册空间.
 */
public class MemberQuitGroupApi {

    private static final String logTag = "n";

    /**
     * 退出相册共享空间
     *
     * @param groupId 相册空间id
     * @return 请求成功失败
     */
    public static boolean memberQuitGroup(long groupId) {
        LogUtil2.debug(logTag, "memberQuitGroup.");

        // The user id is not a parameter; it is the account token read from the application
        // context at call time.
        String userId = AccountUtils.getToken(CloudApplication.appContext);

        // An empty token is treated like a missing user id, so a signed-out state returns false
        // before any request is made.
        if (groupId <= 0 || TextUtils.isEmpty(userId)) {
            LogUtil2.error(logTag, "memberQuitGroup failed. groupId = " + groupId + " or userId is empty");
            return false;
        }

        HashMap<String, String> headerParams = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());

        String url = DefaultURLFactory.getInstance().get(55, 0, "album_share");

        // Unlike the other group requests, this one is built from the group id and that same token
        // value alone.
        MemberQuitGroupResponse.MemberQuitGroupRequest request =
                new MemberQuitGroupResponse.MemberQuitGroupRequest(groupId,
                        userId);
        Response response = null;
        boolean ret = false;
        try {
            // A null or non-2xx response, or a CloudException, leaves ret false.
            response = HttpClientHelper.getInstance().post(headerParams, url, request.toString());
            if (null != response && response.isSuccessful()) {
                // Only a non-null parsed body whose isSuccessful is true turns the result true.
                CommonGalleryResponse delete = CloudUtils.parseResponse(response, MemberQuitGroupResponse.class);
                if (delete != null && delete.isSuccessful()) {
                    ret = true;
                }
            }
        } catch (CloudException e) {
            // Logged and not rethrown, so the caller sees only false.
            LogUtil2.error(logTag, "memberQuitGroup() failed. error = " + e.getMessage());
        } finally {
            CloudUtils.closeQuietly(response);
        }
        return ret;
    }
}
