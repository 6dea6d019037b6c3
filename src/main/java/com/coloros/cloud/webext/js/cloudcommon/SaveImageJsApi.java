/*
 * Saves an image that a page sends as base64 into the shared image collection through MediaStore,
 * off the UI thread. It strips a data-URL prefix, decodes the bytes, inserts a MediaStore row with
 * a display name and MIME type, and writes the bytes to the returned URI. The page then gets that
 * URI as a string. A failure while decoding, inserting or writing is answered with code 1.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.ApiArguments;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHost;

import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 保存网页传来的图片（base64）到系统相册
 */
@JsApi(
        product = "cloud_common",
        method = "saveImage",
        uiThread = false)
public class SaveImageJsApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost,
                        @NonNull ApiArguments args, @NonNull JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "saveImage call.");
        String image = args.getString("image");
        if (TextUtils.isEmpty(image)) {
            jsApiCallback.onError(1, "image is empty");
            return;
        }
        // a data url carries its base64 payload after the comma
        int comma = image.indexOf(',');
        // Input that does not start with "data:" is decoded as it is, even when it contains a
        // comma.
        if (image.startsWith("data:") && comma > 0) {
            image = image.substring(comma + 1);
        }
        // Without a name the file is called cloud_<current millis>.png, so it is labelled as PNG.
        String name = args.getString("name", "cloud_" + System.currentTimeMillis() + ".png");
        try {
            // Base64.decode throws IllegalArgumentException on bad input, and the catch below
            // turns that into an error answer.
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            ContentResolver resolver = CloudApplication.appContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            // Only a name ending in ".jpg" is labelled image/jpeg; ".jpeg" and every other ending
            // are labelled image/png, whatever the bytes are.
            values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".jpg") ? "image/jpeg" : "image/png");
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                jsApiCallback.onError(1, "insert image failed");
                return;
            }
            // try-with-resources closes the stream even when write throws.
            try (OutputStream out = resolver.openOutputStream(uri)) {
                out.write(bytes);
            }
            JSONObject result = new JSONObject();
            result.put("uri", uri.toString());
            jsApiCallback.onSuccess(result);
        } catch (Exception e) {
            LogUtil2.error(tag, "saveImage fail:" + e.getMessage());
            // getMessage() can be null, so the page may get code 1 with no message.
            jsApiCallback.onError(1, e.getMessage());
        }
    }
}
