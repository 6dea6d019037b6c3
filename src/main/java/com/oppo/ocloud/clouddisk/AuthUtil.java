/*
 * Fetches an authorization string from the album host's signature endpoint and keeps it in memory
 * for reuse. getAuthorization returns the cached value, and calls requestAuthorization only when
 * StringUtil.isEmpty judges that value empty. clearAuthorization sets the cache to null.
 * requestAuthorization posts an empty body that carries the account token and the common headers,
 * then takes "token" from the JSON reply. On success it also saves the account token and the
 * authorization through CloudSettings and resets PreProcessManager's current host.
 */
package com.oppo.ocloud.clouddisk;

import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;

import app.upload.crypto.AppContext;
import app.upload.crypto.CloudSettings;
import app.upload.crypto.StringUtil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

public class AuthUtil {
    private static final String CLOUD_DISK_AUTH_UTIL_TAG = "CloudDiskAuthUtil";
    /**
     * Cached result. It is null at first and after clearAuthorization, and "" when the host is
     * missing, the call throws or the reply cannot be handled. A reply that fails isSuccessful()
     * leaves it as it was.
     */
    private String mAuthorization;

    private AuthUtil() {
    }

    /**
     * volatile lets threads that skip the lock see a fully built instance.
     */
    private static volatile AuthUtil sInstance; // utilize double-lock to keep singleton.
    public static AuthUtil getInstance() {
        if (sInstance == null) {
            synchronized (AuthUtil.class) {
                if (sInstance == null) {
                    sInstance = new AuthUtil();
                }
            }
        }
        return sInstance;
    }

    public void clearAuthorization() {
        mAuthorization = null;
    }

    /**
     * On a cache miss this blocks on a synchronous HTTP call before returning, so call it off the
     * main thread.
     */
    public String getAuthorization(String ssoid) {
        if (StringUtil.isEmpty(mAuthorization)) {
            requestAuthorization(ssoid);
        }
        return mAuthorization;
    }

    public void requestAuthorization(String ssoid) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.retryOnConnectionFailure(true);
        OkHttpClient client = builder.build();
        String host = DefaultURLFactory.getInstance().getAlbumHost();
        // With no album host the URL stays empty, so the cache becomes "" and no request is sent.
        String authUrl = TextUtils.isEmpty(host) ? "" : host + "/security/v1/signature/new";
        if (TextUtils.isEmpty(authUrl)) {
            mAuthorization = "";
            return;
        }
        String token = AccountUtils.getToken(CloudApplication.appContext);

        // OkHttp rejects a POST without a body, so a zero-length octet-stream body is sent
        // instead.
        byte[] content = new byte[0];
        MediaType mediaType = MediaType.parse("application/octet-stream");
        RequestBody body = RequestBody.create(mediaType, content, 0, content.length);

        HashMap<String, String> header = new HashMap<>();
        header.put("OCLOUD-TOKEN", token);
        HttpClientHelper.addCommonHeader(CloudApplication.appContext, header);
        Request.Builder builder2 = CloudUtils.buildHeaders(header);
        builder2.url(authUrl);
        builder2.method("POST", body);

        Call call;
        Response response = null;
        try {
            call = client.newCall(builder2.build());
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            mAuthorization = "";
        }
        // Only a response passing isSuccessful() changes the cache. optString yields "" when "token" is
        // absent. On success the account token and authorization are stored in CloudSettings and
        // the current host is reset.
        if (response != null && response.isSuccessful()) {
            try {
                String responseStr = response.body().string();
                JSONObject authorizationJson = new JSONObject(responseStr);
                mAuthorization = authorizationJson.optString("token");
                LogUtil2.info(CLOUD_DISK_AUTH_UTIL_TAG, "mAuthorization is empty = " + TextUtils.isEmpty(mAuthorization));

                CloudSettings.setToken(AppContext.getContext().getApplicationContext(), token);
                CloudSettings.setAuthorization(AppContext.getContext().getApplicationContext(), mAuthorization);

                PreProcessManager.setCurrentHost(null);
            } catch (Exception e) {
                mAuthorization = "";
            }
        }

        // Closing releases the connection on every path that got a response, including
        // non-successful ones whose body was never read.
        if (response != null) {
            LogUtil2.error(CLOUD_DISK_AUTH_UTIL_TAG,
                    "resetAuthorization() call. Response = " + response.toString());
            response.close();
        } else {
            LogUtil2.error(CLOUD_DISK_AUTH_UTIL_TAG, "resetAuthorization() call. Response = null.");
        }
    }
}
