/*
 * Opens the family sharing management screen for the web page through CommonJumpHelper, using the
 * host activity. A missing network only shows a long "no network" toast and does not stop the
 * jump. What the page gets back depends only on whether the host has an activity.
 */
package com.coloros.cloud.webext.family;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.util.CommonJumpHelper;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHost;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.ApiArguments;

import org.json.JSONObject;

/**
 * 启动亲友管理界面
 */
@JsApi(method = "startFamilyManageActivity", product = "cloud_family_space", uiThread = true)
public class StartFamilyManageApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost, @NonNull ApiArguments args, @NonNull JsApiCallback callback) {
        LogUtil2.info(tag, "startFamilyShareManagerActivity call.");
        // The network check only warns; control falls through to the jump either way, so an
        // offline user still reaches the screen.
        if (!CloudUtils.hasConnectedNetwork(CloudApplication.appContext)) {
            CloudUtils2.showLongToastById(CloudApplication.appContext, R.string.toast_no_net);
        }
        // getActivity is read twice. If there is no activity, nothing is launched and callback.onError
        // gets 1 and a message.
        if (jsApiHost.getActivity() != null) {
            CommonJumpHelper.jumpToFamilyShare(jsApiHost.getActivity());
            // Success is reported once jumpToFamilyShare returns; nothing from the opened screen
            // is passed back.
            callback.onSuccess(new JSONObject());
        } else {
            callback.onError(1, "activity is null");
        }
    }
}
