/*
 * Runnable that looks up a network status code for the stored url and, unless the lookup returns
 * -1, passes it with the url to the page callback and sets the web view's netStatusReceived flag;
 * every result is logged.
 */
package com.coloros.cloud.web;

import text.LogHelper;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudUtils;

class NetStatusTask implements Runnable {
    final TimeoutCheckWebView webView;
    final String url;
    final TimeoutCheckWebView.PageCallbacks callback;

    NetStatusTask(TimeoutCheckWebView webView, String url, TimeoutCheckWebView.PageCallbacks callback) {
        this.webView = webView;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        int statusCode = CloudUtils.checkNetworkType(CloudApplication.appContext, this.url);
        if(-1 != statusCode) {
            if(this.callback != null) {
                this.callback.onNetStatusCode(statusCode, this.url);
            }

            // Set even when callback is null.
            this.webView.netStatusReceived = true;
        }

        LogHelper.logValue("getNetStatusCode = ", statusCode, TimeoutCheckWebView.getLogTag());
    }
}
