/*
 * Handles one JS bridge call by opening the target that CommonJumpHelper.jumpToFamilyShare leads
 * to, using the web view's context.
 */
package com.coloros.cloud.web.js;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.annotation.Keep;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.CommonJumpHelper;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.web.jsbridge.JsBridgeCallback;

import org.json.JSONObject;

@Deprecated
@Keep
public class JsFamilySpaceMethod {

    private static final String TAG = "Web.JsFamilySpaceMethod";

    public static void startFamilyManageActivity(WebView webView, JSONObject data,
                                                 JsBridgeCallback callback, Handler uiHandler) {
        LogUtil2.info(TAG, "startFamilyShareManagerActivity call.");
        boolean hasNetWork = com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(CloudApplication.appContext);
        // A missing network only shows a short toast; it does not stop the jump below.
        if (!hasNetWork) {
            CloudUtils2.showShortToastById(CloudApplication.appContext, R.string.network_unavailable);
        }
        // With a null webView or context the call does nothing beyond the toast, and the callback
        // is never notified on any path.
        if (webView != null) {
            Context context = webView.getContext();
            if (context != null) {
                CommonJumpHelper.jumpToFamilyShare(context);
            }
        }
    }
}
