/*
 * Adapts the web extension's JsApiHandler.handle entry point to an execute method that also
 * receives an Android Handler; each JS API class here extends it. The handler is taken from the
 * host only when it is a BaseWebExtFragment, and for any other host execute gets null.
 */
package com.coloros.cloud.webext.jsapi;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.webext.BaseWebExtFragment;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHandler;
import com.heytap.webview.extension.jsapi.JsApiHost;
import com.heytap.webview.extension.jsapi.ApiArguments;

/**
 * Base for the JS API classes here; subclasses implement execute instead of handle.
 */
public abstract class BaseJsApiExecutor implements JsApiHandler {
    /**
     * Subclasses log under this inherited tag; it stays "BaseJsApiExecutor" unless a subclass
     * assigns its own.
     */
    protected String tag = "BaseJsApiExecutor";

    @Override
    public void handle(@NonNull JsApiHost jsApiHost, @NonNull ApiArguments args, @NonNull JsApiCallback callback) {
        Handler handler = null;
        if (jsApiHost instanceof BaseWebExtFragment) {
            handler = ((BaseWebExtFragment) jsApiHost).getHandler();
        }
        execute(handler, jsApiHost, args, callback);
    }

    /**
     * Implementations must cope with a null handler; PayJsApi, for example, reports error code 1
     * in that case.
     */
    public abstract void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost, @NonNull ApiArguments args, @NonNull JsApiCallback callback);
}
