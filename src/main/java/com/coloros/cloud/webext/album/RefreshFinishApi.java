package com.coloros.cloud.webext.album;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.sharegallery.download.model.RefreshFinishEvent;
import com.coloros.cloud.share.model.IntHolder;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.e;
import com.heytap.webview.extension.jsapi.g;
import com.heytap.webview.extension.jsapi.j;
import com.heytap.webview.extension.jsapi.n;

import org.json.JSONObject;

/**
 * 数据刷新完成
 */
@j(method = "refreshFinish", product = "cloud_share_album", uiThread = true)
public class RefreshFinishApi extends BaseJsApiExecutor {
    /**
     * Ignores args. Hands a RefreshFinishEvent and then an IntHolder(0) to
     * org.greenrobot.eventbus.d.a().b, in that order, before callback.a gets an empty object.
     */
    @Override
    public void execute(@Nullable Handler handler, @NonNull g jsApiHost, @NonNull n args, @NonNull e callback) {
        LogUtil2.info(tag, "refreshFinish call.");
        org.greenrobot.eventbus.d.a().b(new RefreshFinishEvent());
        org.greenrobot.eventbus.d.a().b(new IntHolder(0));
        callback.a(new JSONObject());
    }
}
