package com.coloros.cloud.webext.album;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.share.model.LongHolder;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.e;
import com.heytap.webview.extension.jsapi.g;
import com.heytap.webview.extension.jsapi.j;
import com.heytap.webview.extension.jsapi.n;

import common.text.log.helper.LogHelper;

import org.json.JSONObject;

/**
 * 跳转页面
 */
@j(method = "jumpToAnotherPage", product = "cloud_share_album", uiThread = true)
public class JumpToPageApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull g jsApiHost, @NonNull n args, @NonNull e callback) {
        LogUtil2.info(tag, "jumpToAnotherPage call.");
        Long parseLongOrNull;
        try {
            // groupId goes through parseLongOrNull and is then handed to
            // org.greenrobot.eventbus.d.a().b wrapped in a LongHolder.
            parseLongOrNull = CloudUtils2.parseLongOrNull(args.a("groupId"));
            if (parseLongOrNull != null) {
                long groupId = parseLongOrNull.longValue();
                LogUtil2.info(tag, "jumpToAnotherPage groupId = " + groupId);
                org.greenrobot.eventbus.d.a().b(new LongHolder(groupId));
                callback.a(new JSONObject());
            }
        } catch (Exception e) {
            LogUtil2.error(tag, LogHelper.newMessage("JumpToAnotherPage fail:").append(e.getMessage()).toString());
            callback.a(1, e.getMessage());
        }
    }
}
