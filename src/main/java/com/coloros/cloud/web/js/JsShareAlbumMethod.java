/*
 * JS bridge entry points for the shared album page. getHost and isPictureDeleted answer the
 * callback with JSON, while jumpToAnotherPage and refreshFinish post EventBus events without
 * answering. showPicDetail parses the request into SharedAlbumParams and starts
 * SinglePhotoActivityFromDynamic with it, moving to the main thread when called from another
 * thread.
 */
package com.coloros.cloud.web.js;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.coloros.cloud.annotation.Keep;
import com.coloros.cloud.developer.sync.ThreadUtils;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.share.model.IntHolder;
import com.coloros.cloud.share.model.LongHolder;
import com.coloros.cloud.share.download.model.RefreshFinishEvent;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.web.jsbridge.JsBridgeCallback;
import com.android.ex.chips.util.CloudUtils;
import com.coloros.photoview.SinglePhotoActivityFromDynamic;
import com.google.gson.annotations.SerializedName;
import text.LogHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@Keep
public class JsShareAlbumMethod {
    private static final String TAG = "JsShareAlbumMethod";
    /**
     * Intent extra key under which the SharedAlbumParams object is passed to the photo activity.
     */
    public static final String KEY_WEB_BIG_IMAGE = "key_web_big_image";

    /**
     * Gson model of the showPicDetail request; it is Serializable so it can travel as an Intent
     * extra. The JSON key mobileDomain maps to the mobileDomains field.
     */
    public static class SharedAlbumParams implements Serializable {
        @SerializedName("groupId")
        String groupId;
        @SerializedName("items")
        List<Object> items;
        @SerializedName("mobileDomain")
        List<String> mobileDomains;

        @Override
        public java.lang.String toString() {
            return CloudUtils.toJson(this);
        }

    }

    /**
     * Answers with a single header, the share album host, and also returns the same JSON as a
     * string.
     */
    public static String getHost(WebView webView, JSONObject data, JsBridgeCallback callback, Handler handler) {
        LogUtil2.info(TAG, "getHost");
        JSONObject headerJson = new JSONObject();
        HashMap<String, String> headers = new HashMap<>();

        headers.put("OCLOUD-HOST-SHARE-ALBUM",
                DefaultURLFactory.getInstance().getShareAlbumHost());
        try {
            for (String key : headers.keySet()) {
                headerJson.put(key, headers.get(key));
            }
        } catch (JSONException e) {
            LogUtil2.error(TAG, "getHeaderJson failed. error =  " + e.getMessage());
        }
        JsBridgeCallback.respond(callback, true, headerJson, null);
        return headerJson.toString();
    }


    /**
     * 图片是否已删除
     */
    public static void isPictureDeleted(WebView webView, JSONObject data, JsBridgeCallback
            callback, Handler handler) {
        LogUtil2.debug(TAG, "isPictureDeleted call");
        String shareId = null;
        try {
            // getString throws when shareId is missing, so the request is logged and dropped
            // without a response.
            shareId = data.getString("shareId");
        } catch (Exception e) {
            LogHelper.logError("isPictureDeleted error:", data, TAG);
            return;
        }

        // An empty shareId also ends the call without a response.
        if (!TextUtils.isEmpty(shareId)) {
            SharedImageEntity sharedImageEntity = ShareGallerySyncManager.getInstance()
                    .getSharedImage(shareId);
            JSONObject tempjsonObject = new JSONObject();
            try {
                // An image that is not found counts as deleted, so result is true; otherwise
                // result follows the entity's deleted flag.
                tempjsonObject.put("result", sharedImageEntity == null ? true : sharedImageEntity
                        .isDeleted());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsBridgeCallback.respond(callback, true, tempjsonObject, null);
        }
    }

    /**
     * 从Context进入到SinglePhotoActivityFromDynamic
     */
    private static void jump2SinglePhotoActivity(Context context, SharedAlbumParams params) {
        // A null context skips the launch without any message.
        if (context != null) {
            Intent intent = new Intent(context, SinglePhotoActivityFromDynamic.class);
            intent.putExtra(KEY_WEB_BIG_IMAGE, params);
            context.startActivity(intent);
        }
    }

    /**
     * 发送跳转到指定分组的事件
     */
    public static void jumpToAnotherPage(WebView webView, JSONObject data, JsBridgeCallback
            callback, Handler handler) {
        if (data == null) {
            LogUtil2.info(TAG, "jumpToAnotherPage data is null.");
            return;
        }

        String groupIdStr = null;
        // If groupId is missing, the JSONException is only printed, so -1 stays as the group id
        // and the event is still posted.
        long groupId = -1;
        try {
            groupIdStr = data.getString("groupId");

            Long groupIdL = CloudUtils2.parseLongOrNull(groupIdStr);
            // A value that does not parse as a long, such as "abc", ends the call without posting
            // any event.
            if (groupIdL == null) {
                return;
            }
            groupId = groupIdL.longValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil2.info(TAG, "jumpToAnotherPage groupId = " + groupId);
        // The group id is posted on the default EventBus wrapped in a LongHolder; the callback is
        // never answered.
        org.greenrobot.eventbus.EventBus.getDefault().post(new LongHolder(groupId));
    }

    /**
     * 刷新结束
     */
    public static void refreshFinish(WebView webView, JSONObject data, JsBridgeCallback callback,
                                     Handler handler) {
        // Two events are posted in this order: RefreshFinishEvent, then an IntHolder holding 0.
        // The callback is not answered.
        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshFinishEvent());
        org.greenrobot.eventbus.EventBus.getDefault().post(new IntHolder(0));
        LogUtil2.info(TAG, "refreshFinish");
    }

    /**
     * 跳转到图片详情页
     */
    public static void showPicDetail(WebView webView, JSONObject data, JsBridgeCallback callback,
                                     Handler handler) {
        LogUtil2.info(TAG, "showDetailPic groupId = " + data.toString());
        SharedAlbumParams params = null;
        try {
            // A parse failure is printed and leaves params null, which the check below turns into
            // an early return.
            params = CloudUtils.fromJson(data.toString(), SharedAlbumParams.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // groupId, items, mobileDomains and the WebView must all be present. For example, a
        // request without mobileDomain is rejected here.
        if (params == null || TextUtils.isEmpty(params.groupId) || params.items == null ||
                params.mobileDomains == null
                || webView == null) {
            LogUtil2.error(TAG, "fileIds == null. ");
            return;
        }

        // The activity is started on the main thread; from any other thread the start is posted there.
        if (ThreadUtils.isMainThread()) {
            jump2SinglePhotoActivity(webView.getContext(), params);
        } else {
            // The context and params are copied into final locals so the main-thread Runnable can
            // capture them.
            final Context context = webView.getContext();
            final SharedAlbumParams jumpParams = params;
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    jump2SinglePhotoActivity(context, jumpParams);
                }
            });
        }
    }

}
