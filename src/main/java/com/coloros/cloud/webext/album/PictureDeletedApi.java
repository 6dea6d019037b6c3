/*
 * Answers isPictureDeleted by looking up the image with the given shareId through
 * ShareGallerySyncManager and returning {"result": isDeleted}. The result is false only when a
 * record exists and is not flagged deleted. A missing record counts as deleted. Failures while
 * reading arguments and an empty shareId both go to the error callback with code 1.
 */
package com.coloros.cloud.webext.album;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHost;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.ApiArguments;

import text.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

@JsApi(method = "isPictureDeleted", product = "cloud_share_album", uiThread = true)
public class PictureDeletedApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost, @NonNull ApiArguments args, @NonNull JsApiCallback callback) {
        LogUtil2.debug(tag, "isPictureDeleted call");
        String shareId;
        // Any exception while reading shareId goes to callback.onError with 1 and its message, and the
        // method returns.
        try {
            shareId = args.getString("shareId");
        } catch (Exception e) {
            LogUtil2.error(tag, "isPictureDeleted error:" + args);
            callback.onError(1, e.getMessage());
            return;
        }
        // A null or empty shareId skips the lookup and ends in callback.onError with 1 and "shareId is
        // empty".
        if (!TextUtils.isEmpty(shareId)) {
            SharedImageEntity sharedImageEntity = ShareGallerySyncManager.getInstance().getSharedImage(shareId);
            // Starts as true so that a null lookup result reports the picture as deleted; an
            // unknown shareId therefore gives {"result": true}.
            boolean isDeleted = true;
            JSONObject retJson = new JSONObject();
            try {
                if (sharedImageEntity != null && !sharedImageEntity.isDeleted()) {
                    isDeleted = false;
                }
                retJson.put("result", isDeleted);
            } catch (JSONException e2) {
                LogUtil2.error(tag, LogHelper.newMessage("retJson.put fail:").append(e2.getMessage()).toString());
            }
            callback.onSuccess(retJson);
            // This return keeps the empty-shareId error below from firing after a success has
            // already been reported.
            return;
        }
        callback.onError(1, "shareId is empty");
    }
}
