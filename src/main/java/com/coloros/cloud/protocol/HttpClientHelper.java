/*
 * Builds and sends the app's HTTP requests through one shared OkHttpClient held by a process-wide
 * singleton. Static helpers assemble header maps. Every map gets a common set of device, locale
 * and version headers. Some also carry a token, either AES-encrypted and hex-encoded next to a hex
 * session key, or sent raw. Each post and get variant turns its input into a RequestBody or a
 * query string and sends it through execute, which wraps IOException as CloudException.
 * uploadByteArray and downloadByteArray chain these pieces into full round trips that convert
 * between Base64 strings and server bytes, and the last two helpers parse a response body through
 * ProtocolResponse.
 */
package com.coloros.cloud.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.coloros.cloud.AppComponent;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.policy.SyncPolicy;
import com.coloros.cloud.push.OPushManager;
import com.coloros.cloud.response.CloudResponse;
import com.coloros.cloud.util.AesCipherUtils;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

public class HttpClientHelper {
    private final static String TAG = "HttpClientHelper";
    /**
     * Created when the class loads, so the constructor reads SyncPolicy.sInstance at that moment,
     * and the timeouts chosen then stay for the life of the process.
     */
    private final static HttpClientHelper sHttpClient = new HttpClientHelper();
    /**
     * Method selectors understood by buildRequest; any other value makes it throw CloudException.
     */
    private static final int POST = 1;
    private static final int GET = 2;

    private static final boolean ENABLE_HEADERS_TOKEN_ENCRYPT = true;

    private OkHttpClient mHttpClient = null;

    /**
     * One file entry for the multipart post: file supplies the part's file name and streamed
     * content, while type and md5 are sent as separate form fields ahead of it.
     */
    public static class FileParam {
        final String key;
        final File file;
        final String type;
        final String md5;

        public FileParam(String key, File file, String type, String md5) {
            super();
            this.key = key;
            this.file = file;
            this.type = type;
            this.md5 = md5;
        }
    }

    public static HttpClientHelper getInstance() {
        return sHttpClient;
    }

    /**
     * 设置请求参数。加密token
     *
     * @param context context.
     * @return headers.
     */
    public static HashMap<String, String> buildHttpRequestHeaders(AppComponent context) {
        // The token is read through the application context, not the passed component; only the
        // session key is derived from the component's own context.
        String token = AccountUtils.getToken(CloudApplication.appContext);
        HashMap<String, String> headers = new HashMap<>();

        // The cast requires context to be an AppComponentImpl, otherwise a ClassCastException is
        // thrown before any header is built.
        AppComponentImpl cloudContext = (AppComponentImpl) context;
        // Both byte arrays are hex-encoded so they can travel as header text.
        String sessionKey = AesCipherUtils.toHex(
                AesCipherUtils.wrapKey(cloudContext.getContext()));
        String headToken =
                AesCipherUtils.toHex(AesCipherUtils.encryptBody(token));
        headers.put("OCLOUD-SESSIONKEY", sessionKey);
        headers.put("OCLOUD-TOKEN", headToken);
        // Common headers are added last and would overwrite any shared key, though none of their
        // names overlap with the two above.
        addCommonHeader(((AppComponentImpl) context).getContext(), headers);

        return headers;
    }

    /**
     * Unlike buildHttpRequestHeaders, puts the raw token in OCLOUD-TOKEN, adds no session-key
     * header and fixes Content-Type to JSON; postEncypt pairs these headers with encryptPost,
     * which carries the key inside the body instead.
     */
    public static HashMap<String, String> buildHttpRequestHeadersNoEncypt(AppComponent context) {
        String token = AccountUtils.getToken(CloudApplication.appContext);
        HashMap<String, String> headers = new HashMap<>();
        String contentType = "application/json";
        headers.put("Content-Type", contentType);
        headers.put("OCLOUD-TOKEN", token);
        addCommonHeader(((AppComponentImpl) context).getContext(), headers);
        return headers;
    }

    /**
     * OCLOUD-LOCATION and OCLOUD-LANG both take Locale.getDefault().toString(), for example
     * "en_US". The timestamp is epoch milliseconds at build time, so a header map kept and reused
     * later carries an old time.
     */
    public static void addCommonHeader(final Context context, HashMap<String, String> headers) {
        String imeiCode = CloudDeviceInfo.getEncryptedImei(context);
        String timestamp = Long.toString(System.currentTimeMillis());
        Locale locale = Locale.getDefault();
        String locationStr = locale.toString();

        headers.put("OCLOUD-IMEI", imeiCode);
        headers.put("OCLOUD-TIMESTAMP", timestamp);
        headers.put("OCLOUD-LOCATION", locationStr);
        headers.put("OCLOUD-LANG", locationStr);
        headers.put("OCLOUD-REGISTRATION-ID",
                OPushManager.getInstance().getRegistrationId());
        headers.put("OCLOUD-VERSION",
                CloudDeviceInfo.getVersionCode(CloudApplication.appContext));
        headers.put("OCLOUD-MODEL", CloudDeviceInfo.getMarketName());
        headers.put("OCLOUD-BRAND", CloudDeviceInfo.getBrand());
        headers.put("OCLOUD-BUILD-MODEL", CloudDeviceInfo.getModel());
        headers.put("OCLOUD-COLOROS", CloudDeviceInfo.getOpporomVersion());
        headers.put("OCLOUD-GRAY", "201804");
        headers.put("OCLOUD-REGION-MARK", RuntimeEnvironment.getRegionMark());
        headers.put("OCLOUD-REGION", CloudDeviceInfo.getRegion(context));
        final String otaVersion = CloudDeviceInfo.getOtaVersion();
        // The OTA header is only added when a version string exists, and it is URL-encoded so a
        // space becomes '+'; the encoding exception cannot occur in practice because UTF-8 is
        // always supported by the JVM.
        if (!TextUtils.isEmpty(otaVersion)) {
            try {
                headers.put("OCLOUD-OTA-VERSION", URLEncoder.encode(otaVersion, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Header set with only the common headers, no token and no session key.
     */
    public static HashMap<String, String> buildNonTokenHttpRequestHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        addCommonHeader(context, headers);
        return headers;
    }

    /**
     * Private so sHttpClient stays the only instance; every call through the client passes
     * CheckLicenseInterceptor, and the three timeouts come from SyncPolicy in seconds.
     */
    private HttpClientHelper() {
        // default settings.
        SyncPolicy policy = SyncPolicy.sInstance;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new CheckLicenseInterceptor());
        builder.connectTimeout(policy.getHttpConnectTimeout(), TimeUnit.SECONDS);
        builder.readTimeout(policy.getHttpReadTimeout(), TimeUnit.SECONDS);
        builder.writeTimeout(policy.getHttpWriteTimeout(), TimeUnit.SECONDS);
        // A failed connection is not retried by OkHttp, so it surfaces at once as an IOException
        // that execute turns into CloudException.
        builder.retryOnConnectionFailure(false);
        mHttpClient = builder.build();
    }

    /**
     * Callers using this client share its interceptor, timeouts and connection pool.
     */
    public OkHttpClient getHttpClient() {
        return mHttpClient;
    }

    /**
     * Posts the encrypted body, prefixed with the session key.
     *
     * @param httpUrl    url
     * @param postBody   postBody content
     * @param key SessionKey.
     */
    public Response encryptPost(Map<String, String> headers, String httpUrl, String postBody
    , final byte[] key) throws CloudException {

        // The body is encrypted once up front; writeTo then streams the key bytes immediately
        // followed by the ciphertext, with no separator or length prefix between them.
        final byte[] encryptBody = AesCipherUtils.encryptBody(postBody);
        // contentLength is not overridden, so it reports -1 and OkHttp sends this body with
        // chunked transfer encoding.
        return post(headers, httpUrl, new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/json;charset=UTF-8");
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                bufferedSink.write(key);
                bufferedSink.write(encryptBody);
            }
        });
    }

    /**
     * Sends postBody as plain UTF-8 JSON; a null postBody returns null without sending anything.
     */
    public Response nocryptPost(Map<String, String> headers, String httpUrl,
            String postBody)
            throws CloudException {
        byte[] encryptBody = null;
        if (postBody == null) {
            LogUtil2.warning(TAG, "encryptBody body is null");
            return null;
        } else {
            try {
                encryptBody = postBody.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil2.error(TAG, "encryptBody getBytes, e=" + e);
            }
        }

        // A final copy is needed because the anonymous RequestBody captures it.
        final byte[] encryptBodyBytes = encryptBody;
        return post(headers, httpUrl, new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/json;charset=UTF-8");
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                bufferedSink.write(encryptBodyBytes);
            }
        });
    }

    /**
     * With a null media type OkHttp encodes the string as UTF-8 and the body itself contributes no
     * Content-Type.
     */
    public Response post(Map<String, String> headers, String httpUrl, String postBody)
            throws CloudException {
        RequestBody body = RequestBody.create(null, postBody);
        LogUtil2.warning(TAG, "----do post()----- httpUrl = " + httpUrl);
        return post(headers, httpUrl, body);
    }

    public Response get(Map<String, String> headers, String httpUrl,
            Map<String, String> params) throws CloudException {
        if (TextUtils.isEmpty(httpUrl)) {
            LogUtil2.error(TAG, "httpUrl is empty.");
            return null;
        }
        HttpUrl httpsUrl = HttpUrl.parse(httpUrl);
        if (httpsUrl == null) {
            return null;
        } else {
            HttpUrl.Builder urlBuilder = httpsUrl.newBuilder();
            if (params != null) {
                for (String key : params.keySet()) {
                    urlBuilder.addQueryParameter(key, params.get(key));
                }
            }
            Request request = buildRequest(headers, urlBuilder.build().url().toString(),
                    GET, null);
            LogUtil2.warning(TAG, "get() headers OCLOUD-TIMESTAMP ="
                    + request.headers().get("OCLOUD-TIMESTAMP"));
            Response response = execute(request);
            LogUtil2.debug(TAG, "response=" + response.toString());
            return response;
        }
    }

    /**
     * Starts from CloudUtils.buildHeaders(headers), then sets URL and method; a GET never carries
     * requestBody.
     */
    private static Request buildRequest(Map<String, String> headers,
            String httpUrl, int method, RequestBody requestBody)
            throws CloudException {
        Request.Builder builder = CloudUtils.buildHeaders(headers);
        switch (method) {
            case POST:
                builder.url(httpUrl);
                builder.method("POST", requestBody);
                return builder.build();
            case GET:
                builder.url(httpUrl);
                builder.get();
                return builder.build();
            default:
                throw new CloudException();
        }
    }

    /**
     * True once either the license or the network statement has been shown; the body-taking post
     * refuses to send until then.
     */
    private boolean hasAgreeLicenseOrNetWork() {
        return PersistPrefUtils.isLicenseShown(CloudApplication.appContext) || PersistPrefUtils
                .isNetworkStatementShown(CloudApplication.appContext);
    }

    /**
     * Core post behind encryptPost, nocryptPost, the string post and uploadByteArray. It returns
     * null without a request on an empty URL or before the license or network statement has been
     * shown, so callers must handle null as well as CloudException.
     */
    public Response post(Map<String, String> headers, String httpUrl, RequestBody body)
            throws CloudException {
        if (TextUtils.isEmpty(httpUrl)) {
            LogUtil2.error(TAG, "httpUrl is empty.");
            return null;
        }
        if (!hasAgreeLicenseOrNetWork()) {
            LogUtil2.warning(TAG, "----do post()----- not allow Licensecheck  Or  NetWork ");
            return null;
        }
        Request request = buildRequest(headers, httpUrl, POST, body);
        // contentLength() may throw IOException, which is only printed so that logging never stops
        // the request.
        if (LogUtil2.forceLog) {
            try {
                // Only header names are logged, the values carry the token.
                LogUtil2.warning(TAG, "----do post()-----ContentLenght:[" + body.contentLength()
                        + ", HEADER_TIMESTAMP = " + headers.get("OCLOUD-TIMESTAMP")
                        + ", request = "+ request.toString()
                        + "  heads = "  +headers.keySet().toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The returned Response belongs to the caller, who must close it.
        Response response = execute(request);
        LogUtil2.info(TAG, "-----response-----response:[ " + (response != null ? response.toString() : " null!") + "]");
        return response;
    }

    /**
     * Synchronous: blocks the calling thread until the response arrives or a timeout fires, and
     * any IOException, timeouts included, is rethrown as CloudException with the cause attached.
     */
    private Response execute(Request request) throws CloudException {
        try {
            return mHttpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new CloudException(e);
        }

    }

    /**
     * Multipart upload where each file adds five parts in order: fileName, fileType, md5, app,
     * then the content under name "image"; two files give ten parts. The Request is built directly
     * rather than through buildRequest, so the shown license check of the other post does not run
     * here, and Headers.of rejects null keys or values.
     */
    public Response post(Map<String, String> headers, String httpUrl,
            String postBody, FileParam[] files, String appType)
            throws CloudException {
        if (TextUtils.isEmpty(httpUrl)) {
            LogUtil2.error(TAG, "httpUrl is empty.");
            return null;
        }
        MultipartBody.Builder mpb = new MultipartBody.Builder();
        mpb.setType(MultipartBody.FORM);

        LogUtil2.warning(TAG, "----do post()-----appType = " + appType + ", httpUrl = " + httpUrl);
        // A null files array adds no parts, and MultipartBody.Builder.build() throws
        // IllegalStateException for a form without any part.
        int fileLength = files != null ? files.length : 0;
        for (int i = 0; i < fileLength; i++) {
            File file = files[i].file;
            String fileName = file.getName();
            LogUtil2.info(TAG,
                    "-----post----- fileName: [" + fileName + "], md5: ["
                            + files[i].md5 + "]");
            mpb.addPart(
                    Headers.of("Content-Disposition",
                            "form-data; name=\"fileName\""), RequestBody.create(null,
                            fileName));
            mpb.addPart(
                    Headers.of("Content-Disposition",
                            "form-data; name=\"fileType\""),
                    RequestBody.create(null, files[i].type));
            mpb.addPart(
                    Headers.of("Content-Disposition",
                            "form-data; name=\"md5\""), RequestBody.create(null,
                            files[i].md5));
            mpb.addPart(
                    Headers.of("Content-Disposition",
                            "form-data; name=\"app\""), RequestBody.create(null,
                            appType));
            // The file is streamed from disk when the body is written, not read into memory here.
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), file);
            mpb.addPart(Headers.of("Content-Disposition", "form-data; name=\"image\"; filename=\"" + fileName + "\""), fileBody);
        }
        MultipartBody requestBody = mpb.build();
        Request.Builder builder = new Request.Builder();
        builder.headers(Headers.of(headers));
        builder.url(httpUrl);
        builder.method("POST", requestBody);
        Response response = execute(builder.build());
        LogUtil2.debug(TAG, "-----response-----body: [" + requestBody.toString()
                + "], response: [" + (response != null ? response.toString() : " null!") + "]");
        return response;
    }

    /**
     * upload byte array to cloud.
     *
     * @return fileId.
     */
    public static String uploadByteArray(AppComponent context, String appType, String content,
            String fileName) {
        // A null context or an empty appType, content or fileName ends the upload with null before
        // any request is made.
        if (context == null) {
            LogUtil2.error(TAG, "uploadByteArray cloudContext is null");
            return null;
        }
        if (TextUtils.isEmpty(appType)) {
            LogUtil2.error(TAG, "uploadByteArray module isEmpty");
            return null;
        }
        if (TextUtils.isEmpty(content)) {
            LogUtil2.error(TAG, "uploadByteArray content isEmpty");
            return null;
        }
        if (TextUtils.isEmpty(fileName)) {
            LogUtil2.error(TAG, "uploadByteArray md5 isEmpty");
            return null;
        }
        // content is Base64 text; Android's Base64.decode throws IllegalArgumentException on
        // malformed input, and an empty decode result also returns null.
        byte[] readBytes = Base64.decode(content, Base64.DEFAULT);
        if (readBytes == null || readBytes.length <= 0) {
            return null;
        }
        // Uses the encrypted-token headers; the target URL is whatever the factory returns for
        // these arguments and appType.
        Map<String, String> header = buildHttpRequestHeaders(context);
        URLFactory urlFactory = DefaultURLFactory.getInstance();
        String url = urlFactory.get(4, 65536, appType);
        Response httpResponse = null;

        // Same five-part layout as the multipart post but for one in-memory file: fileType is
        // empty and the md5 part carries fileName.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addPart(
                Headers.of("Content-Disposition",
                        "form-data; name=\"fileName\""), RequestBody.create(null,
                        fileName));
        builder.addPart(
                Headers.of("Content-Disposition",
                        "form-data; name=\"fileType\""),
                RequestBody.create(null, ""));
        builder.addPart(
                Headers.of("Content-Disposition",
                        "form-data; name=\"md5\""), RequestBody.create(null,
                        fileName));
        builder.addPart(
                Headers.of("Content-Disposition",
                        "form-data; name=\"app\""), RequestBody.create(null,
                        appType));
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), readBytes, 0,
                readBytes.length);
        builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"image\"; filename=\"" + fileName + "\""), fileBody);
        MultipartBody requestBody = builder.build();

        try {
            // post can return null, for example before the license is shown, or throw; both paths
            // end below as a null result.
            httpResponse = HttpClientHelper.getInstance().post(header, url, requestBody);
        } catch (CloudException e) {
            LogUtil2.error(TAG, "uploadByteArray e = " + e);
        }
        // A missing, non-2xx or bodyless response yields null.
        if (httpResponse == null || !httpResponse.isSuccessful() || httpResponse.body() == null) {
            com.android.ex.chips.util.CloudUtils.closeQuietly(httpResponse);
            return null;
        }

        String fileId = null;
        try {
            // string() reads the entire body, and the finally block closes the response whether or
            // not reading succeeded, so the closeQuietly calls after it act on an already closed
            // response.
            fileId = httpResponse.body().string();
        } catch (IOException e) {
            LogUtil2.error(TAG, "uploadByteArray io exception = " + e);
        } finally {
            httpResponse.close();
        }

        if (fileId == null) {
            com.android.ex.chips.util.CloudUtils.closeQuietly(httpResponse);
            return null;
        }

        // The body is expected to be a JSON object such as {"fileId":"abc"}, giving "abc"; valid
        // JSON that is not an object makes getAsJsonObject throw IllegalStateException, and a
        // missing fileId member makes getAsString throw NullPointerException.
        JsonElement jsonElement = null;
        try {
            JsonParser parser = new JsonParser();
            jsonElement = parser.parse(fileId);
        } catch (JsonSyntaxException jsonException) {
            LogUtil2.error(TAG,
                    "uploadByteArray json exception = " + jsonException + ", fileId = " + fileId);
        }
        if (jsonElement == null) {
            com.android.ex.chips.util.CloudUtils.closeQuietly(httpResponse);
            return null;
        }
        JsonObject object = jsonElement.getAsJsonObject();
        if (object != null) {
            fileId = object.get("fileId").getAsString();
        } else {
            fileId = null;
            com.android.ex.chips.util.CloudUtils.closeQuietly(httpResponse);
        }
        return fileId;
    }

    /**
     * download by url.
     */
    public static String downloadByteArray(AppComponent context, String appType, String fileUrl)
            throws CloudException {
        // A null context or an empty appType or fileUrl returns null without a request.
        if (context == null) {
            LogUtil2.error(TAG, "downloadByteArray cloudContext is null");
            return null;
        }
        if (TextUtils.isEmpty(appType)) {
            LogUtil2.error(TAG, "downloadByteArray module isEmpty");
            return null;
        }
        if (TextUtils.isEmpty(fileUrl)) {
            LogUtil2.error(TAG, "downloadByteArray fileUrl isEmpty");
            return null;
        }
        URLFactory urlFactory = DefaultURLFactory.getInstance();
        // The request URL is the factory's base URL with fileUrl appended as is, so fileUrl must
        // carry any separator it needs.
        String baseUrl = urlFactory.get(5, 65536, appType);
        Map<String, String> header = buildHttpRequestHeaders(context);

        // A CloudException from get propagates to the caller here, unlike uploadByteArray, which
        // catches it.
        Response httpResponse = HttpClientHelper.getInstance().get(header, baseUrl + fileUrl, null);
        if (httpResponse == null || !httpResponse.isSuccessful()) {
            com.android.ex.chips.util.CloudUtils.closeQuietly(httpResponse);
            return null;
        }
        String imageData = null;
        if (httpResponse.body() != null) {
            try {
                // Non-empty body bytes are returned Base64-encoded with DEFAULT flags, which wrap
                // lines every 76 characters; an empty body leaves the result null.
                byte[] contentBytes = httpResponse.body().bytes();
                if (contentBytes != null && contentBytes.length > 0) {
                    imageData = Base64.encodeToString(contentBytes, Base64.DEFAULT);
                } else {
                    LogUtil2.error(TAG, "downloadByteArray e = " + fileUrl);
                }
            } catch (IOException e) {
                LogUtil2.error(TAG, "downloadByteArray e = " + e);
            } finally {
                com.android.ex.chips.util.CloudUtils.closeQuietly(httpResponse);
            }
        }
        if (imageData == null) {
            com.android.ex.chips.util.CloudUtils.closeQuietly(httpResponse);
        }

        return imageData;
    }

    /**
     * Sends body as JSON through encryptPost, using the raw-token headers and a freshly wrapped
     * key as the body prefix; the URL depends only on type. A CloudException is logged and gives
     * null, and a non-null Response must be closed by the caller.
     */
    public static Response postEncypt(int type, JsonObject body) {

        HashMap<String, String> headers = buildHttpRequestHeadersNoEncypt(
                AppComponentImpl.getInstance());
        String url = DefaultURLFactory.getInstance().get(type,
                0, null);
        byte[] key;
        Response response = null;
        try {
            key = AesCipherUtils.wrapKey(CloudApplication.appContext);
            response = HttpClientHelper.getInstance().encryptPost(headers, url, body.toString(), key);
        } catch (CloudException e) {
            LogUtil2.error(TAG, "postEncypt e=" + e + " httpUrl=  " + url);
        }
        return response;
    }

    /**
     * Consumes the body, parses it with ProtocolResponse.parse and casts the content to String, so
     * non-String content throws ClassCastException. It returns null for a null response, a null
     * parse result or an IOException, and closing the response stays with the caller.
     */
    public static String getContentByResponse(Response response) {
        String content = null;
        if (response != null) {
            try {
                CloudResponse<?> cloudResponse = ProtocolResponse.parse(response.body().string());
                if (cloudResponse != null) {
                    content = (String) cloudResponse.getResponseContent();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Same read as getContentByResponse but returns the whole parsed CloudResponse; a body can be
     * read only once, so use just one of the two per response.
     */
    public static CloudResponse<?> getResultByResponse(Response response) {
        if (response != null) {
            try {
                return ProtocolResponse.parse(response.body().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
