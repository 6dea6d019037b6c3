/*
 * Extends the fragment web client to gate page loads on a domain whitelist, report HTTP errors to
 * the fragment, and route links marked new_open through the fragment. Both shouldInterceptRequest
 * overloads call checkWhiteDomain. That method refreshes the whitelist when it is empty or a day
 * old and answers a blocked URL with an empty response. interceptEnabled is shared: once any URL
 * passes, the String overload stops checking, while the request overload keeps checking every
 * main-frame request. The remaining page callbacks log around the superclass behaviour.
 */
package com.coloros.cloud.webext;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.api.WhiteDomainUrlHelper;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.heytap.webview.extension.fragment.FragmentWebViewClient;

import java.util.Set;

public class CloudWebViewClient extends FragmentWebViewClient {

    /**
     * Volatile because WebView calls shouldInterceptRequest on a background thread rather than the
     * UI thread.
     */
    private volatile boolean interceptEnabled = true;
    private static final String TAG = "CloudWebViewClient";
    private BaseWebExtFragment fragment;

    public CloudWebViewClient(BaseWebExtFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        LogUtil2.debug(TAG, "onPageCommitVisible");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogUtil2.debug(TAG, "onPageFinished");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogUtil2.debug(TAG, "onPageStarted");
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        LogUtil2.debug(TAG, "onReceivedError：");
        LogUtil2.debug(TAG, "errorCode：" + error.getErrorCode() + "errorDescription:" + error.getDescription());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        int httpErrorCode = errorResponse.getStatusCode();
        String failingUrl = request.getUrl().toString();
        // Failed favicon fetches are matched case-insensitively and are not reported to the
        // fragment.
        if (!failingUrl.toLowerCase().contains("/favicon.ico")) {
            LogUtil2.error(TAG, "onReceivedHttpError code = " + httpErrorCode);
            fragment.onHttpError(failingUrl, httpErrorCode);
        }

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        LogUtil2.debug(TAG, "onReceivedSslError");
        LogUtil2.debug(TAG, "error：" + error);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only main-frame navigations are checked. Subresource requests go straight to the
        // superclass.
        if (request != null && request.isForMainFrame() && request.getUrl() != null) {
            WebResourceResponse blocked = checkWhiteDomain(request.getUrl().toString());
            if (blocked != null) {
                return blocked;
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Once a URL has passed the check, this overload returns null for everything, so WebView
        // loads normally.
        if (interceptEnabled) {
            WebResourceResponse blocked = checkWhiteDomain(url);
            if (blocked != null) {
                return blocked;
            }
        }
        LogUtil2.debug(TAG, "shouldInterceptRequest 3");
        return null;
    }

    @Nullable
    private WebResourceResponse checkWhiteDomain(String url) {
        {
            LogUtil2.debug(TAG, "shouldInterceptRequest 1");
            Set<String> whiteList = WhiteDomainUrlHelper.getInstance().getWhiteDomains();
            // Refreshes when the cached set is empty, or when the stored time is more than
            // 86,400,000 ms (24 hours) from now in either direction. The abs also catches a clock
            // set backwards.
            boolean needRefreshWhiteList = CloudUtils.isEmpty(whiteList) ||
                    Math.abs(PrefUtils.getWhiteDomainTime(CloudApplication.appContext) - System.currentTimeMillis()) > 24 * 60 * 60 * 1000;
            if (needRefreshWhiteList) {
                whiteList = WhiteDomainUrlHelper.getInstance().requestWhiteDomains();
            }
            LogUtil2.debug(TAG, "checkUrlInWhite() white list " + whiteList);
            boolean isInWhiteDomain;
            if (!CloudUtils.isEmpty(whiteList) && WhiteDomainUrlHelper.getInstance().isWhiteDomain(url, whiteList)) {
                isInWhiteDomain = true;
            } else {
                LogUtil2.error(TAG, "checkUrlInWhite() white check fail.");
                isInWhiteDomain = false;
            }
            // the query and the album host are only checked for white-listed urls
            boolean isRightUrl = isInWhiteDomain
                    && (!Uri.parse(url).getBooleanQueryParameter("need_host", false)
                    || !TextUtils.isEmpty(DefaultURLFactory.getInstance().getAlbumHost()));
            // A URL passes only if its domain is whitelisted and, when it carries a true need_host
            // flag, an album host is configured. For example, ?need_host=true with an empty album
            // host is blocked. The empty response, with null type, encoding and data, replaces the
            // real page.
            if (!isRightUrl) {
                LogUtil2.debug(TAG, "shouldInterceptRequest 2");
                return new WebResourceResponse(null, null, null);
            } else {
                // A single pass turns off further checks in the String overload for this client.
                interceptEnabled = false;
            }
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil2.debug(TAG, "shouldOverrideUrlLoading");
        // Without a fragment, WebView handles the URL itself.
        if (fragment == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // A true new_open flag hands the URL to the fragment and returns true, so this WebView
        // does not navigate. Otherwise the fragment's state is reset before the superclass
        // decides.
        if (uri.getBooleanQueryParameter("new_open", false)) {
            fragment.openUrl(url);
            return true;
        }
        fragment.resetState();
        return super.shouldOverrideUrlLoading(view, url);

    }

}
