package com.coloros.cloud;

import android.net.Uri;

import com.heytap.webview.extension.handler.i;
import com.heytap.webview.extension.jsapi.g;

class WebViewUrlHandler implements i {
    WebViewUrlHandler(CloudApplication application) {

    }

    /**
     * Always returns false, whatever the URL; the application passed to the constructor is not
     * kept.
     */
    @Override
    public boolean a(g host, Uri url, Uri referer) {
        return false;
    }
}
