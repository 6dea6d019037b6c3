/*
 * Handles the web page's jumpToAnotherPage call by turning its groupId argument into a long and
 * posting it on the default EventBus as a LongHolder. The handler itself changes no view; it only
 * posts the event. The page gets an empty object on success, or error code 1 when the id yields
 * null or reading and posting throw.
 */
package com.coloros.cloud.webext.album;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.share.model.LongHolder;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHost;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.ApiArguments;

import text.LogHelper;

import org.json.JSONObject;

/**
 * 跳转页面
 */
@JsApi(method = "jumpToAnotherPage", product = "cloud_share_album", uiThread = true)
public class JumpToPageApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost, @NonNull ApiArguments args, @NonNull JsApiCallback callback) {
        LogUtil2.info(tag, "jumpToAnotherPage call.");
        Long parseLongOrNull;
        try {
            // groupId goes through parseLongOrNull and is then handed to
            // org.greenrobot.eventbus.EventBus.getDefault().post wrapped in a LongHolder.
            parseLongOrNull = CloudUtils2.parseLongOrNull(args.getString("groupId"));
            // Any null result, whatever its cause, is reported as "invalid groupId"; a parsed
            // value such as 42 is posted as LongHolder(42).
            if (parseLongOrNull != null) {
                long groupId = parseLongOrNull.longValue();
                LogUtil2.info(tag, "jumpToAnotherPage groupId = " + groupId);
                org.greenrobot.eventbus.EventBus.getDefault().post(new LongHolder(groupId));
                // Success is reported once post returns; nothing from any subscriber is passed
                // back to the page.
                callback.onSuccess(new JSONObject());
            } else {
                callback.onError(1, "invalid groupId");
            }
        } catch (Exception e) {
            LogUtil2.error(tag, LogHelper.newMessage("JumpToAnotherPage fail:").append(e.getMessage()).toString());
            callback.onError(1, e.getMessage());
        }
    }
}
