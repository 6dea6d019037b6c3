/*
 * URL interceptor that declines every URL by returning false; the application argument passed to
 * its constructor is not kept.
 */
package com.coloros.cloud;

import android.net.Uri;

import com.heytap.webview.extension.handler.UrlInterceptor;
import com.heytap.webview.extension.jsapi.JsApiHost;

class WebViewUrlHandler implements UrlInterceptor {
    WebViewUrlHandler(CloudApplication application) {

    }

    @Override
    public boolean shouldOverrideUrl(JsApiHost host, Uri url, Uri referer) {
        return false;
    }
}
