package com.coloros.cloud.webext.album;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.photoview.SinglePhotoActivityFromDynamic;
import com.coloros.photoview.bean.WebBigImageBean;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHost;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.ApiArguments;

import text.LogHelper;

import org.json.JSONObject;

/**
 * 查看图片
 */
@JsApi(method = "showPicDetail", product = "cloud_share_album", uiThread = true)
public class PicDetailApi extends BaseJsApiExecutor {
    /**
     * The whole args string is converted to a WebBigImageBean by CloudUtils.fromJson. Conversion errors are only
     * logged and leave the bean null.
     */
    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost, @NonNull ApiArguments args, @NonNull JsApiCallback callback) {
        WebBigImageBean bigImageBean = null;
        LogUtil2.info(tag, LogHelper.newMessage("showDetailPic groupId = ").append(args.toString()).toString());
        try {
            bigImageBean = CloudUtils.fromJson(args.toString(), WebBigImageBean.class);
        } catch (Exception e) {
            LogHelper.logException(e, LogHelper.newMessage("ShowPicDetail fail:"), tag);
        }
        // The bean, groupId, images, hosts and activity must all be present. If any is missing,
        // callback.onError gets 1 and "fileIds == null", whichever field was absent.
        if (bigImageBean == null || TextUtils.isEmpty(bigImageBean.getGroupId()) || bigImageBean.getImages() == null || bigImageBean.getHosts() == null || jsApiHost.getActivity() == null) {
            LogUtil2.error(tag, "fileIds == null. ");
            callback.onError(1, "fileIds == null");
            return;
        }
        Context context = jsApiHost.getActivity();
        // getActivity is read again. If it is null now, nothing is started, but callback.onSuccess still
        // gets an empty object.
        if (context != null) {
            Intent intent = new Intent(context, SinglePhotoActivityFromDynamic.class);
            intent.putExtra("key_web_big_image", bigImageBean);
            context.startActivity(intent);
        }
        callback.onSuccess(new JSONObject());
    }
}
