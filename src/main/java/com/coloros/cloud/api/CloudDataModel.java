/*
 * Wraps the app's cloud HTTP calls as static methods: the region and web-page DNS lookups, the
 * shared-album list sync and album create, delete and activity-count calls, the authority check,
 * the contact count, timeline and recover calls, the home banner, and the shared-image metadata
 * query. Each call builds headers, gets its endpoint from DefaultURLFactory or EnvConfig, posts
 * through HttpClientHelper and parses the body into a protocol object. The private or public post
 * helpers return the raw okhttp Response still open, and the public wrappers read it and close it.
 * Any of these helpers that gets code 222 while its needRetry flag is set passes the body to
 * AesCipherUtils.decryptAndStore and re-posts once with the flag cleared. Results are cached in
 * PrefUtils and ShareGalleryDbManager, and failures are logged and turned into null, false, 0 or
 * an empty string.
 */
package com.coloros.cloud.api;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.banner.BannerItem;
import com.coloros.cloud.data.PacketArray;
import com.coloros.cloud.data.PacketFactory;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.CommonGalleryResponse;
import com.coloros.cloud.protocol.CommonResponse;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.authority.AuthorityValidateResponse;
import com.coloros.cloud.protocol.banner.GetHomeBannerResponse;
import com.coloros.cloud.protocol.dns.GetDnsProtocol;
import com.coloros.cloud.protocol.dns.GetWebPageQuickDnsResponse;
import com.coloros.cloud.protocol.share.CreateSharedAlbumResponse;
import com.coloros.cloud.protocol.share.DeleteSharedAlbumResponse;
import com.coloros.cloud.protocol.share.GetAllSharedAlbumResponse;
import com.coloros.cloud.protocol.share.GetShareImageMetaDataResponse;
import com.coloros.cloud.protocol.share.SharedAlbumDynamicNumResponse;
import com.coloros.cloud.protocol.timeline.GetContactTimeLinesResponse;
import com.coloros.cloud.protocol.timeline.GetRemoteContactNumResponse;
import com.coloros.cloud.share.album.agent.SharedImageConverter;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.util.AesCipherUtils;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.EnvConfig;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.android.ex.chips.util.CloudUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class CloudDataModel {

    /**
     * TAG is shared by the DNS, web-page DNS and banner calls. SHARED_TAG is used by the
     * shared-album calls. The authority and contact calls log under their own literal tags.
     */
    private static final String TAG = "DnsModel";
    private static final String SHARED_TAG = "SharedGalleryModel";
    /**
     * 主动去获取DNS地址
     *
     * @return GetDnsResult
     */
    public static GetDnsProtocol.GetDnsResult getDns() {
        // Declared outside the try so the finally block closes whatever response survived. If
        // postDns retried, the first response was already closed there and only the second one
        // reaches this method.
        Response response = null;
        try {
            response = postDns(true);
            if (response != null) {
                int responseCode = response.code();
                LogUtil2.debug(TAG, "getDNS() response code = " + responseCode);
                // Only HTTP 200 is parsed. Any other code falls through to the null return,
                // including a second 222 that comes back on the retry.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The cast depends on DnsTypeToken describing GetDnsProtocol, so the two must
                    // be changed together.
                    GetDnsProtocol dnsProtocol = (GetDnsProtocol) CommonGalleryResponse.fromJson(
                            response.body(), new DnsTypeToken().getType());
                    if (dnsProtocol != null && dnsProtocol.isSuccessful()) {
                        GetDnsProtocol.GetDnsResult result = (GetDnsProtocol.GetDnsResult) dnsProtocol.getData();
                        LogUtil2.warning(TAG, "getDNS() result = " + result);
                        return result;
                    } else if (dnsProtocol != null) {
                        LogUtil2.info(TAG, "getDNS() protocol code = " + dnsProtocol.getErrCode() + ", msg = " + dnsProtocol.getErrMsg());
                    }
                }
            }
            return null;
        } finally {
            CloudUtils.closeQuietly(response);
        }
    }

    /**
     * Returns the response unread and open, so the caller must close it. Passing false on the
     * recursive call caps the work at two posts. A CloudException from post is logged and leaves
     * response null. Any other outcome hands back the response as received.
     */
    private static Response postDns(boolean needRetry) {
        LogUtil2.info(TAG, "requestDns.");
        Response response = null;
        HashMap<String, String> headerMap = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());//获取请求头信息
        // The base URL depends on the build type and, outside release builds, on
        // EnvConfig.isDebug. EnvConfig.getDnsUrl then gets the final say over which address is
        // used.
        String webUrl = DefaultURLFactory.RELEASE_BUILD ? "https://httpdns.cloud.example/httpdns/v1/get_region_dns":
                (EnvConfig.isDebug()? "http://httpdns.cloud-test.example/httpdns/v1/get_region_dns":"http://httpdns.cloud-dev.example:8002/httpdns/v1/get_region_dns");
        webUrl = EnvConfig.getDnsUrl(webUrl);
        GetDnsProtocol.GetDnsRequest protocol = new GetDnsProtocol.GetDnsRequest(
                RuntimeEnvironment.getRegionMark(), RuntimeEnvironment.isOppoExp);
        try {
            response = HttpClientHelper.getInstance().post(headerMap, webUrl, protocol.toString());
            if (response != null) {
                // The 222 body is consumed by decryptAndStore and closed before the recursive
                // call, so only the retried response leaves this method. If reading the bytes
                // throws IOException, the 222 response itself is returned to the caller.
                if (response.code() == 222 && needRetry) {
                    try {
                        AesCipherUtils.decryptAndStore(CloudApplication.appContext, response.body().bytes());//重试前先更新密钥
                        CloudUtils.closeQuietly(response);
                        return postDns(false);
                    } catch (IOException e) {
                        LogUtil2.error(TAG, "requestUpdateSceneOcr failed, error = "+ e.getMessage());
                    }
                }
            }

        } catch (CloudException e) {
            LogUtil2.error(TAG, "requestDns() failed. error = " + e.getMessage());
        }
        return response;
    }

    /**
     * 获取官网知云第一次引导页url
     *
     * @return String
     */
    public static String getKnowCloudUrl() {
        LogUtil2.debug(TAG, "requestKnowCLoudUrl.");
        // Type 1 makes loadDnsUrl return the explanation URL rather than the album DNS. The shared
        // cache may be refreshed as a side effect.
        return loadDnsUrl(1);
    }

    /**
     * 获取相册官网的DNS地址
     * @return String
     */
    public static String getWebQuickAppDns() {
        LogUtil2.debug(TAG, "requestWebQuickAppDns.");
        // When this runtime flag is set, the method returns an empty string without reading the
        // cache or making a request.
        if (RuntimeEnvironment.isOppoExp) {
            return "";
        }
        // Type 0 selects the cached or refreshed album web-page DNS.
        return loadDnsUrl(0);
    }

    /**
     * 获取相册官网的DNS地址和知云说明文字的第url
     * @param type 类型
     * @return String
     */
    private static String loadDnsUrl(int type) {
        // Both results come from one cache and one request. A call for either type can refresh the
        // stored DNS and the stored explanation URL together.
        String dns = PrefUtils.getWebCloudDns(CloudApplication.appContext);
        long lastDnsTime = PrefUtils.getLastGetWebCloudDnsTime(CloudApplication.appContext);
        String knowCloudUrl = PrefUtils.getString(CloudApplication.appContext, "key_url_know_cloud", "");
        // A refresh happens when the stored time is negative, when more than 86,400,000 ms (one
        // day) have passed, or when no explanation URL is stored. For example, a stored time of
        // 1,000 and a current time of 86,401,001 give a gap of 86,400,001, so a request is sent.
        // An empty stored URL forces a request even when the time is recent.
        if ((lastDnsTime < 0l)
                || ((System.currentTimeMillis() - lastDnsTime) > 86400000L)
                || TextUtils.isEmpty(knowCloudUrl)) {
            HashMap<String, String> headerMap = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());//获取请求头信息
            String webUrl;
            if (DefaultURLFactory.RELEASE_BUILD) {
                webUrl = "https://httpdns.cloud.example/httpdns/v1/get_album_dns";
            } else {
                // 非正式版本都使用测试环境地址
                EnvConfig.isDebug();
                webUrl = "http://httpdns.cloud-test.example/httpdns/v1/get_album_dns";
            }
            webUrl = EnvConfig.getDnsUrl(webUrl);
            GetWebPageQuickDnsResponse.GetWebPageQuickDnsRequest mQuickAppDns = new GetWebPageQuickDnsResponse.GetWebPageQuickDnsRequest();
            Response response = null;
            try {
                // The request object's toString output is posted unencrypted. Only a 2xx response
                // that parses into a non-null result changes the cache.
                response = HttpClientHelper.getInstance().post(headerMap, webUrl, mQuickAppDns.toString());
                if (response != null && response.isSuccessful()) {
                    GetWebPageQuickDnsResponse dnsProtocol = CloudUtils.parseResponse(response, GetWebPageQuickDnsResponse.class);
                    if (dnsProtocol != null) {
                        GetWebPageQuickDnsResponse.GetWebPageQuickDnsResult result = (GetWebPageQuickDnsResponse.GetWebPageQuickDnsResult) dnsProtocol.getData();
                        if (result != null) {
                            // When the show flag is true, the server value is stored and also
                            // returned by this call.
                            if (result.mAlbumPcShow) {
                                PrefUtils.setWebCloudDnsAndTime(CloudApplication.appContext, result.mAlbumPcDNS);
                                dns = result.mAlbumPcDNS;
                            } else {
                                PrefUtils.setWebCloudDnsAndTime(CloudApplication.appContext, "");
                            }
                            if (result.mOCloudExplainShow) {
                                knowCloudUrl = result.mOCloudExplainUrl;
                                PrefUtils.putString(CloudApplication.appContext, "key_url_know_cloud", knowCloudUrl);
                            } else {
                                // Storing an empty explanation URL meets the refresh condition
                                // above, so every later call sends a request again until the
                                // server sends one.
                                PrefUtils.putString(CloudApplication.appContext, "key_url_know_cloud", "");
                            }
                        }
                    }
                }
            } catch (CloudException e) {
                LogUtil2.error(TAG, "requestWebQuickAppDns() failed. error = " + e.getMessage());
            } finally {
                CloudUtils.closeQuietly(response);
            }
        }
        // Any type other than 0 or 1 returns an empty string, even after a request has refreshed
        // the cache.
        if (type == 1) {
            return knowCloudUrl;
        } else if (type == 0) {
            return dns;
        }
        return "";
    }

    /**
     * 从服务器同步全部分享相册
     */
    public static void updateAllSharedAlbum() {
        LogUtil2.debug(SHARED_TAG, "updateAllSharedAlbum.");
        HashMap<String, String> header = HttpClientHelper.buildHttpRequestHeadersNoEncypt(
                AppComponentImpl.getInstance());
        String requestUrl = DefaultURLFactory.getInstance().get(49, 0, null);
        Response response = null;
        GetAllSharedAlbumResponse.GetAllAlbumInfoRequest request = new GetAllSharedAlbumResponse.GetAllAlbumInfoRequest();
        try {
            response = HttpClientHelper.getInstance().post(header, requestUrl, request.toString());
            if (response != null && response.isSuccessful()) {
                // The cast depends on AllSharedAlbumTypeToken describing
                // GetAllSharedAlbumResponse.
                GetAllSharedAlbumResponse resp = (GetAllSharedAlbumResponse) CommonGalleryResponse.fromJson(response.body(), new AllSharedAlbumTypeToken().getType());
                if (resp != null && resp.isSuccessful()) {
                    GetAllSharedAlbumResponse.GetAllAlbumInfoResult result = (GetAllSharedAlbumResponse.GetAllAlbumInfoResult) resp.getData();
                    // When mChanged is false, neither the local database nor the stored anchor
                    // time is touched.
                    if (result != null && result.mChanged) {
                        // An empty or null server list is treated as "no albums", and every local
                        // shared album is cleared.
                        if (!CloudUtils.isEmpty(result.mSharedAlbumEntityList)) {
                            List<SharedAlbumEntity> localSharedAlbumList = ShareGalleryDbManager.getInstance().queryAllAlbums();
                            List<String> galleryNameList = new ArrayList<>();
                            List<String> delIdList = new ArrayList<>();
                            List<SharedAlbumEntity> tempSharedAlbumList = new ArrayList<>();
                            // Each local album is matched to server albums by groupId. A match is
                            // updated in place with the server's copy. An unmatched album is
                            // queued for deletion.
                            if (!CloudUtils.isEmpty(localSharedAlbumList)) {
                                for (SharedAlbumEntity sharedAlbumEntity : localSharedAlbumList) {
                                    // A local album with groupId <= 0 is kept after the first
                                    // server entry that doesn't match it. Trace: local ids {5, 0}
                                    // against server {7}. Album 5 finds no match and, being above
                                    // 0, scans the whole list and is deleted. Album 0 misses 7 and
                                    // is kept at once.
                                    boolean shouldDel = true;
                                    for (SharedAlbumEntity serverSharedAlbum : result.mSharedAlbumEntityList) {
                                        if (sharedAlbumEntity.getGroupId() == serverSharedAlbum.getGroupId()) {
                                            shouldDel = false;
                                            // One scratch list is reused so updateAlbums receives
                                            // exactly one server album per match.
                                            tempSharedAlbumList.clear();
                                            tempSharedAlbumList.add(serverSharedAlbum);
                                            ShareGalleryDbManager.getInstance().updateAlbums(tempSharedAlbumList);
                                            break;
                                        } else if (sharedAlbumEntity.getGroupId() <= 0) {
                                            //群相册id不大于0时不删除
                                            shouldDel = false;
                                            break;
                                        }
                                    }
                                    if (shouldDel) {
                                        galleryNameList.add(sharedAlbumEntity.getGroupName());
                                        delIdList.add(String.valueOf(sharedAlbumEntity.getGroupId()));
                                    }
                                }
                                // Whatever CloudUtils2.subtractSharedAlbums returns for the local
                                // and server lists is inserted as new albums. This runs after the
                                // update loop.
                                List<SharedAlbumEntity> newAlbums = CloudUtils2.subtractSharedAlbums(localSharedAlbumList, result.mSharedAlbumEntityList);
                                if (!CloudUtils.isEmpty(newAlbums)) {
                                    ShareGalleryDbManager.getInstance().insertAlbums(newAlbums);
                                }
                            } else {
                                // With no local albums, the whole server list is inserted
                                // directly.
                                ShareGalleryDbManager.getInstance().insertAlbums(result.mSharedAlbumEntityList);
                            }
                            //将删除的画册加入画册删除表用作下一次同步时删除
                            if (galleryNameList.size() > 0) {
                                // Names go to the sync manager's deleteSharedAlbums. Matching ids
                                // have their last anchor removed with argument 1, so the two lists
                                // must stay in step.
                                ShareGallerySyncManager.getInstance().deleteSharedAlbums(galleryNameList);
                                //删除锚点
                                for (String clientGroupId : delIdList) {
                                    ShareGalleryDbManager.getInstance().removeLastAnchor(clientGroupId, 1);
                                }
                            }
                        } else {
                            LogUtil2.error(SHARED_TAG, "null SharedAlbumEntityList from server, so del all album");
                            ShareGalleryDbManager.getInstance().clearAllSharedAlbum();
                        }
                        // The server anchor time is saved only after a changed, successful
                        // response has been applied, including the clear-all case.
                        PrefUtils.setAllSharedAlbumInfoTime(CloudApplication.appContext, result.mAnchorTime);
                    }
                }
            }
        } catch (CloudException e) {
            // A CloudException leaves the database and anchor time as they were.
            LogUtil2.error(SHARED_TAG, "updateAllSharedAlbum() failed. error = " + e.getMessage());
        } finally {
            CloudUtils.closeQuietly(response);
        }
    }

    /**
     * 创建分享相册
     *
     * @param groupName     groupName
     * @param clientGroupId clientGroupId
     * @return CreateSharedAlbumResult 创建结果
     */
    public static CreateSharedAlbumResponse.CreateSharedAlbumResult createSharedAlbum(String groupName, String clientGroupId) {
        LogUtil2.debug(SHARED_TAG, "createSharedAlbum. groupName = " + groupName + ", clientGroupId " + clientGroupId);
        HashMap<String, String> header = HttpClientHelper.buildHttpRequestHeadersNoEncypt(
                AppComponentImpl.getInstance());
        String requestUrl = DefaultURLFactory.getInstance().get(47, 0, null);
        Response response = null;
        CreateSharedAlbumResponse.CreateSharedAlbumResult result;
        CreateSharedAlbumResponse.CreateSharedAlbumRequest request = new CreateSharedAlbumResponse.CreateSharedAlbumRequest(groupName, clientGroupId);
        try {
            response = HttpClientHelper.getInstance().post(header, requestUrl, request.toString());
            if (response != null && response.isSuccessful()) {
                // Failures are not returned as null: any parsed response yields a result, and HTTP
                // or exception failures yield null.
                CreateSharedAlbumResponse resp = CloudUtils.parseResponse(response, CreateSharedAlbumResponse.class);
                if (resp != null) {
                    int errorCode = resp.getErrCode();
                    if (resp.isSuccessful()) {
                        result = (CreateSharedAlbumResponse.CreateSharedAlbumResult) resp.getData();
                        return result;
                    } else {
                        // An error response gets a new result object. mGroupId is set to -1 for
                        // error code 5501 and to -2 for 5406. Any other error code leaves mGroupId
                        // at the object's default.
                        result = new CreateSharedAlbumResponse.CreateSharedAlbumResult();
                        if (errorCode == 5501) {
                            result.mGroupId = -1L;
                        } else if (errorCode == 5406) {
                            result.mGroupId = -2L;
                        }
                        return result;
                    }
                }
            } else {
                if (response != null) {
                    // A non-2xx response is only logged, and the method ends with null.
                    LogUtil2.error(SHARED_TAG,   "createSharedAlbum fail response:" + response.body().toString());
                }
            }
        } catch (CloudException e) {
            LogUtil2.error(SHARED_TAG, "createSharedAlbum() failed. error = " + e.getMessage());
        } finally {
            CloudUtils.closeQuietly(response);
        }
        return null;
    }

    /**
     * 删除分享相册
     *
     * @param groupId       groupId
     * @param clientGroupId clientGroupId
     * @return boolean 是否删除成功
     */
    public static boolean deleteSharedAlbum(long groupId, String clientGroupId) {
        LogUtil2.debug(SHARED_TAG, "deleteSharedAlbum. groupId = " + groupId + ", clientGroupId = " + clientGroupId);
        // Ids of zero or below are rejected before any header, token or network work is done.
        if (groupId <= 0) {
            LogUtil2.info(SHARED_TAG, "deleteSharedAlbum failed. groupId = " + groupId);
            return false;
        }
        HashMap<String, String> header = HttpClientHelper.buildHttpRequestHeadersNoEncypt(
                AppComponentImpl.getInstance());
        String requestUrl = DefaultURLFactory.getInstance().get(48, 0, null);
        Response response = null;
        String token = AccountUtils.getToken(CloudApplication.appContext);
        // Unlike the album list and create calls, this request carries the account token read from
        // AccountUtils.
        DeleteSharedAlbumResponse.DeleteSharedAlbumRequest request = new DeleteSharedAlbumResponse.DeleteSharedAlbumRequest(token, groupId, clientGroupId);
        try {
            response = HttpClientHelper.getInstance().post(header, requestUrl, request.toString());
            if (response != null && response.isSuccessful()) {
                DeleteSharedAlbumResponse resp = CloudUtils.parseResponse(response, DeleteSharedAlbumResponse.class);
                // Returns true only when the HTTP call succeeded and the parsed body reports
                // success.
                return resp != null && resp.isSuccessful();
            }
            return false;
        } catch (CloudException e) {
            LogUtil2.error(SHARED_TAG, "deleteSharedAlbum() failed. error = " + e.getMessage());
            return false;
        } finally {
            CloudUtils.closeQuietly(response);
        }
    }

    /**
     * 获取相册共享动态个数
     *
     * @return int 个数
     */
    public static int getShareAlbumDynamicNum() {
        LogUtil2.debug(SHARED_TAG, "getShareAlbumDynamicNum.");
        HashMap<String, String> header = HttpClientHelper.buildHttpRequestHeadersNoEncypt(
                AppComponentImpl.getInstance());
        String requestUrl = DefaultURLFactory.getInstance().get(50, 0, null);
        Response response = null;
        // The request carries the account token.
        SharedAlbumDynamicNumResponse.SharedAlbumDynamicNumRequest request = new SharedAlbumDynamicNumResponse.SharedAlbumDynamicNumRequest(AccountUtils.getToken(CloudApplication.appContext));
        try {
            response = HttpClientHelper.getInstance().post(header, requestUrl, request.toString());
            if (response != null && response.isSuccessful()) {
                SharedAlbumDynamicNumResponse resp = CloudUtils.parseResponse(response, SharedAlbumDynamicNumResponse.class);
                if (resp != null && resp.isSuccessful()) {
                    // The data is cast to Integer, so the protocol's data must be numeric for this
                    // to work. A null value falls through to 0.
                    Integer result = (Integer) resp.getData();
                    if (result != null) {
                        return result;
                    }
                }
            }
        } catch (CloudException e) {
            LogUtil2.error(SHARED_TAG, "getShareAlbumDynamicNum() failed. error = " + e.getMessage());
        } finally {
            CloudUtils.closeQuietly(response);
        }
        // Zero is returned for every failure, so callers can't tell a failure from a real count of
        // zero.
        return 0;
    }


    /**
     * Posts the authority check through postAuthValidate and only logs the outcome, returning
     * nothing to the caller. A null response ends the method at once. A 200 response is decrypted
     * and parsed, and an unsuccessful result is logged with its code and message. The response is
     * then closed.
     */
    public static void validateAuthority(final Context context, String source,String op,final HashMap<String, String> extra,final boolean needRetry) {
        Response response = postAuthValidate(context,source,op,extra,needRetry);
        if (response == null) {
            return;
        }
        // Non-200 codes, including a 222 left after the retry, skip parsing and go straight to
        // close.
        if (response.code() == HttpURLConnection.HTTP_OK) {
            CommonResponse adminResponse = CommonResponse.fromEncryptJson(response, new DeviceBackupInfoResponseToken().getType());
            if (adminResponse != null && !adminResponse.isSuccessful()) {
                LogUtil2.error("DeviceBackupInfoModel", "requestAuthValidateNoResult() errorCode = " + adminResponse.getErrCode() + ", errorMsg = " + adminResponse.getErrMsg());
            }
        }
        CloudUtils.closeQuietly(response);
    }

    /**
     * Public helper that returns the raw encrypted-post response still open, so the caller must
     * close it. It uses non-token headers, the URL from factory index 37, and a request built from
     * source, op and extra. needRetry allows one 222-driven re-post. A CloudException is logged
     * and gives null.
     */
    public static Response postAuthValidate(Context context, String source, String op, final HashMap<String, String> extra, boolean needRetry) {
        LogUtil2.debug("DeviceBackupInfoModel", "requestAuthValidate.");
        Response authority_response = null;
        HashMap<String, String> headerMap = HttpClientHelper.buildNonTokenHttpRequestHeaders(context);
        String authorityValidateUrl = DefaultURLFactory.getInstance().get(37, 0, "");
        JsonElement request = AuthorityValidateResponse.buildRequestParam(source, op,extra);
        try {
            // The key is obtained fresh on each attempt, so a retry after decryptAndStore encrypts
            // with whatever key is current then.
            byte[] key = AesCipherUtils.wrapKey(context);
            authority_response = HttpClientHelper.getInstance().encryptPost(headerMap, authorityValidateUrl, request.toString(), key);
            if (authority_response != null &&
                    authority_response.code() == 222 && needRetry) {
                    try {
                        AesCipherUtils.decryptAndStore(context, authority_response.body().bytes());//重试前先更新密钥
                        CloudUtils.closeQuietly(authority_response);
                        return postAuthValidate(context, source,op,extra,false);
                    } catch (IOException e) {
                        LogUtil2.error("DeviceBackupInfoModel", "getRemoteContactNum failed, error = " + e.getMessage());
                    }
                }
        } catch (CloudException e) {
            LogUtil2.error("DeviceBackupInfoModel", "requestDeviceBackupInfo e=" + e);
        }
        return authority_response;
    }

    /**
     * Returns the parsed count response only for HTTP 200. Otherwise, or if anything throws, it
     * returns null. The response is closed in every case.
     */
    public static GetRemoteContactNumResponse getRemoteContactNum(final Context context) {
        Response response = null;
        try {
            response = postContactNum(context, true);
            if (response != null && 200 == response.code()) {
                GetRemoteContactNumResponse resp = (GetRemoteContactNumResponse) CommonResponse.fromEncryptJson(response, new RemoteContactNumTypeToken().getType());
                return resp;
            }
        } catch (Exception e) {
            LogUtil2.error("ContactTimeLineModel", "getRemoteContactNum failed, error = " + e.getMessage());
        } finally {
            CloudUtils.closeQuietly(response);
        }
        return null;
    }

    /**
     * Mirrors postAuthValidate for the contact-count request, with the same open-response
     * ownership and single retry. Unlike the CloudException-only helpers, it catches every
     * Exception, including ones from building the request or key, and then returns null or the
     * response obtained so far.
     */
    private static Response postContactNum(final Context context, boolean needRetry) {
        Response response = null;
        try {
            JsonElement requestData = GetRemoteContactNumResponse.buildRequestParam();
            HashMap<String, String> headerMap = HttpClientHelper.buildNonTokenHttpRequestHeaders(context);
            String url = DefaultURLFactory.getInstance().get(25, 0, "contact");
            byte[] key = AesCipherUtils.wrapKey(context);
            response = HttpClientHelper.getInstance().encryptPost(headerMap, url, requestData.toString(), key);
            if (response != null &&
                    response.code() == 222 && needRetry) {
                try {
                    AesCipherUtils.decryptAndStore(context, response.body().bytes());//重试前先更新密钥
                    CloudUtils.closeQuietly(response);
                    return postContactNum(context, false);
                } catch (IOException e) {
                    LogUtil2.error("ContactTimeLineModel", "getRemoteContactNum failed, error = " + e.getMessage());
                }
            }
        } catch (Exception e) {
            LogUtil2.error("ContactTimeLineModel", "getRemoteContactNum() error = " + e.getMessage());
        }
        return response;
    }

    /**
     * 请求首页Banner数据
     *
     * @return GetHomeBannerResult
     */
    public static GetHomeBannerResponse.GetHomeBannerResult getHomeBanner(Context context) {
        // A null context returns null before any request, because the banner config is later
        // written with this context.
        if (context == null) {
            return null;
        }
        GetHomeBannerResponse.GetHomeBannerResult result = null;
        Response response = null;
        try {
            response = postHomeBanner(true);
            if (response != null) {
                int responseCode = response.code();
                LogUtil2.debug(TAG, "getHomeBannerFromServer() response code = " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The cast depends on HomeBannerTypeToken describing GetHomeBannerResponse.
                    GetHomeBannerResponse bannerResponse = (GetHomeBannerResponse) CommonGalleryResponse.fromJson(
                            response.body(), new HomeBannerTypeToken().getType());
                    if (bannerResponse != null && bannerResponse.isSuccessful()) {
                        result = (GetHomeBannerResponse.GetHomeBannerResult) bannerResponse.getData();
                        LogUtil2.debug(TAG, "getHomeBannerFromServer() result = " + result);
                    } else if (bannerResponse != null) {
                        LogUtil2.error(TAG, "getHomeBannerFromServer() bannerResponse code = " + bannerResponse.getErrCode() +
                                ", msg = " + bannerResponse.getErrMsg());
                    }
                }
            }
        } finally {
            CloudUtils.closeQuietly(response);
        }

        // Any HTTP, parse or protocol failure ends here, and the stored banner config is left as
        // it was.
        if (result == null) {
            LogUtil2.error(TAG, "result is null ");
            return null;
        }
        // Only banners whose image URL parses are stored, but the unfiltered result is returned to
        // the caller. validBanners is null when the server sent no banners.
        List<BannerItem> validBanners = filterBanners(result.mBanners, true);
        PrefUtils.setBannerConfig(context, result.mIsShow, result.mInterval, result.mVersion, validBanners);
        return result;
    }

    /**
     * 将服务端获取的banner进行过滤
     *
     * @param sourceList  banner列表
     * @param checkValidUrl 是否需要检验url有效性
     * @return List<BannerItem>
     */
    public static List<BannerItem> filterBanners(List<GetHomeBannerResponse.BannerEntity> sourceList, boolean checkValidUrl) {
        // Null or empty input gives null. Non-empty input always gives a list, which may be empty
        // if every entry is null or invalid.
        if (CloudUtils.isEmpty(sourceList)) {
            return null;
        }
        List<BannerItem> targetList = new ArrayList<>();
        for (GetHomeBannerResponse.BannerEntity bannerInfo : sourceList) {
            if (bannerInfo != null) {
                boolean valid = true;
                // The image URL must parse as both a URI and a URL. A string with a space, such as
                // "a b", fails the URI parse. A relative "img/1.png" passes the URI but has no
                // scheme, so the URL parse fails. A null URL throws and is also caught, so that
                // entry is dropped.
                if (checkValidUrl) {
                    String iamgeUrl = bannerInfo.mImageUrl;
                    try {
                        new URI(iamgeUrl);
                        new URL(iamgeUrl);
                    } catch (Exception e) {
                        LogUtil2.error("Utils", e.getMessage());
                        valid = false;
                    }
                }
                if (valid) {
                    BannerItem bannerItem = new BannerItem(bannerInfo.mImageUrl, bannerInfo.mLinkUrl, bannerInfo.appType);
                    targetList.add(bannerItem);
                }
            }
        }
        return targetList;
    }

    /**
     * Returns the banner response open for getHomeBanner to read and close, with one 222-driven
     * retry. A CloudException yields null.
     */
    private static Response postHomeBanner(boolean needRetry) {
        LogUtil2.info(TAG, "requestHomeBanner.");
        Response response = null;
        HashMap<String, String> headerMap = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());//获取请求头信息
        String homeBannerUrl = DefaultURLFactory.getInstance().get(44, 0, null);

        JsonObject object = new JsonObject();
        // The stored banner version is sent as latestPublishTime.
        object.addProperty("latestPublishTime", PrefUtils.getBannerVersion(CloudApplication.appContext));
        try {
            response = HttpClientHelper.getInstance().post(headerMap, homeBannerUrl, object.toString());
            if (response != null &&
                    response.code() == 222 && needRetry) {
                try {
                    AesCipherUtils.decryptAndStore(CloudApplication.appContext, response.body().bytes());//重试前先更新密钥
                    CloudUtils.closeQuietly(response);
                    return postHomeBanner(false);
                } catch (IOException e) {
                    LogUtil2.error(TAG, "requestHomeBanner failed, error = " + e.getMessage());
                }
            }
        } catch (CloudException e) {
            LogUtil2.error(TAG, "requestHomeBanner() failed. error = " + e.getMessage());
        }
        return response;
    }

    // 获取联系人时间线
    public static Response postContactHistory(final Context context, boolean needRetry) {
        Response response = null;
        try {
            JsonElement requestData = GetContactTimeLinesResponse.buildRequestParam();
            HashMap<String, String> headerMap = HttpClientHelper.buildNonTokenHttpRequestHeaders(context);
            String url = DefaultURLFactory.getInstance().get(26, 0, "contact");
            byte[] key = AesCipherUtils.wrapKey(context);
            response = HttpClientHelper.getInstance().encryptPost(headerMap, url, requestData.toString(), key);
            if (response != null &&
                    response.code() == 222 && needRetry) {
                try {
                    AesCipherUtils.decryptAndStore(context, response.body().bytes());//重试前先更新密钥
                    // The 222 response is closed directly before the retry, and only the retried
                    // response is returned.
                    response.close();
                    return postContactHistory(context, false);
                } catch (IOException e) {
                    LogUtil2.error("ContactTimeLineModel", "getRemoteContactNum failed, error = " + e.getMessage());
                }
            }
        } catch (Exception e) {
            LogUtil2.error("ContactTimeLineModel", "getContactHistory() error = " + e.getMessage());
        }
        return response;
    }

    //恢复通讯录
    public static CommonResponse recoverContact(Context context, String gid) {
        // With HTTP 200, the decrypted CommonResponse is returned. On any other outcome the
        // response is closed here and null is returned.
        Response response = postRecover(context, gid, true);
        if (response != null && 200 == response.code()) {
            CommonResponse resp = CommonResponse.fromEncryptJson(response, new CommonResponseToken().getType());
            return resp;
        }
        CloudUtils.closeQuietly(response);
        return null;
    }

    /**
     * Builds a JSON body holding the account token and the given gid, and posts it encrypted to
     * factory index 27 with "contact". It follows the same single-retry and open-response rules as
     * the other contact helpers. Every Exception is caught and logged.
     */
    private static Response postRecover(final Context context, String gid, boolean needRetry) {
        Response response = null;
        try {
            HashMap<String, String> headerMap = HttpClientHelper.buildNonTokenHttpRequestHeaders(context);
            String token = AccountUtils.getToken(CloudApplication.appContext);

            JsonObject object = new JsonObject();
            object.addProperty("token", token);
            object.addProperty("gid", gid);

            String url = DefaultURLFactory.getInstance().get(27, 0, "contact");
            byte[] key = AesCipherUtils.wrapKey(context);
            response = HttpClientHelper.getInstance().encryptPost(headerMap, url, object.toString(), key);
            if (response != null &&
                    response.code() == 222 && needRetry) {
                try {
                    AesCipherUtils.decryptAndStore(context, response.body().bytes());//重试前先更新密钥
                    CloudUtils.closeQuietly(response);
                    return postRecover(context, gid, false);
                } catch (IOException e) {
                    LogUtil2.error("ContactTimeLineModel", "getRemoteContactNum failed, error = " + e.getMessage());
                }
            }
        } catch (Exception e) {
            LogUtil2.error("ContactTimeLineModel", "recover() error = " + e.getMessage());
        }
        return response;
    }

    //服务端批量查询跟共享图像
    public static List<SharedImageEntity> getShareImageMetaData(long groupId, List<String> ids) {
        // Queries image metadata for one group and the given ids. It returns a converted list on
        // success, an empty list when the data array is empty, and null on a request failure, a
        // protocol failure, or data that isn't a JSON array.
        Response response = null;
        GetShareImageMetaDataResponse resp = null;
        try {
            HashMap<String, String> headerMap = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
            String url = DefaultURLFactory.getInstance().get(63, 65536, "album_share");
            GetShareImageMetaDataResponse.GetShareImageMetaDataRequest request = new GetShareImageMetaDataResponse.GetShareImageMetaDataRequest(groupId, ids);

            // The request is serialised with CloudUtils.toJson instead of its toString, unlike the
            // other album calls.
            response = HttpClientHelper.getInstance().post(headerMap, url, CloudUtils.toJson(request));
            resp = CloudUtils.parseResponse(response, GetShareImageMetaDataResponse.class);
        } catch (CloudException e) {
            LogUtil2.error(SHARED_TAG, "applySpace e=" + e);
        } finally {
            // The body was already parsed into resp, so closing here, before the data is read, is
            // fine.
            CloudUtils.closeQuietly(response);
        }

        if (resp != null && resp.isSuccessful()) {
            if (resp.getData() instanceof JsonArray) {
                JsonArray jsonArray = (JsonArray) resp.getData();
                List<SharedImageEntity> list = new ArrayList<>();
                if (null != jsonArray && jsonArray.size() > 0) {
                    PacketFactory packetFactory = AppComponentImpl.getInstance().getPacketFactory();
                    // The whole array is parsed once into a packet array. Each element is then
                    // converted by index, so the parsed array and jsonArray must keep the same
                    // order and size.
                    PacketArray packetArray = packetFactory.newKvArray().parse(jsonArray);
                    for (int i = 0; i < jsonArray.size(); i++) {
                        list.add(SharedImageConverter.convert(packetFactory, packetArray.get(i)));
                    }
                }
                return list;
            }
        } else {
            // Both a null parse result and an unsuccessful response are logged here before null is
            // returned.
            LogUtil2.debug(SHARED_TAG, "hasNewDataOnServer hasNewResponse = " + (resp != null? resp.toString(): "null"));
        }
        return null;
    }


}
