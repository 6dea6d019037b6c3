/*
 * Sends a GET to a feedback server URL with the app code, app version and account as request
 * headers, and returns the body as UTF-8 text, or null on any failure.
 */
package com.customer.feedback.sdk.net;

import android.content.Context;

import com.customer.feedback.sdk.FeedbackHelper;
import com.customer.feedback.sdk.util.HeaderInfoHelper;
import com.customer.feedback.sdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET of the feedback server with the app headers.
 */
public class NetworkManager {
    private static final String TAG = "NetworkManager";
    private final Context mContext;

    public NetworkManager(Context context) {
        // Keeping only the application context stops this object from holding on to an activity
        // that was passed in.
        mContext = context.getApplicationContext();
    }

    /**
     * The response body, or null when the request fails or the answer is not 200.
     */
    public String SendAndWaitResponse(String url, Context context) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits on connecting and on each read; a stalled server ends in the catch
            // with null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("AppCode", HeaderInfoHelper.getAppCode(mContext));
            conn.setRequestProperty("AppVersion", HeaderInfoHelper.getAppVersion(mContext));
            conn.setRequestProperty("UserId", FeedbackHelper.getUserAccountID());
            // Any status other than 200, including other 2xx codes, gives null without reading the
            // body, and finally still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            // Bad URLs, I/O errors and timeouts are only logged here; the caller just sees null.
            LogUtil.e(TAG, "request failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
