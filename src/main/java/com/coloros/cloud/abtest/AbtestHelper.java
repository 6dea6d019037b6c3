package com.coloros.cloud.abtest;

import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.abtest.AbtestRequest;
import com.coloros.cloud.protocol.abtest.AbtestResponse;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * A/B test of the storage purchase page: asks the server (operation 123) which experiment this
 * user is in and keeps the experiment's parameters; the pay page URL comes from them.
 */
public class AbtestHelper {
    private static final String TAG = "AbtestHelper";
    private static final int OP_GET_ABTEST_INFO = 123;
    private static final String TRIGGER_POINT = "cloud_home";
    private static final String PARAM_PAY_URL = "payUrl";

    private static volatile AbtestHelper sInstance;

    private volatile Map<String, String> expParams;
    /** Set until one query has succeeded, so refreshIfPending asks again. */
    private volatile boolean pending = true;
    private volatile boolean running;

    public static AbtestHelper getInstance() {
        if (sInstance == null) {
            synchronized (AbtestHelper.class) {
                if (sInstance == null) {
                    sInstance = new AbtestHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Queries the experiment in the background.
     */
    public void fetchAbtest() {
        if (running) {
            return;
        }
        running = true;
        ThreadUtils.runInBackground(this::requestAbtest);
    }

    /**
     * Queries again only when no query has succeeded yet.
     */
    public void refreshIfPending() {
        if (pending) {
            fetchAbtest();
        }
    }

    /**
     * The experiment's pay page, or null when the user is in no experiment (callers then use the
     * default pay URL).
     */
    public String getPayUrl() {
        Map<String, String> params = expParams;
        if (params == null) {
            return null;
        }
        String url = params.get(PARAM_PAY_URL);
        return TextUtils.isEmpty(url) ? null : url;
    }

    /**
     * Forgets the result (the account changed).
     */
    public void reset() {
        expParams = null;
        pending = true;
    }

    private void requestAbtest() {
        Response response = null;
        try {
            HashMap<String, String> headers =
                    HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
            String url = DefaultURLFactory.getInstance().get(OP_GET_ABTEST_INFO, 0, null);
            String body = new AbtestRequest(0L, 0L, TRIGGER_POINT).toString();
            response = HttpClientHelper.getInstance().post(headers, url, body);
            if (response == null || response.code() != HttpURLConnection.HTTP_OK || response.body() == null) {
                LogUtil2.error(TAG, "requestAbtest failed, code = " + (response == null ? -1 : response.code()));
                return;
            }
            AbtestResponse abtestResponse = CloudUtils.fromJson(response.body().string(), AbtestResponse.class);
            if (abtestResponse == null || !abtestResponse.isSuccessful()) {
                LogUtil2.error(TAG, "requestAbtest: no valid answer");
                return;
            }
            AbtestResponse.AbtestResult result = abtestResponse.getData();
            expParams = (result != null && result.hit) ? result.expParams : null;
            pending = false;
            LogUtil2.debug(TAG, "requestAbtest result = " + result);
        } catch (CloudException | java.io.IOException e) {
            LogUtil2.error(TAG, "requestAbtest failed, error = " + e.getMessage());
        } finally {
            CloudUtils.closeQuietly(response);
            running = false;
        }
    }
}
