/*
 * Sends a window.prompt message from a page to a native method registered in JsBridgeHelper. The
 * message is parsed as a URI: the host names the class, the path names the method, the port is the
 * answer channel and the query holds the JSON arguments. The method is invoked reflectively on the
 * caller's thread, with a JsBridgeCallback bound to the web view and that port. Lookup finds only
 * classes that prepare() has already scanned.
 */
package com.coloros.cloud.web.jsbridge;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.coloros.cloud.util.LogUtil2;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Runs a call a page sent through window.prompt: "rainbow://Class:port/method?{json}" calls the
 * prepared method Class.method(webView, json, callback, handler) (see JsBridgeHelper); the
 * callback answers the page under port. Other messages are ignored.
 */
public final class JsBridgeManager {
    private static final String TAG = "JsBridgeManager";
    private static final String SCHEME = "rainbow";
    private static volatile JsBridgeManager sInstance;

    private JsBridgeManager() {
    }

    public static JsBridgeManager getInstance() {
        if (sInstance == null) {
            synchronized (JsBridgeManager.class) {
                if (sInstance == null) {
                    sInstance = new JsBridgeManager();
                }
            }
        }
        return sInstance;
    }

    public void handleJsMessage(WebView webView, Handler handler, String message) {
        if (webView == null || TextUtils.isEmpty(message) || !message.startsWith(SCHEME + "://")) {
            return;
        }
        Uri uri = Uri.parse(message);
        String className = uri.getHost();
        // Uri.getPort() gives -1 when the message has no port, and the callback then answers under
        // "-1".
        int port = uri.getPort();
        String path = uri.getPath();
        // Removing every slash turns "/getInfo" into "getInfo"; a nested path such as "/a/b"
        // becomes "ab".
        String methodName = path == null ? null : path.replace("/", "");
        Method method = JsBridgeHelper.getInstance().findMethod(className, methodName);
        if (method == null) {
            LogUtil2.warning(TAG, "no native method for " + className + "." + methodName);
            return;
        }
        try {
            String query = uri.getEncodedQuery();
            // The query is URL-decoded before parsing, so "%7B%22k%22%3A1%7D" becomes {"k":1}.
            // Malformed JSON throws, the catch below logs it, and the method is not called.
            JSONObject params = TextUtils.isEmpty(query) ? new JSONObject() : new JSONObject(Uri.decode(query));
            JsBridgeCallback callback = new JsBridgeCallback(webView, String.valueOf(port));
            // The receiver is null because only static methods are registered. An exception thrown
            // inside the method arrives wrapped in InvocationTargetException and is only logged
            // here.
            method.invoke(null, webView, params, callback, handler);
        } catch (Exception e) {
            LogUtil2.error(TAG, "native method " + className + "." + methodName + " failed: " + e);
        }
    }
}
