/*
 * Asks the share-album server to make another member the owner of a shared album group. It returns
 * true only when both the HTTP exchange and the parsed body report success. Input is checked
 * first, then the headers, URL and body are built and posted. The response is parsed into a
 * CommonGalleryResponse and is always closed in the finally block, so callers never see the
 * response itself.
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
import com.coloros.cloud.protocol.share.RemoveGroupMemberResponse;
import com.coloros.cloud.util.LogUtil2;

import java.util.HashMap;

import okhttp3.Response;

/**
 * 群主把相册空间转让给一个已加入的成员.
 */
public class MemberManageApi {

    private static final String logTag = "MemberManageApi";
    private static final String TRANSFER_GROUP_OWNER = "/album-share-group/v1/transferGroupOwner";

    /**
     * 转让群主
     *
     * @param groupId 相册空间id
     * @param userId  新群主的用户Id
     * @return 请求成功失败
     */
    public static boolean transferOwner(long groupId, String userId) {
        LogUtil2.debug(logTag, "transferOwner.");

        // A groupId of zero or less, or a null or empty userId, returns false before any network
        // work; for example, transferOwner(0, "u1") only logs an error.
        if (groupId <= 0 || TextUtils.isEmpty(userId)) {
            LogUtil2.error(logTag, "transferOwner failed. groupId = " + groupId + " or userId is empty");
            return false;
        }

        HashMap<String, String> headerParams = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());

        String url = DefaultURLFactory.getInstance().getShareAlbumHost() + TRANSFER_GROUP_OWNER;

        // Same body as a member removal: the owner's token, the group and the member.
        RemoveGroupMemberResponse.RemoveGroupMemberRequest request =
                new RemoveGroupMemberResponse.RemoveGroupMemberRequest(AccountUtils.getToken(CloudApplication.appContext),
                        groupId,
                        userId);
        Response response = null;
        // ret stays false on every path except a 2xx response whose parsed body also reports
        // success.
        boolean ret = false;
        try {
            response = HttpClientHelper.getInstance().post(headerParams, url, request.toString());
            // A null or non-2xx response skips parsing and leaves ret false.
            if (null != response && response.isSuccessful()) {
                CommonGalleryResponse transfer = CloudUtils.parseResponse(response, CommonGalleryResponse.class);
                if (transfer != null && transfer.isSuccessful()) {
                    ret = true;
                }
            }
        } catch (CloudException e) {
            // A CloudException from the post or the parse is logged and turned into false; other
            // exceptions are not caught here.
            LogUtil2.error(logTag, "transferOwner() failed. error = " + e.getMessage());
        } finally {
            // This runs on every path, so an opened response is released even when parsing throws.
            CloudUtils.closeQuietly(response);
        }
        return ret;
    }
}
