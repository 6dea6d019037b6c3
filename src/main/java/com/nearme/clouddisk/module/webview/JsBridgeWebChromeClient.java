/*
 * Sends JavaScript prompt() messages to the Java bridge, while alert and confirm keep
 * WebChromeClient's default handling.
 */
package com.nearme.clouddisk.module.webview;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class JsBridgeWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The prompt is confirmed first so the page's call returns at once. The message is then
        // given to JsCallJava, and returning true tells WebView no prompt dialog is needed.
        result.confirm();
        JsCallJava.newInstance().call(view, null, message);
        return true;
    }
}
