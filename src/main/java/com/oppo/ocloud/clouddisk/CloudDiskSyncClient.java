/*
 * Sends synchronous GET and POST requests through one OkHttp client and turns each outcome into a
 * SyncPayload: a ResponseInfo plus the raw body bytes when they were read. The public methods
 * build a body (JSON, file, bytes or none) and go through postBody or request, and both end in
 * execute. execute merges common headers, fills in bucket, User-Agent and a timestamp, runs the
 * call, and reads the body through a counting wrapper for progress and cancellation. It then
 * classifies the result. Exceptions raised while sending or reading are caught there and become
 * negative status codes, after which pooled connections are evicted.
 */
package com.oppo.ocloud.clouddisk;

import app.upload.response.ResponseInfo;

import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.qiniu.android.dns.DnsManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

import app.upload.crypto.CloudSettings;
import app.upload.crypto.ParamMap;
import app.upload.crypto.StringUtil;
import app.upload.response.ProgressListener;
import app.upload.response.ProgressRequestBody;
import app.upload.response.CountingResponseBody;
import app.upload.response.UploadCancelChecker;
import app.upload.response.UploadData;
import text.LogHelper;

public class CloudDiskSyncClient {
    /**
     * Built once in the constructor and shared by every request from this instance. Its connection
     * pool is cleared whenever a request fails with an exception.
     */
    private okhttp3.OkHttpClient httpClient;
    String endpoint;
    AuthUtil authUtil = AuthUtil.getInstance();

    /**
     * The defaults are 10 seconds to connect, 30 seconds to read and write, and no DnsManager.
     */
    public CloudDiskSyncClient() {
        this(10, 30, null);
    }

    public CloudDiskSyncClient(String str) {
        this(10, 30, null);
        this.endpoint = str;
    }

    public void setEndpoint(String str) {
        this.endpoint = str;
    }

    /**
     * Timeouts are in seconds, and OkHttp retries connection failures by itself. Name lookups go
     * through a DnsAdapter that is given this instance.
     */
    public CloudDiskSyncClient(int connectTimeout, int responseTimeout, DnsManager dns) {
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.readTimeout(responseTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(responseTimeout, TimeUnit.SECONDS);
        builder.dns(new DnsAdapter(this));
        httpClient = builder.build();
    }

    /**
     * Sends a bodyless GET through request with no progress listener. execute places the token in
     * the User-Agent header.
     */
    public SyncPayload post(String reqUrl, ParamMap headers, String token, UploadCancelChecker checker) {
        return request(null, reqUrl, headers, token, null, checker);
    }

    /**
     * The body carries the JSON's string form with media type application/json, and no progress
     * listener is attached.
     */
    public SyncPayload postJson(String reqUrl, ParamMap headers, String token, JSONObject json, UploadCancelChecker checker) {
        okhttp3.RequestBody body = okhttp3.RequestBody.create(
                okhttp3.MediaType.parse("application/json"),
                json.toString());
        return postBody(reqUrl, headers, token, body, null, checker);
    }

    /**
     * The body is chosen in order. A non-empty file is sent with uploadData.key as its media type.
     * Otherwise non-empty data bytes are sent, with no media type when key is empty. Otherwise
     * nothing is sent, and the method returns an empty-file ResponseInfo with no bytes. The
     * options map supplies the headers, and the token becomes User-Agent.
     */
    public SyncPayload uploadFile(String reqUrl, UploadData uploadData, ProgressListener listener, UploadCancelChecker checker) {
        SyncPayload payload = null;
        okhttp3.RequestBody body;
        if (uploadData.file != null && uploadData.file.length() > 0) {
            body = okhttp3.RequestBody.create(okhttp3.MediaType.parse(uploadData.key), uploadData.file);
        } else if (uploadData.data != null && uploadData.data.length > 0) {
            LogHelper.logWithTag("mimeType:", uploadData.key,"CloudDiskSyncClient");
            body = okhttp3.RequestBody.create(!TextUtils.isEmpty(uploadData.key)?okhttp3.MediaType.parse(uploadData.key): null,uploadData.data);
        } else {
            ResponseInfo result = ResponseInfo.emptyFile();
            payload = new SyncPayload(result, null);
            body = null;
        }
        if(body!=null){
            payload = postBody(reqUrl, uploadData.options, uploadData.token, body, listener, checker);
        }else {
            LogUtil2.error("CloudDiskSyncClient","======file null");
        }
        return payload;
    }

    /**
     * Only the first length bytes of data are sent, so length must not exceed data.length. Null or
     * empty data sends an empty body. mediaType is passed in the position where execute expects
     * the User-Agent value, so it ends up in that header.
     */
    public SyncPayload uploadBytes(String reqUrl, byte[] data, int length, ParamMap headers, String mediaType, ProgressListener listener, UploadCancelChecker checker) {
        okhttp3.RequestBody body;
        if (data != null && data.length > 0) {
            body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), data, 0, length);
        } else {
            body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), new byte[0], 0, 0);
        }
        return postBody(reqUrl, headers, mediaType, body, listener, checker);
    }

    /**
     * Wraps the body in a ProgressRequestBody so the listener sees upload progress and the checker
     * can stop the write. execute supplies a default Extras.
     */
    private SyncPayload postBody(String reqUrl, ParamMap headers, String token, okhttp3.RequestBody body, final ProgressListener listener, final UploadCancelChecker checker) {
        LogUtil2.debug("CloudDiskSyncClient", " syncPost url:" + reqUrl);
        ProgressRequestBody requestBody = new ProgressRequestBody(body, listener, checker, false, 0);
        okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder();
        reqBuilder.url(reqUrl);
        reqBuilder.method("POST", requestBody);
        return execute(null, httpClient, reqBuilder, headers, token, listener, checker);
    }

    /**
     * extras may be null; execute then creates a default one and tags the request with it.
     */
    public SyncPayload request(Extras extras, String reqUrl, ParamMap headers, String token, final ProgressListener listener, final UploadCancelChecker checker) {
        okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder();
        reqBuilder.get();
        reqBuilder.url(reqUrl);
        return execute(extras, httpClient, reqBuilder, headers, token, listener, checker);
    }

    /**
     * Header order matters. Common headers overwrite caller entries with the same key. bucket is
     * filled only when absent. User-Agent and TimeStamp always overwrite. The caller's ParamMap
     * itself is modified. Results follow one of three paths: body read, response without body, or
     * failure.
     */
    private SyncPayload execute(Extras extras, okhttp3.OkHttpClient httpClient, okhttp3.Request.Builder reqBuilder, ParamMap headers, String userAgent, final ProgressListener listener, final UploadCancelChecker checker) {
        String errorDescribe = "null body";
        if (headers == null) {
            headers = new ParamMap();
        }
        HashMap<String, String> signHeaders = new HashMap<String, String>();
        HttpClientHelper.addCommonHeader(CloudApplication.appContext, signHeaders);
        headers.putAll(signHeaders);
        if (headers.get("bucket") == null) {
            headers.put("bucket", CloudSettings.getBucket(CloudApplication.appContext));
        }
        headers.put("User-Agent", userAgent);
        headers.put("TimeStamp",String.valueOf(System.currentTimeMillis()));

        if (extras == null) {
            extras = new Extras();
        }
        ResponseInfo respInfo;
        // Stays 200 unless a failure is classified below. It is used as the status code only on
        // the failure path.
        int finallyCode = 200;
        boolean didException = false;
        boolean received = false;
        Exception exception = null;
        okhttp3.Response response = null;
        okhttp3.Request req = null;
        JSONObject json;
        byte[] responseData = null;

        // Errors thrown while sending or while classifying a failure are swallowed;
        // the result is then built from the state reached so far.
        try {
            try {
                CloudUtils.buildHeadersWithCallback(reqBuilder, headers);
                reqBuilder.tag(extras);
                req = reqBuilder.build();
                okhttp3.Call call = httpClient.newCall(req);
                response = call.execute();

                // Reads the Extras back from the tag of the request that produced the response,
                // not from the local variable.
                extras = (Extras) response.request().tag();
                // readResponseBody closes the response, so later code uses only its code, headers
                // and content type. received marks that the body bytes were fully read.
                responseData = readResponseBody(response, listener, checker);
                received = true;
            } catch (Exception e) {
                LogUtil2.error("CloudDiskSyncClient", "-----> request:" + req.toString() + ", " + req.headers() + ", error = " + e.toString());
                LogUtil2.error("CloudDiskSyncClient", "respon code:" + (response != null ? response.code() : "-1"));
                e.printStackTrace();
                didException = true;
                exception = e;
                // The fallback code for exceptions not matched below. The order of checks matters.
                // SocketTimeoutException is an InterruptedIOException, so testing it first gives
                // -1001 rather than -2. ConnectException is a SocketException, so it gets -1004
                // before the "Socket closed" check is reached.
                finallyCode = -17;
                String msg = e.getMessage();
                LogUtil2.debug("CloudDiskSyncClient", "msg:" + msg);
                // A 404 outranks the exception type: if reading a 404 body throws, the code is
                // -18.
                if (response != null && response.code() == 404) {
                    LogUtil2.error("CloudDiskSyncClient", "--------->FileNotFountException");
                    finallyCode = -18;
                } else if (e instanceof UploadCancelChecker.UploadCancelledException) {
                    LogUtil2.error("CloudDiskSyncClient", "--------->CancellationException");
                    finallyCode = -2;
                } else if (e instanceof SocketTimeoutException) {
                    LogUtil2.error("CloudDiskSyncClient", "--------->SocketTimeoutException");
                    finallyCode = -1001;
                } else if (e instanceof InterruptedIOException) {
                    LogUtil2.error("CloudDiskSyncClient", "--------->InterruptedIOException");
                    finallyCode = -2;
                } else if (e instanceof UnknownHostException) {
                    LogUtil2.error("CloudDiskSyncClient", "--------->UnknownHostException");
                    finallyCode = -1003;
                } else if (msg != null && (msg.indexOf("Broken pipe") == 0 || msg.contains("Connection reset") || msg.contains("unexpected end of stream on Connection"))) {
                    LogUtil2.error("CloudDiskSyncClient", "--------->Broken pipe");
                    this.httpClient.connectionPool().evictAll();
                    finallyCode = -1005;
                } else if (e instanceof ConnectException) {
                    LogUtil2.error("CloudDiskSyncClient", "--------->ConnectException");
                    finallyCode = -1004;
                } else if (e instanceof SSLException) {
                    LogUtil2.error("CloudDiskSyncClient", "--------->SSLException");
                    finallyCode = -1004;
                } else if (e instanceof SocketException) {
                    LogUtil2.error("CloudDiskSyncClient", "--------->SocketException");
                    finallyCode = -1004;
                    // Only the exact message "Socket closed" turns a SocketException into -5001.
                    if (e.getMessage() != null && e.getMessage().equals("Socket closed")) {
                        finallyCode = -5001;
                    }
                }
                // Every exception path clears pooled connections, so the next request opens new
                // ones.
                this.httpClient.connectionPool().evictAll();
            }
        } catch (Throwable t) {
            // result is built below
        }

        if (received) {
            int rawCode = response.code();
            int code = response.code();
            // A 403 becomes -9 only when the Extras has forbidden set; rawCode keeps the original.
            if (code == 403) {
                if (extras.forbidden) {
                    code = -9;
                }
            }
            // contentTypeOf drops parameters, so "application/json; charset=utf-8" matches. On 200
            // or 206 the call succeeds when the JSON code is 200 or 0, or when errmsg is empty.
            // Otherwise code takes the JSON code, and the error text comes from "error", falling
            // back to the whole body. For example, HTTP 200 with
            // {"code":401,"errmsg":"x","error":"denied"} gives code 401 and error "denied".
            if ((contentTypeOf(response)).equals("application/json") && responseData != null) {
                json = null;
                try {
                    json = StringUtil.parseJson(responseData);
                    if (response.code() == 200 || response.code() == 206) {
                        if (json.optInt("code") == 200 || json.optInt("code") == 0
                                || TextUtils.isEmpty(json.optString("errmsg"))) {
                            errorDescribe = null;
                        } else {
                            errorDescribe = json.optString("error", new String(responseData, StandardCharsets.UTF_8));
                            code = json.optInt("code");
                        }
                    } else {
                        errorDescribe = json.optString("error", new String(responseData, StandardCharsets.UTF_8));
                    }

                } catch (Exception e) {
                    // For an unparsable JSON body, the parse message is kept only for status codes
                    // below 300; otherwise the error is null.
                    errorDescribe = null;
                    if (response.code() < 300) {
                        errorDescribe = e.getMessage();
                    }
                }
            } else {
                json = null;
                // For a non-JSON body, 200 and 206 clear the error and other codes use the body
                // text. When there are no body bytes, the error stays "null body".
                if (response.code() == 200 || response.code() == 206) {
                    errorDescribe = null;
                } else if (responseData != null) {
                    errorDescribe = new String(responseData, StandardCharsets.UTF_8);
                }
            }

            okhttp3.HttpUrl url = req.url();
            // contentLength measures the request body that was sent, not the response.
            respInfo = new ResponseInfo(json, extractHeaders(response), code, rawCode,
                    url.host(), url.encodedPath(), extras.detail, url.port(), extras.measure,
                    contentLength(response), errorDescribe, response);
            StringBuilder builder = LogHelper.newBuilder("ResponseInfo created in onRet, status code: ");
            LogHelper.appendAll(builder, respInfo.statusCode, ", Raw code: ", rawCode, ", Info: ");
            LogUtil2.debug("CloudDiskSyncClient", builder.append(respInfo.toString()).toString());
            return new SyncPayload(respInfo, responseData);
        }

        String str_err;

        // Reached when a response exists but neither the read finished nor an Exception was
        // caught, for example when an Error stopped reading. No body is parsed on this path.
        if ((response != null) && !didException) {
            int rawCode = response.code();
            int code = rawCode == 403 && extras.forbidden ? -9 : rawCode;
            (contentTypeOf(response)).equals("application/json");
            // The error is null for 200 and 206; otherwise it is the initial "null body".
            str_err = rawCode == 200 || rawCode == 206 ? null : errorDescribe;

            okhttp3.HttpUrl url = req.url();
            respInfo = new ResponseInfo(null, extractHeaders(response), code, rawCode, url.host(),
                    url.encodedPath(), extras.detail, url.port(), extras.measure,
                    contentLength(response), str_err, response);
            StringBuilder builder = LogHelper.newBuilder("ResponseInfo created in onRet, status code: ");
            LogHelper.appendAll(builder, respInfo.statusCode, ", Raw code: ", rawCode, ", Info: ");
            LogUtil2.debug("CloudDiskSyncClient", builder.append(respInfo.toString()).toString());
            return new SyncPayload(respInfo, null);
        } else {
            // Failure path. The status code is finallyCode, and the raw code is the response code,
            // or 200 when no response arrived. The message is the exception's message, or a single
            // space when there was none.
            int code;
            if (response != null) {
                code = response.code();
            } else {
                code = 200;
            }
            okhttp3.HttpUrl url = req.url();
            respInfo = new ResponseInfo(null, null, finallyCode, code, url.host(), url.encodedPath(),
                    "", url.port(), 0.0, 0L, exception != null ? exception.getMessage() : " ", null);
            return new SyncPayload(respInfo, null);
        }
    }

    /**
     * Returns 0 for a GET, which has no body, and -1 when the size is unknown or reading it
     * throws.
     */
    private static long contentLength(okhttp3.Response response) {
        try {
            okhttp3.RequestBody body = response.request().body();
            if (body == null) {
                return 0;
            }
            return body.contentLength();
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * Copies a fixed set of response headers, storing absent ones as null values. The server-time
     * header is copied only when the limit-level header is present too.
     */
    private static ParamMap extractHeaders(okhttp3.Response response) {
        okhttp3.Headers headers = response.headers();
        ParamMap map = new ParamMap();
        map.put("_video-ctx", headers.get("_video-ctx"));
        map.put("crc32", headers.get("crc32"));
        map.put("ocloud-block-mising", headers.get("ocloud-block-mising"));
        map.put("publicKey", headers.get("publicKey"));
        map.put("ocloud-io-limit-level", headers.get("ocloud-io-limit-level"));
        if (headers.get("ocloud-io-limit-serverTime") != null && headers.get("ocloud-io-limit-level") != null) {
            map.put("ocloud-io-limit-serverTime", headers.get("ocloud-io-limit-serverTime"));
            map.put("ocloud-io-limit-level", headers.get("ocloud-io-limit-level"));
        }
        return map;
    }

    /**
     * Returns type and subtype only, with parameters dropped, or an empty string when the body
     * declares no content type.
     */
    private static String contentTypeOf(okhttp3.Response response) {
        okhttp3.MediaType mediaType = response.body().contentType();
        if (mediaType == null) {
            return "";
        }
        return mediaType.type() + "/" + mediaType.subtype();
    }

    /**
     * CountingResponseBody reports download progress to the listener and lets the checker abort
     * the read; execute maps an UploadCancelledException to -2. Both the wrapped and the original
     * responses are closed, even on error.
     */
    private static byte[] readResponseBody(okhttp3.Response response, ProgressListener listener, UploadCancelChecker checker) throws IOException {
        okhttp3.Response decompressedResponse = null;
        try {
            okhttp3.Response.Builder builder = response.newBuilder();
            builder.body(new CountingResponseBody(response.body(), listener, checker, false, 0));
            decompressedResponse = builder.build();
            return decompressedResponse.body().bytes();
        } finally {
            com.android.ex.chips.util.CloudUtils.closeQuietly(decompressedResponse);
            com.android.ex.chips.util.CloudUtils.closeQuietly(response);
        }
    }

    /**
     * Per-request data carried as the OkHttp request tag. forbidden turns a 403 into -9, and
     * detail and measure are copied into ResponseInfo.
     */
    public static class Extras {
        public boolean forbidden;
        public String detail;
        public long measure;

        public Extras() {
            forbidden = false;
            detail = "";
            measure = 0;
        }
    }
}
