/*
 * Parses the prompt text as a URI: the host picks the class, the path with its slashes removed
 * picks the method, and the decoded query becomes the JSON argument. Methods come from the map
 * that NativeMethodInjectHelper.inject() fills, so classes must be injected before a page calls
 * them.
 */
package com.nearme.clouddisk.module.webview;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.coloros.cloud.util.LogUtil2;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Runs a call a web page sent through window.prompt: "rainbow://Class:port/method?{json}" calls
 * the injected static method Class.method(webView, json) (see NativeMethodInjectHelper) on the
 * given handler, or on the main thread without one. Other messages are ignored.
 */
public final class JsCallJava {

    private static final String TAG = "JsCallJava";
    private static final String SCHEME = "rainbow";

    private JsCallJava() {
    }

    public static JsCallJava newInstance() {
        return new JsCallJava();
    }

    public void call(final WebView webView, Handler handler, String message) {
        // Only the scheme prefix is checked here; anything else is dropped silently.
        if (TextUtils.isEmpty(message) || !message.startsWith(SCHEME + "://")) {
            return;
        }
        Uri uri = Uri.parse(message);
        String className = uri.getHost();
        String path = uri.getPath();
        String methodName = path == null ? null : path.replace("/", "");
        final Method method = NativeMethodInjectHelper.getInstance().findMethod(className, methodName);
        if (method == null) {
            LogUtil2.warning(TAG, "no native method for " + className + "." + methodName);
            return;
        }
        JSONObject params;
        try {
            String query = uri.getEncodedQuery();
            // An absent or empty query yields an empty object, so the method always receives a
            // JSONObject; malformed JSON aborts the call.
            params = TextUtils.isEmpty(query) ? new JSONObject() : new JSONObject(Uri.decode(query));
        } catch (Exception e) {
            LogUtil2.error(TAG, "bad params of " + className + "." + methodName + ": " + e.getMessage());
            return;
        }
        final JSONObject args = params;
        // Posted rather than run directly, so call returns before the native method runs.
        Runnable invoke = new Runnable() {
            @Override
            public void run() {
                try {
                    // The receiver is null because only static methods are registered.
                    method.invoke(null, webView, args);
                } catch (Exception e) {
                    // Failures, including exceptions thrown by the method itself, are only logged
                    // and never reported back to the page.
                    LogUtil2.error(TAG, "native method failed: " + e);
                }
            }
        };
        (handler != null ? handler : new Handler(Looper.getMainLooper())).post(invoke);
    }
}
