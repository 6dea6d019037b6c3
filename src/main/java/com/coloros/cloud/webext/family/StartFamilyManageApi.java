package com.coloros.cloud.webext.family;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.ex.chips.util.a_2;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.util.CommonJumpHelper;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.e;
import com.heytap.webview.extension.jsapi.g;
import com.heytap.webview.extension.jsapi.j;
import com.heytap.webview.extension.jsapi.n;

import org.json.JSONObject;

/**
 * 启动亲友管理界面
 */
@j(method = "startFamilyManageActivity", product = "cloud_family_space", uiThread = true)
public class StartFamilyManageApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull g jsApiHost, @NonNull n args, @NonNull e callback) {
        LogUtil2.info(tag, "startFamilyShareManagerActivity call.");
        // Without network, only a long toast is shown. The jump below still runs.
        if (!a_2.h(CloudApplication.appContext)) {
            CloudUtils2.showLongToastById(CloudApplication.appContext, R.string.toast_no_net);
        }
        // getActivity is read twice. If there is no activity, nothing is launched and callback.a
        // gets 1 and a message.
        if (jsApiHost.getActivity() != null) {
            CommonJumpHelper.jumpToFamilyShare(jsApiHost.getActivity());
            callback.a(new JSONObject());
        } else {
            callback.a(1, "activity is null");
        }
    }
}
