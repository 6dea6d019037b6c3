/*
 * Click listener that loads a URL into the WebView after putting the stored parameter in place of
 * its @ParamStr placeholder; if the URL is empty or has no placeholder, a click does nothing.
 */
package com.coloros.cloud.web.js;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.Locale;

final class ActionUrlClickListener implements DialogInterface.OnClickListener {
    final String url;
    final WebView webView;
    final String param;

    ActionUrlClickListener(String url,WebView thiz, String encodeParam) {
        this.url = url;
        this.webView = thiz;
        this.param = encodeParam;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (!TextUtils.isEmpty(url) && url.contains("@ParamStr")) {
            // Each % is doubled so String.format keeps it as text. For example, "cb(@ParamStr)%20"
            // with param x becomes "cb('x')%20".
            String urlTemp = url.replace("%", "%%").replace("@ParamStr", "'%s'");
            String formatUrl = String.format(Locale.US, urlTemp, param);
            webView.loadUrl(formatUrl);
        }
    }
}
