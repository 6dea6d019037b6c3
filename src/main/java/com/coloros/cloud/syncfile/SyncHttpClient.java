/*
 * Sync upload client built on OkHttp with a 30 s connect timeout, 60 s read and write timeouts,
 * retry on connection failure, and AuthInterceptor as a network interceptor. The public post
 * methods build a body from bytes, a file or JSON, or a GET in postWithState, and all of them
 * reach performRequest. performRequest stamps device, bucket and time headers from a ParamMap,
 * tags the request with an InterceptInfo and executes it synchronously. The interceptor fills that
 * tag with timing, remote address and token-expiry state, which parseResponse folds into a
 * ResponseInfo. Transport errors come back as SyncResponse values with negative codes instead of
 * exceptions.
 */
package com.coloros.cloud.syncfile;

import android.text.TextUtils;

import app.upload.crypto.CloudSettings;
import app.upload.crypto.ParamMap;
import app.upload.crypto.StringUtil;
import app.upload.response.ProgressListener;
import app.upload.response.ProgressRequestBody;
import app.upload.response.ResponseInfo;
import app.upload.response.UploadCancelChecker;
import app.upload.response.UploadData;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.push.OPushManager;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.oppo.ocloud.clouddisk.AuthUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 同步文件上传使用的 HTTP 客户端
 */
public class SyncHttpClient {
    private OkHttpClient httpClient;
    public static final String TAG = "OCloudSdk.SyncClient";

    /**
     * AuthInterceptor also uses this, through this client, to read and clear the Authorization
     * token.
     */
    AuthUtil authManager = AuthUtil.getInstance();

    /**
     * AuthInterceptor passes this to ManagerListener.getAuthUrl when deciding whether a 403 means
     * an expired token.
     */
    String serverUrl;

    public SyncHttpClient(String url) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);

        AuthInterceptor interceptor = new AuthInterceptor(this);
        builder.addNetworkInterceptor(interceptor);

        httpClient = builder.build();
        // The dispatcher limit applies to enqueued asynchronous calls; performRequest uses
        // execute, which it does not throttle. Clients derived with newBuilder share this
        // dispatcher.
        httpClient.dispatcher().setMaxRequests(1);

        serverUrl = url;
    }

    /**
     * Copies a fixed set of response headers into a ParamMap; any header the response lacks is
     * stored as null.
     */
    private static ParamMap extractHeaders(Response response) {
        Headers headers = response.headers();
        ParamMap map = new ParamMap();
        map.put("_video-ctx", headers.get("_video-ctx"));
        map.put("crc32", headers.get("crc32"));
        map.put("ocloud-block-mising", headers.get("ocloud-block-mising"));
        map.put("publicKey", headers.get("publicKey"));
        map.put("ocloud-io-limit-level", headers.get("ocloud-io-limit-level"));

        // serverTime is copied only when limit-level is also present; limit-level is put again
        // with the value already stored above.
        if (headers.get("ocloud-io-limit-serverTime") != null && headers.get("ocloud-io-limit-level") != null) {
            map.put("ocloud-io-limit-serverTime", headers.get("ocloud-io-limit-serverTime"));
            map.put("ocloud-io-limit-level", headers.get("ocloud-io-limit-level"));

        }


        return map;
    }

    /**
     * Reads the whole body into memory, then maps the result to a status code. The code becomes -2
     * if reading was cancelled, or -9 for a 403 that the interceptor flagged as token expiry. It
     * becomes the JSON code field when a 200 or 206 JSON body carries a code other than 200 or 0
     * and a non-empty errmsg. For example, HTTP 200 with {"code":5,"errmsg":"x"} and no error key
     * gives statusCode 5 and the whole body text as errorMessage. The response is closed before
     * returning.
     */
    private static SyncResponse parseResponse(Response response, String remoteAddr, long timeTotal, boolean tokenExpired) {
        byte[] responseBody = null;
        String errorMessage = null;
        int statusCode = response.code();

        HttpUrl request = response.request().url();

        try {
            ResponseBody body = response.body();
            responseBody = body.bytes();
        } catch (IOException | IllegalStateException ex) {
            LogUtil2.error(TAG, "------->response exception:" + ex.toString() + "   code:" + statusCode);
            ex.printStackTrace();
            if (ex instanceof UploadCancelChecker.UploadCancelledException) {
                statusCode = -2;
            }
            errorMessage = ex.getMessage();
        }

        // 认证失效
        if (statusCode == 403) {
            if (tokenExpired) {
                statusCode = -9;
            }
        }

        JSONObject jsonObject = null;

        // mediaType drops parameters, so application/json; charset=utf-8 still matches.
        if (mediaType(response).equals("application/json") && responseBody != null) {
            try {
                jsonObject = StringUtil.parseJson(responseBody);
                if (response.code() != 200 && response.code() != 206) {
                    errorMessage = jsonObject.optString("error", new String(responseBody, "utf-8"));
                } else {
                    if (jsonObject.optInt("code") != 200 && jsonObject.optInt("code") != 0 && !TextUtils.isEmpty(jsonObject.optString("errmsg"))) {
                        errorMessage = jsonObject.optString("error", new String(responseBody, "utf-8"));
                        statusCode = jsonObject.optInt("code");
                    }
                }
            } catch (Exception e) {
                // A parse failure sets errorMessage only for codes below 300; otherwise the
                // earlier value stays, normally null.
                if (response.code() < 300) {
                    errorMessage = e.getMessage();
                }
            }
        } else if (response.code() != 200 && response.code() != 206) {
            // A non-JSON error body becomes the message as UTF-8 text, or the literal "null body"
            // if reading failed.
            errorMessage = responseBody != null ? new String(responseBody, StandardCharsets.UTF_8) : "null body";
        }

        // Receives both the possibly remapped statusCode and the raw HTTP code.
        ResponseInfo info = new ResponseInfo(jsonObject, extractHeaders(response), statusCode, response.code(), request.host(), request.encodedPath(), remoteAddr, request.port(), timeTotal, responseLength(response), errorMessage, response);
        LogUtil2.debug(TAG, "ResponseInfo created in onRet, status code: " + info.statusCode + ", Raw code: " + statusCode + ", Info: " + info.toString());
        com.android.ex.chips.util.CloudUtils.closeQuietly(response);
        return new SyncResponse(info, responseBody);
    }

    /**
     * Measures the request body, not the response: 0 when there is none, as for the GET from
     * postWithState, and -1 if contentLength throws.
     */
    private static long responseLength(Response response) {
        try {
            RequestBody body = response.request().body();
            if (body == null) {
                return 0L;
            }
            return body.contentLength();
        } catch (Throwable ex) {
            //不处理
            return -1L;
        }
    }

    /**
     * Needs a response with a non-null body; returns an empty string when no content type was
     * sent, which never matches JSON.
     */
    private static String mediaType(Response response) {
        MediaType mediaType = response.body().contentType();
        if (mediaType == null) {
            return "";
        } else {
            return mediaType.type() + "/" + mediaType.subtype();
        }
    }

    /**
     * Clears the authorization kept by authManager, which AuthInterceptor reads for later
     * requests.
     */
    public void release() {
        if (authManager != null) {
            authManager.clearAuthorization();
        }
    }

    /**
     * Sends the first size bytes of data, so size must fit within data or RequestBody.create
     * throws. Null or empty data sends an empty body and ignores size.
     */
    public SyncResponse postBytes(String path, byte[] data, int size, ParamMap params, String location, ProgressListener progressListener,
                                  UploadCancelChecker cancellationSignal, boolean useTransportInGprs, int ioLimitLevel) {
        RequestBody body;
        if (data != null && data.length > 0) {
            body = RequestBody.create(MediaType.parse("application/octet-stream"), data, 0, size);
        } else {
            body = RequestBody.create(MediaType.parse("application/octet-stream"), new byte[0], 0, 0);
        }

        return sendRequest(path, params, location, body, progressListener, cancellationSignal, useTransportInGprs, ioLimitLevel);
    }

    /**
     * A non-empty file wins over the byte array. data.key is parsed as the media type,
     * data.options become params, and data.token is passed as location, which performRequest
     * writes to the User-Agent header. With neither a file nor bytes, returns
     * ResponseInfo.emptyFile without touching the network.
     */
    public SyncResponse postFile(String path, UploadData data, ProgressListener progress, UploadCancelChecker cancellationSignal, boolean useTransportInGprs, int ioLimitLevel) {
        SyncResponse response;

        if (data.file != null && data.file.length() > 0L) {
            RequestBody body = RequestBody.create(MediaType.parse(data.key), data.file);
            response = sendRequest(path, data.options, data.token, body, progress, cancellationSignal, useTransportInGprs, ioLimitLevel);
            return response;
        } else if (data.data != null && data.data.length > 0) {
            RequestBody body = RequestBody.create(MediaType.parse(data.key), data.data);
            return sendRequest(path, data.options, data.token, body, progress, cancellationSignal, useTransportInGprs, ioLimitLevel);
        } else {
            ResponseInfo info = ResponseInfo.emptyFile();
            response = new SyncResponse(info, null);
            return response;
        }
    }

    /**
     * Sends no progress listener or cancel checker; json must be non-null.
     */
    public SyncResponse postJson(String path, ParamMap params, String location, JSONObject json, boolean useTransportInGprs, int ioLimitLevel) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
        return sendRequest(path, params, location, body, null, null, useTransportInGprs, ioLimitLevel);
    }

    private SyncResponse sendRequest(String path, ParamMap params, String location, RequestBody body,
                                     ProgressListener progress, UploadCancelChecker cancel, boolean useTransportInGprs, int ioLimitLevel) {
        // The wrapper carries progress, cancellation and the transport flags. The call goes
        // through the base httpClient, without ProgressInterceptor, and with a fresh
        // InterceptInfo.
        ProgressRequestBody requestBody = new ProgressRequestBody(body, progress, cancel, useTransportInGprs, ioLimitLevel);
        Request.Builder builder = new Request.Builder();
        builder.url(path);
        builder.method("POST", requestBody);

        return performRequest(null, httpClient, builder, params, location);
    }

    /**
     * Declares IOException, but the methods it delegates to return errors inside a SyncResponse.
     */
    public SyncResponse post(String path, ParamMap params, String location, boolean useTransportInGprs, int ioLimitLevel) throws IOException {
        return this.postWithListener(path, params, location, (ProgressListener) null, useTransportInGprs, ioLimitLevel);
    }

    public SyncResponse postWithListener(String path, ParamMap params, String location, ProgressListener progressListener, boolean useTransportInGprs, int ioLimitLevel) {
        return this.postWithState((InterceptInfo) null, path, params, location, progressListener, useTransportInGprs, ioLimitLevel);
    }

    /**
     * Sends a GET, not a POST, through a client derived with ProgressInterceptor added; if state
     * is given, the interceptor's timing and token results land in it.
     */
    public SyncResponse postWithState(InterceptInfo state, String path, ParamMap params, String location, ProgressListener progressListener, boolean useTransportInGprs, int ioLimitLevel) {
        OkHttpClient.Builder builder = this.httpClient.newBuilder();
        ProgressInterceptor progressInterceptor = new ProgressInterceptor(this, progressListener, useTransportInGprs, ioLimitLevel);
        builder.addInterceptor(progressInterceptor);

        Request.Builder requestBuilder = (new Request.Builder()).get();
        requestBuilder.url(path);

        OkHttpClient client = builder.build();
        return performRequest(state, client, requestBuilder, params, location);
    }

    /**
     * Writes headers into the caller's params map in place; bucket is filled only when absent,
     * while every other header here overwrites. Runs the call synchronously, and request failures
     * caught below come back as an error SyncResponse instead of an exception.
     */
    public SyncResponse performRequest(InterceptInfo state, OkHttpClient client, Request.Builder requestBuilder, ParamMap params, String location) {
        if (params == null) {
            params = new ParamMap();
        }

        String bucket = (String) params.get("bucket");

        if (bucket == null) {
            params.put("bucket", CloudSettings.getBucket(CloudApplication.appContext.getApplicationContext()));
        }

        params.put("User-Agent", location);
        params.put("OCLOUD-IMEI", CloudDeviceInfo.getEncryptedImei(CloudApplication.appContext));
        params.put("TimeStamp", String.valueOf(System.currentTimeMillis()));
        params.put("OCLOUD-VERSION", CloudDeviceInfo.getVersionCode(CloudApplication.appContext));
        params.put("OCLOUD-MODEL", CloudDeviceInfo.getMarketName());
        params.put("OCLOUD-BRAND", CloudDeviceInfo.getBrand());
        params.put("OCLOUD-COLOROS", CloudDeviceInfo.getOpporomVersion());
        params.put("OCLOUD-REGISTRATION-ID", OPushManager.getInstance().getRegistrationId());
        params.put("OCLOUD-GRAY", "201804");
        params.put("OCLOUD-REGION-MARK", RuntimeEnvironment.getRegionMark());
        params.put("OCLOUD-REGION", CloudDeviceInfo.getRegion(CloudApplication.appContext));

        // The OTA version is URL-encoded before it is used as a header value; if encoding fails,
        // the header is left out.
        if (!TextUtils.isEmpty(CloudDeviceInfo.getOtaVersion())) {
            try {
                params.put("OCLOUD-OTA-VERSION", URLEncoder.encode(CloudDeviceInfo.getOtaVersion(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        InterceptInfo interceptInfo = state;
        if (state == null) {
            interceptInfo = new InterceptInfo();
        }

        Request request = null;
        Response response = null;
        try {
            CloudUtils.buildHeadersWithCallback(requestBuilder, params);
            // AuthInterceptor casts this tag, so it must be set before build.
            requestBuilder.tag(interceptInfo);
            request = requestBuilder.build();

            Call call = client.newCall(request);

            response = call.execute();
            // newBuilder keeps the tag through the interceptor, so this is the same InterceptInfo
            // it filled.
            InterceptInfo i = (InterceptInfo) response.request().tag();
            SyncResponse result = parseResponse(response, i.remoteAddress, i.elapsedMillis, i.tokenExpired);
            return result;
        } catch (Exception ex) {
            String authorization = CloudSettings.getAuthorization(CloudApplication.appContext.getApplicationContext());
            LogUtil2.error(TAG, "-----> auth = " + (TextUtils.isEmpty(authorization) ? "empty" : "***") + ", request:" +
                    request.toString() + ", " + request.headers() + ", error = " + ex.toString());

            int code;
            String errorMessage = ex.getMessage();

            if (ex instanceof UploadCancelChecker.UploadCancelledException) {
                LogUtil2.error(TAG, "--------->CancellationException");
                code = -2;
            } else if (ex instanceof UnknownHostException) {
                code = -1003;
            } else if (errorMessage != null && (errorMessage.indexOf("Broken pipe") == 0 || errorMessage.contains("Connection reset") || errorMessage.contains("unexpected end of stream on Connection"))) {
                code = -1005;
            } else if (ex instanceof SocketTimeoutException) {
                code = -1001;
            } else if (ex instanceof ConnectException) {
                code = -1004;
            } else {
                code = -1;
            }

            closeQuietly(response);

            HttpUrl requestUrl = request.url();
            // The error info has no headers, no JSON and no raw code, with zero time and zero
            // length.
            ResponseInfo info = new ResponseInfo(null, null, code, requestUrl.host(), requestUrl.encodedPath(), "", requestUrl.port(), 0.0, 0L, ex.getMessage());

            return new SyncResponse(info, null);
        } finally {
            // Runs after either return, and also closes a response that parseResponse has already
            // closed.
            if (response != null) {
                response.body().close();
            }

            closeQuietly(response);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存拦截一些返回数据
     */
    public static class InterceptInfo {
        /**
         * Set by AuthInterceptor on a 403 from a non-auth URL; parseResponse then reports -9.
         */
        public boolean tokenExpired = false;
        /**
         * Stays empty when the socket address is unavailable.
         */
        public String remoteAddress = "";
        /**
         * Measured around chain.proceed inside AuthInterceptor.
         */
        public long elapsedMillis = 0L;
    }
}
