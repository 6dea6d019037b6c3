/*
 * Withdraws the invitation of one user to a shared album group and reports whether the server
 * accepted it. cancelInvite checks its arguments, builds unencrypted request headers and looks up
 * the album_share endpoint. It then posts a body carrying the account token, group id and user id,
 * and parses the reply as CancelInviteResponse. It returns true only when the HTTP status is a
 * success and the parsed body also reports success.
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
import com.coloros.cloud.protocol.share.CancelInviteResponse;
import com.coloros.cloud.util.LogUtil2;

import java.util.HashMap;

import okhttp3.Response;

/**
 * 取消已邀请用户加入正在生效的相册空间.
 */
public class GroupCancelInviteApi {

    private static final String logTag = "e";

    /**
     * 取消邀请
     *
     * @param groupId 相册空间id
     * @param userId  用户Id
     * @return 请求成功失败
     */
    public static boolean cancelInvite(long groupId, String userId) {
        LogUtil2.debug(logTag, "cancelInvite.");

        // A non-positive group id or an empty user id returns false at once, with no network call.
        if (groupId <= 0 || TextUtils.isEmpty(userId)) {
            LogUtil2.error(logTag, "cancelInvite failed. groupId = " + groupId + " or userId is empty");
            return false;
        }

        HashMap<String, String> headerParams = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());

        // The endpoint comes from DefaultURLFactory by a numeric key under the album_share module;
        // each group operation in this package uses its own key.
        String url = DefaultURLFactory.getInstance().get(51, 0, "album_share");

        CancelInviteResponse.CancelInviteRequest request =
                new CancelInviteResponse.CancelInviteRequest(AccountUtils.getToken(CloudApplication.appContext),
                        groupId,
                        userId);
        // Declared outside the try so the finally block can pass it to CloudUtils.closeQuietly on every path,
        // including when post throws and it is still null.
        Response response = null;
        boolean ret = false;
        try {
            // False covers four cases: post returns null, the HTTP status is not 2xx, the parsed
            // body is null or unsuccessful, or post throws CloudException.
            response = HttpClientHelper.getInstance().post(headerParams, url, request.toString());
            if (null != response && response.isSuccessful()) {
                CommonGalleryResponse cancel = CloudUtils.parseResponse(response, CancelInviteResponse.class);
                if (cancel != null && cancel.isSuccessful()) {
                    ret = true;
                }
            }
        } catch (CloudException e) {
            // The exception is logged and not rethrown, so a caller sees only false and cannot
            // tell a network failure from a server refusal.
            LogUtil2.error(logTag, "cancelInvite() failed. error = " + e.getMessage());
        } finally {
            CloudUtils.closeQuietly(response);
        }
        return ret;
    }
}
