/*
 * Entry points for the popup network calls. requestPopup runs RequestPopupTask on a background
 * thread, and its result comes back through PopupReadyCallback. callBackPopup posts a cover id to
 * a second endpoint, either directly or on a background thread. Both calls build unencrypted
 * headers and get their endpoint from URLFactory by numeric id.
 */
package com.coloros.cloud.homepopupwindow;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.URLFactory;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;

import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONObject;

public class HomePopupWindowHelper {
    private static final String TAG = "HomePopupWindowHelper";

    /**
     * ShowPopupRunnable invokes this on the main thread, passing a local image file path in
     * imgPath rather than a URL.
     */
    public interface PopupReadyCallback {
        void onPopupPrepared(String coverId,
                String imgPath,
                String linkUrl,
                String appType);
    }

    public static void requestPopup(PopupReadyCallback callback) {
        ThreadUtils.runInBackground(new RequestPopupTask(callback));
    }

    /**
     * Blocks on the network, so it belongs off the main thread, as callBackPopupAsync arranges;
     * errors are logged, never rethrown.
     */
    public static void callBackPopup(String coverId) {
        LogUtil2.debug(TAG, "callBackPopup");
        Response response = null;

        HashMap<String, String> headers =
                HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
        URLFactory urlFactory = DefaultURLFactory.getInstance();
        String url = urlFactory.get(124, 0, null);
        try {
            JSONObject json = new JSONObject();
            json.put("coverId", coverId);

            response = HttpClientHelper.getInstance().post(headers, url, json.toString());
            LogUtil2.debug(TAG, "req:" + json.toString());
            // Only a response with a body and a non-200 code is logged as a failure; a null
            // response falls into the success log.
            if (response != null && response.body() != null && response.code() != 200) {
                LogUtil2.error(TAG, "callBackPopup failed, code = " + response.code() + ", msg = " + response.message());
            } else {
                LogUtil2.debug(TAG, "callBackPopup success");
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "callBackPopup failed, error = " + e.getMessage());
        }
        // Reached after both success and a caught exception.
        CloudUtils.closeQuietly(response);
    }

    public static void callBackPopupAsync(String coverId) {
        ThreadUtils.runInBackground(()-> callBackPopup(coverId));
    }

}
