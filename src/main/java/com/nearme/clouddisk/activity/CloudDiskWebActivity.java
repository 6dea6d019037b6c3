/*
 * Shows one web page in a TimeoutCheckWebView, set up from intent extras and from query parameters
 * of the start URL. doInitView runs initData first, which reads the extras, registers the JS
 * bridge classes and parses the URL flags, and then builds and configures the WebView;
 * onActivityCreate later loads the URL through requestUrl. WeakWebClient passes page events to the
 * custom* methods, which switch between the loading, content and error views. Page JavaScript
 * reaches native code through prompt(), which JsCallJava turns into DealHandler messages. The back
 * key and returning to the page can be routed to the page's back() and backRefresh() functions.
 */
package com.nearme.clouddisk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.R;
import com.coloros.cloud.api.WhiteDomainUrlHelper;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ToastUtils;
import com.coloros.cloud.util.WeakHandler;
import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.nearme.clouddisk.module.webview.JsBridgeWebChromeClient;
import com.nearme.clouddisk.module.webview.JsCallJava;
import com.nearme.clouddisk.module.webview.NativeMethodInjectHelper;
import com.nearme.clouddisk.module.webview.RainbowBridge;
import com.nearme.clouddisk.template.activity.CloudBaseActivity;
import com.nearme.clouddisk.util.CloudDiskIntentHelper;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.coloros.cloud.web.TimeoutCheckWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CloudDiskWebActivity extends CloudBaseActivity {

    private static final String TAG = "CloudWebActivity";

    private static final String DEFAULT_BLANK_URL = "about:blank";

    /**
     * Minimum gap in milliseconds between two accepted runJSMethod calls.
     */
    private static final int DOUBLE_CLICK_INTERNAL = 200;

    private static final int TEXT_SIZE_ZOOM = 100;

    private static final String KEY_IS_BIG_FONT_KEY = "isbigfont";

    private static final String KEY_INTERRUPT_BACK_KEY = "interruptbackkey";

    private static final String KEY_JS_BACK_PRESS = "javascript:if(window.back){back()}";

    private static final String KEY_JS_BACK_REFRESH = "javascript:if(window.backRefresh){backRefresh()}";

    public static final int MSG_ID_SHOW_PROGRESS_DIALOG = 1101;

    public static final int MSG_ID_ON_FINISH = 1102;

    public static final int MSG_ID_SET_TITLE = 1103;

    public static final int MSG_ID_DOM_LOAD_FINISH = 1104;

    protected FrameLayout mContentView;

    protected ArrayList<String> mMethodClassNames;

    protected TimeoutCheckWebView mWebView;

    /**
     * Time of the last accepted runJSMethod call; it starts at 0, so the first call always passes
     * the throttle.
     */
    private long mCurTimestamp;

    private Handler mHandler;

    private String mUrl;

    private TimeoutCheckWebView.PageCallbacks mWebClient;

    /**
     * Lets onResume skip the backRefresh call on the first resume, which follows the initial load.
     */
    private boolean mIsFirstEnterPage = true;

    /**
     * Set from the back_refresh=true query parameter of the start URL.
     */
    private boolean mIsNeedBackRefresh = false;

    /**
     * Set from interruptbackkey=true in the start URL; when set, onBackPressed hands the back key
     * to the page.
     */
    private boolean mInterruptBackPress = false;

    /**
     * 初始化数据
     */
    private void initData() {
        // The bridge classes are registered before the URL check, so they are registered even when
        // the activity then finishes for lack of a URL.
        Intent intent = getIntent();
        if (intent != null) {
            initJsBridge(intent);
            mUrl = intent.getStringExtra("extra_url");
            boolean isNeedBackRefresh = !TextUtils.isEmpty(mUrl)
                    && Uri.parse(mUrl).getBooleanQueryParameter("back_refresh", false);
            mIsNeedBackRefresh = isNeedBackRefresh;
            initInterruptBackPress(mUrl);
            if (TextUtils.isEmpty(mUrl)) {
                LogUtil2.error(TAG, "mUrl is null, please check first");
                finish();
                return;
            }
            // The page title from onReceivedTitle later replaces this title.
            String title = intent.getStringExtra("extra_head_view_title");
            if (!TextUtils.isEmpty(title)) {
                this.setTitle(title);
            }
        }
    }

    protected void customPageFinished(WebView webView, String url) {
        // After a timeout the timeout handling owns the view state, so a late finish must not
        // reveal the content.
        if (!mWebView.isTimedOut()) {
            // Posted through the handler, so the content is shown after the current callback
            // returns; onDestroy drops the post if it is still pending.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    showContentView();
                }
            });
        }
    }

    protected void customPageStart() {
        if (!mWebView.isTimedOut()) {
            showLoadingView();
        }
    }

    protected void customReceivedError(WebView view, int errorCode, String failingUrl) {
        LogUtil2.error(TAG, "customReceivedError failingUrl = " + failingUrl);
        if (mWebView != null) {
            mWebView.stopLoading();
            //显示错误页面
            this.showErrorView();
        }
    }

    protected void customReceivedNetError(int errorCode, String failingUrl) {
        LogUtil2.error(TAG, "customReceivedNetError failingUrl = " + failingUrl);
        if (mWebView != null) {
            this.showErrorView();
            mWebView.stopLoading();
        }
    }

    /**
     * Called for every navigation the page tries. Only http or https URLs whose host matches the
     * start URL's host, or that the whitelist accepts, are followed; any other URL is dropped
     * without loading.
     */
    protected void customShouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Hosts are compared ignoring case, so "API.example" matches a start URL on "api.example".
        String pageHost = TextUtils.isEmpty(mUrl) ? null : Uri.parse(mUrl).getHost();
        if (!("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                || host == null || !(host.equalsIgnoreCase(pageHost) || WhiteDomainUrlHelper.getInstance()
                .isWhiteDomain(url, WhiteDomainUrlHelper.getInstance().getWhiteDomains()))) {
            LogUtil2.error(TAG, "customShouldOverrideUrlLoading url not allowed");
            return;
        }
        // A URL carrying new_open=true opens another instance of this activity and passes it the
        // same bridge class names; any other URL loads in place.
        boolean openInNewPage = uri.getBooleanQueryParameter("new_open", false);
        if (openInNewPage) {
            CloudDiskIntentHelper.jumpWebActivity(this, url, "", mMethodClassNames, false);
        } else {
            view.loadUrl(url);
        }
    }

    /**
     * Created lazily and held only weakly by the handler; the bridge calls this to get a target
     * for its messages.
     */
    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new DealHandler(this);
        }
        return mHandler;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void doInitView(@Nullable Bundle savedInstanceState) {
        initData();
        mContentView = findViewById(R.id.fl_content);
        mWebView = new TimeoutCheckWebView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        mContentView.addView(mWebView);
        // Kept invisible until showContent runs; onBackPressed relies on this visibility state.
        mContentView.setVisibility(View.INVISIBLE);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setFadingEdgeLength(0);
        WebSettings webSettings = mWebView.getSettings();
        mWebClient = new WeakWebClient(this);
        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(getWebChromeClient());

        // The text zoom is left free only when the URL asks for isbigfont=true and the locale is
        // not Chinese; in every other case it is fixed at 100%.
        if (initBigTextSize(mUrl) && !CloudDeviceInfo.isChineseLocale()) {
            // 请求大字体时不固定TextZoom
        } else {
            webSettings.setTextZoom(TEXT_SIZE_ZOOM);
        }
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        //加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        //设置webView推荐使用的窗口，使html界面自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setSupportZoom(false);
        String versionName = CloudUtils.getAppBuildInfo(CloudDiskManager.getInstance().getContext(), "com.coloros.cloud");
        String ua = webSettings.getUserAgentString();
        // Appends " cloud/" plus the version name, e.g. "… cloud/7.1.0", so the pages can detect
        // the app.
        webSettings.setUserAgentString(ua + " cloud/" + versionName);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Stores WebView database files in the app's private "database" directory.
        String dir = mWebView.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dir);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 禁掉长按，长按不做任何操作
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    protected WebChromeClient getWebChromeClient() {
        return new JsBridgeWebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                // Confirming at once completes the prompt call on the page. Returning true stops
                // the WebView from showing a prompt dialog, and the message text becomes the
                // bridge call.
                result.confirm();
                JsCallJava.newInstance().call(view, getHandler(), message);
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                LogUtil2.info(TAG, "onReceivedTitle title = " + title);
                CloudDiskWebActivity.this.setTitle(title);
                super.onReceivedTitle(webView, title);
            }
        };
    }

    @Override
    public void hideContent() {
        mContentView.setVisibility(View.GONE);
    }

    /**
     * Returns false for an empty URL, a missing isbigfont parameter (getValue gives null) or any
     * parsing exception.
     */
    protected boolean initBigTextSize(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                UrlQuerySanitizer uqs = new UrlQuerySanitizer(url);
                String param = uqs.getValue(KEY_IS_BIG_FONT_KEY);
                return "true".equalsIgnoreCase(param);
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * An empty URL or a parsing exception leaves the flag unchanged; a missing parameter sets it
     * to false.
     */
    protected void initInterruptBackPress(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                UrlQuerySanitizer uqs = new UrlQuerySanitizer(url);
                String param = uqs.getValue(KEY_INTERRUPT_BACK_KEY);
                mInterruptBackPress = "true".equalsIgnoreCase(param);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Each class name is loaded by reflection and registered with RainbowBridge. A name that fails
     * to load is logged and skipped, so the rest still register. inject runs once after the loop
     * and only when the list is not empty.
     */
    protected void initJsBridge(Intent intent) {
        mMethodClassNames = intent.getStringArrayListExtra("method_class_names");
        if (mMethodClassNames == null || mMethodClassNames.size() == 0) {
            LogUtil2.info(TAG, "mMethodClassNames is empty.");
            return;
        }
        for (String methodClassName : mMethodClassNames) {
            try {
                Class classzz = Class.forName(methodClassName);
                RainbowBridge.getInstance().clazz(classzz);
            } catch (Exception e) {
                LogUtil2.error(TAG, String.format("initJsBridge error = %s", String.valueOf(e)));
            }
        }
        NativeMethodInjectHelper.getInstance().inject();
    }

    protected boolean isJSMethod(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("javascript:");
    }

    @Override
    protected void onActivityCreate() {
        requestUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        // The page handles back only while its content is visible; during loading or an error the
        // activity closes as usual.
        if (mInterruptBackPress && mContentView.getVisibility() == View.VISIBLE) {
            runJSMethod(KEY_JS_BACK_PRESS);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Drops pending posts and bridge messages so none run on a destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mWebView != null) {
            // Loading a blank page before destroy stops the running page's scripts and media.
            mWebView.loadUrl(DEFAULT_BLANK_URL);
            mWebView.removeAllViews();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.setTag(null);
            mWebView.clearHistory();
            mWebView.destroy();
            // Nulling the field makes the WeakWebClient callbacks and runJSMethod ignore late
            // events.
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_cloud_disk_web;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            // On the first resume the flag is only cleared. Later resumes, for example after
            // closing a page opened with new_open, call backRefresh when back_refresh=true.
            if (!mIsFirstEnterPage && mIsNeedBackRefresh) {
                runJSMethod(KEY_JS_BACK_REFRESH);
            } else {
                mIsFirstEnterPage = false;
            }
            mWebView.onResume();
            mWebView.requestFocus();
        }
    }

    protected void requestUrl(String url) {
        // Loading continues only when this call returns true; otherwise nothing is loaded and the
        // activity stays open.
        if (!ToastUtils.showIfNoNetwork(this, R.string.common_upgrade_no_network)) {
            return;
        }
        if (mWebView == null) {
            finish();
            return;
        }
        // hashCode ties the load to this activity instance inside TimeoutCheckWebView.
        mWebView.loadUrlWithClient(url, hashCode(), mWebClient);
        customPageStart();
    }

    /**
     * Calls within 200 ms of the last accepted one are dropped. With calls at t=1000, 1150 and
     * 1250, the second is dropped (150 < 200) and the third runs. The timestamp is updated before
     * the javascript: check, so a rejected string still starts a new window.
     */
    protected void runJSMethod(String jsMethod) {
        long curTimestamp = System.currentTimeMillis();
        if (curTimestamp - mCurTimestamp < DOUBLE_CLICK_INTERNAL) {
            return;
        }
        mCurTimestamp = curTimestamp;
        if (isJSMethod(jsMethod) && mWebView != null) {
            LogUtil2.info(TAG, "run js method = " + jsMethod);
            mWebView.loadUrl(jsMethod);
        }
    }

    @Override
    public void showContent() {
        mContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Handles messages that the JS bridge sends with the MSG_ID_* codes. It holds the activity
     * weakly and ignores messages once the activity is no longer alive.
     */
    private static class DealHandler extends WeakHandler<CloudDiskWebActivity> {

        public DealHandler(CloudDiskWebActivity referencedObject) {
            super(referencedObject);
        }

        @Override
        protected void handleMessage(Message msg, @NonNull CloudDiskWebActivity activity) {
            if (msg == null) {
                LogUtil2.info(TAG, "DealHandler msg == null");
                return;
            }
            LogUtil2.info(TAG, "DealHandler msg = " + msg.toString());
            if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
                return;
            }
            switch (msg.what) {
                case MSG_ID_ON_FINISH:
                    LogUtil2.info(TAG, "handleFragmentMessage MSG_ID_ON_FINISH");
                    activity.finish();
                    break;
                case MSG_ID_SHOW_PROGRESS_DIALOG:
                    LogUtil2.info(TAG, "handleFragmentMessage MSG_ID_SHOW_PROGRESS_DIALOG");
                    // msg.obj must be a non-null Boolean here, because the cast unboxes it.
                    boolean isShow = (boolean) msg.obj;
                    if (isShow) {
                        activity.showLoadingView();
                    } else {
                        activity.showContentView();
                    }
                    break;
                case MSG_ID_SET_TITLE:
                    LogUtil2.info(TAG, "handleFragmentMessage MSG_ID_SET_TITLE");
                    activity.setTitle((String) msg.obj);
                    break;
                case MSG_ID_DOM_LOAD_FINISH:
                    LogUtil2.info(TAG, "handleFragmentMessage MSG_ID_DOM_LOAD_FINISH");
                    // Lets the page report that its DOM is ready, so the content shows before
                    // onPageFinished. The null arguments are unused by customPageFinished.
                    activity.customPageFinished(null, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes WebView callbacks to the activity through a weak reference. Each callback first
     * checks that the activity is alive and, where the WebView is touched, that mWebView was not
     * cleared by onDestroy.
     */
    private static class WeakWebClient extends TimeoutCheckWebView.PageCallbacks {

        private final WeakReference<CloudDiskWebActivity> mWr;

        public WeakWebClient(CloudDiskWebActivity activity) {
            mWr = new WeakReference<CloudDiskWebActivity>(activity);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            final CloudDiskWebActivity activity = mWr.get();
            if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
                return;
            }
            if (activity.mWebView == null) {
                return;
            }
            activity.customPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            final CloudDiskWebActivity activity = mWr.get();
            if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
                return;
            }
            if (activity.mWebView == null) {
                return;
            }
            activity.customPageStart();
        }

        @Override
        protected void onNetError(final int errorCode, final String failingUrl) {
            final CloudDiskWebActivity activity = mWr.get();
            if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
                return;
            }
            // This callback may come off the main thread, so the view change is moved to the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.customReceivedNetError(errorCode, failingUrl);
                }
            });
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            final CloudDiskWebActivity activity = mWr.get();
            if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
                return;
            }
            if (activity.mWebView == null) {
                return;
            }
            activity.customReceivedError(webView, errorCode, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            final CloudDiskWebActivity activity = mWr.get();
            if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
                return;
            }
            if (!DefaultURLFactory.RELEASE_BUILD) {
                handler.proceed();
            } else {
                super.onReceivedSslError(view, handler, error);
                LogUtil2.debug(TAG, "onReceivedSslError error = " + error.toString());
                // Passes code 4 when the certificate date is invalid and 3 for any other SSL
                // error, and shows the error view.
                activity.customReceivedNetError(SslError.SSL_DATE_INVALID == error.getPrimaryError() ?
                        4 : 3, error.getUrl());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            final CloudDiskWebActivity activity = mWr.get();
            if (!CloudDiskUtil.checkActivityIsAlive(activity)) {
                return false;
            }
            activity.customShouldOverrideUrlLoading(webView, url);
            // Always returning true keeps the WebView from navigating by itself;
            // customShouldOverrideUrlLoading decides whether to load the URL in place, open a new
            // page or drop it.
            return true;
        }
    }
}
