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
    public boolean onJsPrompt(WebView webview, String url, String str, String s1,
                              JsPromptResult jspromptresult) {
        jspromptresult.confirm();
        JsBridgeManager.getInstance().handleJsMessage(webview, fragment.getMessageHandler(), str);
        return true;
    }


    @Override
    public void onReceivedTitle(WebView webview, String s) {
        LogHelper.logText("onReceivedTitle title = ", s, "Web.BaseWebFragment");
        fragment.setActionBarTitle(s);
        super.onReceivedTitle(webview, s);
    }

}
