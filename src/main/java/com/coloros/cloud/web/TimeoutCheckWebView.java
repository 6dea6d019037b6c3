package com.coloros.cloud.web;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;

/**
 * WebView that watches a page load when its client is a {@link PageCallbacks}: each url load
 * checks the network in the background and reports a bad status through
 * {@link PageCallbacks#onNetError}; a load that does not finish in time is stopped and reported
 * the same way, and {@link #isTimedOut()} then stays true until the next load.
 */
public class TimeoutCheckWebView extends WebView {
    private static final String TAG = "Web.TimeoutCheckWebView";
    private static final long LOAD_TIMEOUT_MILLIS = 20 * 1000L;
    // same error type as a failed load
    private static final int ERROR_TIMEOUT = 3;

    volatile boolean netStatusReceived = false;
    private volatile boolean timedOut = false;
    private PageCallbacks pageCallbacks;
    private ScrollListener scrollListener;
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (netStatusReceived) {
                return;
            }
            timedOut = true;
            LogUtil2.error(TAG, "load timeout: " + getUrl());
            stopLoading();
            if (pageCallbacks != null) {
                pageCallbacks.onNetError(ERROR_TIMEOUT, getUrl());
            }
        }
    };

    /**
     * Scroll position changes of the page.
     */
    public interface ScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public TimeoutCheckWebView(Context context) {
        super(context);
    }

    public static String getLogTag() {
        return TAG;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        pageCallbacks = (client instanceof PageCallbacks) ? (PageCallbacks) client : null;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        if (pageCallbacks == null || url == null || url.startsWith("javascript:") || "about:blank".equals(url)) {
            return;
        }
        timedOut = false;
        netStatusReceived = false;
        removeCallbacks(timeoutTask);
        postDelayed(timeoutTask, LOAD_TIMEOUT_MILLIS);
        ThreadUtils.runInBackground(new NetStatusTask(this, url, pageCallbacks));
    }

    /**
     * Loads a page of the fragment whose hash is [ownerHash], reporting its network status and
     * timeout to [callbacks].
     */
    public void loadUrlWithClient(String url, int ownerHash, PageCallbacks callbacks) {
        LogUtil2.debug(TAG, "load for " + ownerHash);
        pageCallbacks = callbacks;
        loadUrl(url);
    }

    @Override
    public void destroy() {
        removeCallbacks(timeoutTask);
        super.destroy();
    }

    void onLoadFinished() {
        removeCallbacks(timeoutTask);
    }

    /**
     * WebViewClient of a TimeoutCheckWebView: gets the network status and timeout of each load.
     */
    public static class PageCallbacks extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (view instanceof TimeoutCheckWebView) {
                ((TimeoutCheckWebView) view).onLoadFinished();
            }
        }

        /**
         * A network check found the url unreachable; called on a background thread.
         */
        public void onNetStatusCode(int statusCode, String url) {
            onNetError(statusCode, url);
        }

        /**
         * The load failed for network reasons or timed out; may be called off the UI thread.
         */
        protected void onNetError(int errorCode, String failingUrl) {
        }
    }
}
