/*
 * Shows the feedback web page in one full-screen WebView: onCreate builds the page URL from the
 * intent and app facts and loads it, back presses step through page history first, and onDestroy
 * releases the view.
 */
package com.customer.feedback.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.customer.feedback.sdk.FeedbackHelper;
import com.customer.feedback.sdk.log.FbLog;
import com.customer.feedback.sdk.provider.UrlProvider;
import com.customer.feedback.sdk.util.HeaderInfoHelper;

/**
 * The feedback screen: the feedback web page of the feedback server, opened for this app's code
 * (extra "AppCode", else the manifest's), account and version.
 */
public class FeedbackActivity extends Activity {
    private static final String TAG = "FeedbackActivity";
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        setContentView(mWebView);
        String url = buildUrl(getIntent());
        FbLog.i(TAG + " open " + url);
        mWebView.loadUrl(url);
    }

    private String buildUrl(Intent intent) {
        // A missing intent, a missing extra or an empty value all fall back to HeaderInfoHelper's
        // code, which is the setAppCode value or the manifest's.
        String appCode = intent == null ? null : intent.getStringExtra("AppCode");
        if (TextUtils.isEmpty(appCode)) {
            appCode = HeaderInfoHelper.getAppCode(getApplicationContext());
        }
        // The parameters are added to any query the feedback URL already has, and Uri.Builder
        // encodes their values.
        return Uri.parse(UrlProvider.getFeedbackUrl()).buildUpon()
                .appendQueryParameter("AppCode", appCode)
                .appendQueryParameter("AppVersion", HeaderInfoHelper.getAppVersion(getApplicationContext()))
                .appendQueryParameter("UserId", FeedbackHelper.getUserAccountID())
                .build().toString();
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Clearing the field lets onBackPressed skip a destroyed view.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
