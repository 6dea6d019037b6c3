/*
 * Sends an invitation for one user to join a shared album group and hands the parsed server reply
 * back to the caller. inviteGroupMember validates its arguments and builds unencrypted headers and
 * an album_share URL. It then posts the account token, group id and user id. Unlike the boolean
 * group calls, it returns the whole InviteGroupMemberResponse, so the caller must check its status
 * itself.
 */
package com.coloros.cloud.api;

import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.share.InviteGroupMemberResponse;
import com.coloros.cloud.util.LogUtil2;

import java.util.HashMap;

import okhttp3.Response;

/**
 * 邀请用户加入正在生效的相册空间.
 */
public class InviteGroupMemberApi {

    private static final String logTag = "m";

    /**
     * 发出加入共享相册空间的邀请
     *
     * @param groupId 相册共享空间id
     * @param userId  用户Id
     * @return 邀请的响应结果, 失败时为null
     */
    public static InviteGroupMemberResponse inviteGroupMember(long groupId, String userId) {
        LogUtil2.debug(logTag, "inviteGroupMember.");

        // A non-positive group id or an empty user id returns null without a request.
        if (groupId <= 0 || TextUtils.isEmpty(userId)) {
            LogUtil2.error(logTag, "inviteGroupMember invalid groupId = " + groupId + " or userId is empty");
            return null;
        }

        HashMap<String, String> headerParams = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());

        // The invite endpoint has its own numeric key under album_share.
        String url = DefaultURLFactory.getInstance().get(52, 0, "album_share");

        InviteGroupMemberResponse.InviteGroupMemberRequest request =
                new InviteGroupMemberResponse.InviteGroupMemberRequest(AccountUtils.getToken(CloudApplication.appContext),
                        groupId,
                        userId);
        Response response = null;
        try {
            // A null or non-2xx response falls through to return null.
            response = HttpClientHelper.getInstance().post(headerParams, url, request.toString());
            if (null != response && response.isSuccessful()) {
                // The parsed object is returned even if it reports a server error, and it may be
                // null if parsing yields nothing. The finally block closes the response only after
                // parseResponse has read the body.
                return CloudUtils.parseResponse(response, InviteGroupMemberResponse.class);
            }
        } catch (CloudException e) {
            // The failure is logged and the method returns null, the same value as an HTTP
            // failure.
            LogUtil2.error(logTag, "inviteGroupMember() failed. error = " + e.getMessage());
        } finally {
            CloudUtils.closeQuietly(response);
        }
        // Reached on HTTP failure or after a caught CloudException.
        return null;
    }
}
