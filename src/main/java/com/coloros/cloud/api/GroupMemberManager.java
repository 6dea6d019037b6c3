/*
 * Holds two owner-side operations on shared album members, each a static method that returns
 * whether the server accepted it. Both follow one sequence. They validate the group id and user
 * id, build unencrypted headers and look up an album_share endpoint by their own numeric key. Next
 * they post a body of account token, group id and user id, and parse the reply into the
 * operation's response type. Success needs both an HTTP 2xx status and a successful parsed body.
 * Any CloudException is logged and turned into false.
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
import com.coloros.cloud.protocol.share.DeleteInvalidGroupMemberResponse;
import com.coloros.cloud.protocol.share.RemoveGroupMemberResponse;
import com.coloros.cloud.util.LogUtil2;

import java.util.HashMap;

import okhttp3.Response;

/**
 * 相册共享群组成员操作集合
 */
public class GroupMemberManager {

    private static final String logTag = "j";

    /**
     * 删除共享相册组内的无效成员
     *
     * @param groupId 相册空间id
     * @param userId  用户Id
     * @return 请求成功失败
     */
    public static boolean deleteInvalidGroupMember(long groupId, String userId) {
        LogUtil2.debug(logTag, "deleteInvalidGroupMember.");

        // Rejects a group id of zero or less, or a null or empty user id, before any header or URL
        // work is done.
        if (groupId <= 0 || TextUtils.isEmpty(userId)) {
            LogUtil2.error(logTag, "deleteInvalidGroupMember failed. groupId = " + groupId + " or userId is empty");
            return false;
        }

        HashMap<String, String> headerParams = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());

        // This key differs from the one removeGroupMember uses, so the two calls reach different
        // server operations despite the identical request shape.
        String url = DefaultURLFactory.getInstance().get(53, 0, "album_share");

        DeleteInvalidGroupMemberResponse.DeleteInvalidGroupMemberRequest request =
                new DeleteInvalidGroupMemberResponse.DeleteInvalidGroupMemberRequest(AccountUtils.getToken(CloudApplication.appContext),
                        groupId,
                        userId);
        // Declared outside the try so the finally block can pass it to CloudUtils.closeQuietly on every path,
        // including when post throws and it is still null.
        Response response = null;
        boolean ret = false;
        try {
            // post may return null or throw CloudException; both paths leave ret false.
            response = HttpClientHelper.getInstance().post(headerParams, url, request.toString());
            if (null != response && response.isSuccessful()) {
                // The reply is parsed into DeleteInvalidGroupMemberResponse, and only its
                // isSuccessful result can turn ret true.
                CommonGalleryResponse delete = CloudUtils.parseResponse(response, DeleteInvalidGroupMemberResponse.class);
                CloudUtils.closeQuietly(response);
                if (delete != null && delete.isSuccessful()) {
                    ret = true;
                }
            }
        } catch (CloudException e) {
            // Logged and not rethrown, so a failed request and a server refusal both reach the
            // caller as false.
            LogUtil2.error(logTag, "deleteInvalidGroupMember() failed. error = " + e.getMessage());
        } finally {
            CloudUtils.closeQuietly(response);
        }
        return ret;
    }

    /**
     * 群主踢出已经加入共享相册空间的用户
     *
     * @param groupId 相册空间id
     * @param userId  用户Id
     * @return 请求成功失败
     */
    public static boolean removeGroupMember(long groupId, String userId) {
        LogUtil2.debug(logTag, "removeGroupMember.");

        // Same input rule as deleteInvalidGroupMember: a non-positive group id or an empty user
        // id gives false with no request.
        if (groupId <= 0 || TextUtils.isEmpty(userId)) {
            LogUtil2.error(logTag, "removeGroupMember failed. groupId = " + groupId + " or userId is empty");
            return false;
        }

        HashMap<String, String> headerParams = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());

        // The lookup key here selects the removal endpoint; apart from that key and the request
        // and response types, the flow matches deleteInvalidGroupMember.
        String url = DefaultURLFactory.getInstance().get(54, 0, "album_share");

        // The account token is read from the application context at call time, so a signed-out
        // account still sends a request carrying whatever token is stored.
        RemoveGroupMemberResponse.RemoveGroupMemberRequest request =
                new RemoveGroupMemberResponse.RemoveGroupMemberRequest(AccountUtils.getToken(CloudApplication.appContext),
                        groupId,
                        userId);
        Response response = null;
        boolean ret = false;
        try {
            // Any HTTP status outside 2xx skips parsing and leaves ret false.
            response = HttpClientHelper.getInstance().post(headerParams, url, request.toString());
            if (null != response && response.isSuccessful()) {
                // The parsed type is RemoveGroupMemberResponse, and its isSuccessful decides the
                // result.
                CommonGalleryResponse delete = CloudUtils.parseResponse(response, RemoveGroupMemberResponse.class);
                if (delete != null && delete.isSuccessful()) {
                    ret = true;
                }
            }
        } catch (CloudException e) {
            // The message is logged and the method falls through to return false.
            LogUtil2.error(logTag, "removeGroupMember() failed. error = " + e.getMessage());
        } finally {
            CloudUtils.closeQuietly(response);
        }
        return ret;
    }
}
