package com.coloros.cloud.web.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.coloros.cloud.util.LogUtil2;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers one call a page made through the prompt bridge: the result goes to the page's
 * RainbowBridge.onComplete(port, result), result being {"code":0|1,"msg":...,"data":...}.
 */
public class JsBridgeCallback {
    private static final String TAG = "JsBridgeCallback";
    private static final String CALLBACK_JS_FORMAT = "javascript:RainbowBridge.onComplete(%s, %s);";

    private final WeakReference<WebView> webViewRef;
    private final String port;

    public JsBridgeCallback(WebView webView, String port) {
        this.webViewRef = new WeakReference<>(webView);
        this.port = port;
    }

    /**
     * Answers on the calling thread when it is the UI thread; a null callback answers nothing.
     */
    public static void notifyResult(JsBridgeCallback callback, boolean success, JSONObject data, String message) {
        if (callback != null) {
            callback.apply(success, data, message);
        }
    }

    /**
     * Answers from any thread; the page is called on the UI thread.
     */
    public static void respond(final JsBridgeCallback callback, final boolean success, final JSONObject data,
                               final String message) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.apply(success, data, message);
            }
        });
    }

    public void apply(boolean success, JSONObject data, String message) {
        WebView webView = webViewRef.get();
        if (webView == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            respond(this, success, data, message);
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("code", success ? 0 : 1);
            result.put("msg", message == null ? "" : message);
            result.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            LogUtil2.error(TAG, "build result fail: " + e.getMessage());
        }
        webView.loadUrl(String.format(CALLBACK_JS_FORMAT, JSONObject.quote(port), result.toString()));
    }
}
