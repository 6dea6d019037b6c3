/*
 * Lets a page close every web screen at once. It shows the optional message as a long toast, then
 * posts a JsFinishAllEvent on the default EventBus and replies with an empty success object. The
 * closing is done by subscribers of that event, so the reply confirms only that the event was
 * posted, not that any screen has closed.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.web.eventbus.JsFinishAllEvent;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@com.heytap.webview.extension.jsapi.JsApi(method = "onFinishAll", product = "cloud_common", uiThread = true)
public class OnFinishAllJsApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull com.heytap.webview.extension.jsapi.JsApiHost jsApiHost, @NonNull com.heytap.webview.extension.jsapi.ApiArguments apiArguments, @NonNull com.heytap.webview.extension.jsapi.JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "onFinishAll call.");
        String message = apiArguments.getString("message");
        // An empty or missing message only skips the toast; the event is posted either way.
        if (!TextUtils.isEmpty(message)) {
            CloudUtils2.showLongToast(CloudApplication.appContext, message);
        }
        //关闭所有的WebAPP
        EventBus.getDefault().post(new JsFinishAllEvent());
        jsApiCallback.onSuccess(new JSONObject());
    }
}
