/*
 * Fetches the current member list of a shared album group from the server.
 * requestCurrentGroupMembers rejects a non-positive id, then posts the account token and group id
 * to an album_share endpoint. It parses the body with GroupMembersTypeToken into
 * GetCurrentGroupMembersProtocol. It returns that protocol's data list only when both the HTTP
 * status and the protocol report success, and returns null in every other case.
 */
package com.coloros.cloud.api;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.share.GetCurrentGroupMembersProtocol;
import com.coloros.cloud.util.LogUtil2;

import text.LogHelper;

import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * 获取当前相册空间的用户列表
 */
public class GroupMembersApi {

    private static final String logTag = "i";

    /**
     * 获取相册共享空间的当前成员列表
     *
     * @param groupId 相册共享空间Id
     * @return 成员列表
     */
    public static List<GetCurrentGroupMembersProtocol.GetCurrentGroupMembersResult> requestCurrentGroupMembers(long groupId) {
        LogUtil2.debug(logTag, "requestCurrentGroupMembers.");

        // Null here, and on every failure below, is distinct from a successful reply whose list is
        // empty.
        if (groupId <= 0) {
            LogUtil2.error(logTag, "requestCurrentGroupMembers failed. groupId = " + groupId);
            return null;
        }

        HashMap<String, String> headerParams = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());

        // The endpoint is looked up by a numeric key under album_share, like the other group
        // calls.
        String url = DefaultURLFactory.getInstance().get(56, 0, "album_share");

        GetCurrentGroupMembersProtocol.GetCurrentGroupMembersRequest request =
                new GetCurrentGroupMembersProtocol.GetCurrentGroupMembersRequest(AccountUtils.getToken(CloudApplication.appContext), groupId);
        Response response = null;
        try {
            response = HttpClientHelper.getInstance().post(headerParams, url, request.toString());
            // A null or non-2xx response is closed and then reset to null, so the parsing block
            // below is skipped and the method returns null.
            if (response == null || !response.isSuccessful()) {
                CloudUtils.closeQuietly(response);
                response = null;
            }
        } catch (CloudException e) {
            // post threw before assigning, so response is already null; the reset only makes the
            // skip of the parsing block explicit.
            response = null;
            LogHelper.error("exception e : ", e, logTag);
        }

        if (response != null) {
            // CommonGalleryResponse.fromJson reads the body using the type captured by
            // GroupMembersTypeToken; the cast relies on that type.
            GetCurrentGroupMembersProtocol result = (GetCurrentGroupMembersProtocol) CommonGalleryResponse.fromJson(
                    response.body(), new GroupMembersTypeToken().getType());
            if (result != null && result.isSuccessful()) {
                // Passed to CloudUtils.closeQuietly before returning, as on the fall-through path below, where it
                // may be null.
                CloudUtils.closeQuietly(response);
                // The returned list is whatever the protocol's data field holds, which may itself
                // be null if the server sent no data.
                return result.getData();
            } else if (result != null) {
                // A parsed but unsuccessful reply only logs its server error code and message,
                // then falls through to return null.
                LogUtil2.debug(logTag, LogHelper.createBuilder("getCurrentGroupMembersResult() protocol code = ")
                        .append(result.getErrCode()).append(", msg = ").append(result.getErrMsg()).toString());
            }
        }

        CloudUtils.closeQuietly(response);
        return null;
    }
}
