/*
 * Chrome client that carries calls from page JavaScript to native code over JavaScript prompts,
 * and copies page titles into the action bar.
 */
package com.coloros.cloud.web;

import text.LogHelper;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.coloros.cloud.web.jsbridge.BridgeChromeClient;
import com.coloros.cloud.web.jsbridge.JsBridgeManager;

class WebFragmentChromeClient extends BridgeChromeClient {
    final BaseWebFragment fragment;

    //需要通过 promptresult 机制来进行 android 层和 JS 层的交互,所以需要覆盖以下方法
    WebFragmentChromeClient(BaseWebFragment owner) {
        fragment = owner;
        return;
    }


    @Override
    public boolean onJsPrompt(WebView webview, String url, String message, String defaultValue,
                              JsPromptResult jspromptresult) {
        // The prompt is confirmed before handling so the page's prompt call returns at once;
        // returning true tells the web view the client handled it, so no dialog appears.
        jspromptresult.confirm();
        JsBridgeManager.getInstance().handleJsMessage(webview, fragment.getMessageHandler(), message);
        return true;
    }


    @Override
    public void onReceivedTitle(WebView webview, String title) {
        LogHelper.logText("onReceivedTitle title = ", title, "Web.BaseWebFragment");
        // Each received title replaces the action bar title before the base class handles it.
        fragment.setActionBarTitle(title);
        super.onReceivedTitle(webview, title);
    }

}
