package com.coloros.cloud.webext.jsapi;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.webext.BaseWebExtFragment;
import com.heytap.webview.extension.jsapi.e;
import com.heytap.webview.extension.jsapi.f;
import com.heytap.webview.extension.jsapi.g;
import com.heytap.webview.extension.jsapi.n;

/**
 * Base for the JS API classes here; subclasses implement execute instead of a.
 */
public abstract class BaseJsApiExecutor implements f {
    protected String tag = "BaseJsApiExecutor";

    @Override
    public void a(@NonNull g jsApiHost, @NonNull n args, @NonNull e callback) {
        // The handler stays null unless the host is a BaseWebExtFragment, so every execute must
        // accept a null handler.
        Handler handler = null;
        if (jsApiHost instanceof BaseWebExtFragment) {
            handler = ((BaseWebExtFragment) jsApiHost).getHandler();
        }
        execute(handler, jsApiHost, args, callback);
    }

    public abstract void execute(@Nullable Handler handler, @NonNull g jsApiHost, @NonNull n args, @NonNull e callback);
}
