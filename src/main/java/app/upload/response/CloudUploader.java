package app.upload.response;

import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.push.OPushManager;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils;

import app.upload.crypto.AppContext;
import app.upload.crypto.CloudSettings;
import app.upload.crypto.ParamMap;
import cloud.evberex.RequestInterceptorStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploader implementation for realizing upload;
 */
public final class CloudUploader {

    /**
     * Supplies the Authorization header; refreshed when a request is rejected with 403;
     */
    RequestInterceptorStore retryStore;

    /**
     * Http client instance;
     */
    private OkHttpClient httpClient;

    /**
     * Constructor;
     */
    public CloudUploader() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        this.retryStore = new RequestInterceptorStore();
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);
        builder.writeTimeout(60L, TimeUnit.SECONDS);
        // The interceptor reads and refreshes retryStore through this instance on every request,
        // not once at construction.
        builder.addNetworkInterceptor(new AuthInterceptor(this));
        this.httpClient = builder.build();
        this.httpClient.dispatcher().setMaxRequests(1);
    }

    /**
     * get content length of the request body of a response
     *
     * @param response http response
     * @return content length
     */
    static long getContentLength(Response response) {
        // This reports the length of the request body that was sent, not of the response: 0 when
        // there is no body, -1 when reading the length throws. OkHttp's own -1 for an unknown
        // length passes through unchanged.
        try {
            RequestBody requestBody = response.request().body();
            if (requestBody == null) {
                return 0l;
            }
            long length = requestBody.contentLength();
            return length;
        } catch (Throwable e) {
            return -1l;
        }
    }

    /**
     * extract the video headers from response
     *
     * @param response response for extracting
     * @return result instance for extracting to return
     */
    static ParamMap extractVideoHeaders(Response response) {
        Headers header = response.headers();
        ParamMap param = new ParamMap();
        param.put("_video-ctx", header.get("_video-ctx"));
        param.put("crc32", header.get("crc32"));
        param.put("ocloud-block-mising", header.get("ocloud-block-mising"));

        param.put("publicKey", header.get("publicKey"));

        param.put("ocloud-io-limit-level", header.get("ocloud-io-limit-level"));
        // The server time is added only when both io-limit headers are present; the level was
        // already put unconditionally above.
        if (header.get("ocloud-io-limit-serverTime") != null && header.get("ocloud-io-limit-level") != null) {
            param.put("ocloud-io-limit-serverTime", header.get("ocloud-io-limit-serverTime"));
            param.put("ocloud-io-limit-level", header.get("ocloud-io-limit-level"));
        }
        return param;
    }

    /**
     * get content type from the response
     *
     * @param response the response for extraction
     * @return type info of the response
     */
    static String getContentType(Response response) {
        // When no content type is present this returns an empty string, so comparisons with
        // application/json simply fail.
        MediaType type = response.body().contentType();
        if (type == null) {
            return "";
        }
        return type.type() + "/" + type.subtype();
    }

    /**
     * the top api for uploading which is used to define and request remote http service.
     *
     * @param requestUrl   request url for remote http service
     * @param param        param instance which wil be used to requst http service
     * @param userAgent    param for http request header
     * @param resultHandle result handler to handler the callback event
     */
    public void upload(String requestUrl, ParamMap param, String userAgent, UploadResultListener resultHandle) {
        MediaType requestBodyType = MediaType.parse("application/octet-stream");
        // The POST body is always zero bytes; the data travels in the URL and in the headers set
        // below.
        byte[] body = new byte[0];
        RequestBody requestBody = RequestBody.create(requestBodyType, body, 0, body.length);
        OkHttpClient client = this.httpClient;
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);
        requestBuilder.method("POST", requestBody);
        // set headers
        String bucket = CloudSettings.getBucket(AppContext.getContext().getApplicationContext());
        // These entries are written into the caller's ParamMap itself, so the caller sees them
        // after upload returns.
        param.put("bucket", bucket);
        param.put("User-Agent", userAgent);
        param.put("OCLOUD-IMEI", CloudDeviceInfo.getEncryptedImei(CloudApplication.appContext));
        // Milliseconds since the epoch as a decimal string, currently 13 digits.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        param.put("TimeStamp", timeStamp);
        param.put("OCLOUD-VERSION", CloudDeviceInfo.getVersionCode(CloudApplication.appContext));
        param.put("OCLOUD-MODEL", CloudDeviceInfo.getMarketName());
        param.put("OCLOUD-BRAND", CloudDeviceInfo.getBrand());
        param.put("OCLOUD-COLOROS", CloudDeviceInfo.getOpporomVersion());
        param.put("OCLOUD-REGISTRATION-ID", OPushManager.getInstance().getRegistrationId());
        param.put("OCLOUD-GRAY", "201804");
        param.put("OCLOUD-REGION-MARK", RuntimeEnvironment.getRegionMark());
        param.put("OCLOUD-REGION", CloudDeviceInfo.getRegion(CloudApplication.appContext));
        // The OTA version is sent only when it is non-empty, URL-encoded as UTF-8; if encoding
        // fails the header is left out.
        if (!TextUtils.isEmpty(CloudDeviceInfo.getOtaVersion())) {
            try {
                param.put("OCLOUD-OTA-VERSION", URLEncoder.encode(CloudDeviceInfo.getOtaVersion(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The stats object travels as the request tag: AuthInterceptor fills it and
        // UploadResponseCallback reads it, so it has to be set before build.
        UploadStats uploadStats = new UploadStats();
        CloudUtils.buildHeadersWithCallback(requestBuilder, param);
        requestBuilder.tag(uploadStats);
        Request request = requestBuilder.build();

        // execute the request
        Call call = client.newCall(request);
        UploadResponseCallback utilCallback = new UploadResponseCallback(this, resultHandle);
        // The call is queued asynchronously; the listener runs on an OkHttp dispatcher thread, not
        // on the caller's thread.
        call.enqueue(utilCallback);
    }

    /**
     * Upload statistics collector.
     */
    public static class UploadStats {
        /**
         * Written by the interceptor and later read by the callback for the same request; each
         * upload gets a fresh instance.
         */
        public boolean authExpired = false;
        public String remoteAddress = "";
        public long durationMillis = 0;
    }
}
