/*
 * Lets the web page signal that its data refresh is done by broadcasting two events on the default
 * EventBus. The call has no error path: the page gets success every time the posts return, and
 * none of its arguments affect what is posted.
 */
package com.coloros.cloud.webext.album;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.share.download.model.RefreshFinishEvent;
import com.coloros.cloud.share.model.IntHolder;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHost;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.ApiArguments;

import org.json.JSONObject;

/**
 * 数据刷新完成
 */
@JsApi(method = "refreshFinish", product = "cloud_share_album", uiThread = true)
public class RefreshFinishApi extends BaseJsApiExecutor {
    /**
     * Ignores args. Hands a RefreshFinishEvent and then an IntHolder(0) to
     * org.greenrobot.eventbus.EventBus.getDefault().post, in that order, before callback.onSuccess gets an empty object.
     */
    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost, @NonNull ApiArguments args, @NonNull JsApiCallback callback) {
        LogUtil2.info(tag, "refreshFinish call.");
        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshFinishEvent());
        org.greenrobot.eventbus.EventBus.getDefault().post(new IntHolder(0));
        callback.onSuccess(new JSONObject());
    }
}
