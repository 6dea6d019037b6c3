/*
 * Hosts a web page inside a fragment, configures the WebView, and relays lifecycle, title-bar and
 * payment events between the page and the host activity. initData reads the page address and query
 * flags from the fragment arguments, rewrites its language parameter, and stores the resulting Uri
 * back into the arguments. Lifecycle callbacks send named broadcasts to the page through
 * sendBroadcast. Messages posted to FragmentHandler are dispatched to handleFragmentMessage, and
 * background network checks report back through the same handler. Loading and error views go
 * through stateController, so it must exist before those paths run.
 */
package com.coloros.cloud.webext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.util.WeakHandler;
import com.coloros.cloud.web.BaseCommonActivity;
import com.coloros.cloud.web.OnBackPressedListener;
import com.coloros.cloud.web.TimeoutCheckWebView;
import com.heytap.webview.extension.fragment.WebExtFragment;
import com.heytap.webview.extension.fragment.FragmentWebViewClient;
import com.heytap.webview.extension.fragment.PageStateHandler;
import com.heytap.webview.extension.fragment.ViewReceiver;
import com.heytap.webview.extension.bridge.impl.WebViewBridgeImpl;
import com.nearme.platform.opensdk.pay.PayResponse;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BaseWebExtFragment extends WebExtFragment implements OnBackPressedListener {
    /**
     * Query key whose value is swapped for the device language tag when they differ, e.g.
     * "OCLOUD-LANG=en-US" becomes "OCLOUD-LANG=zh-CN" when the device tag is "zh-CN".
     */
    private static final String OCLOUD_LANG = "OCLOUD-LANG";
    private static final String OCLOUD_THEME_PATTERN = "OCLOUD-THEME-STYLE=\\d";
    private static final String TAG = "BaseWebExtFragment";
    /**
     * Taken from getCommonActivity in onAttach and set to null in onDestroy, so every use is
     * null-checked.
     */
    protected BaseCommonActivity activity;
    protected Handler handler;
    /**
     * Created in onCreatePageStateHandler; onBackPressed, onReceivedSslError and several handler
     * messages call it without a null check.
     */
    public WebExtLoadingHelper stateController;
    private LinearLayout contentContainer;
    private FrameLayout coverContainer;
    /**
     * Filled on the first getCommonActivity call and kept afterwards, so later calls return that
     * same activity, or null once it is collected.
     */
    private WeakReference<BaseCommonActivity> activityRef = null;
    /**
     * onResume uses this to skip the "backRefresh" broadcast on the first resume after initData.
     */
    private boolean firstResume = true;
    private boolean backRefresh = false;
    private boolean staticsEnabled = false;
    private boolean backPressEnabled = false;
    /**
     * Set by onHttpError for 404 or 500 and cleared by loadUrl and initData; while true, the page
     * does not receive back presses.
     */
    private boolean loadFailed = false;
    private int pageStyle;
    private PayResultReceiver payReceiver;
    private String url;
    private TimeoutCheckWebView webView;
    private TitleBarController titleBarHost;
    /**
     * Read only in initView, so it must be set before the content view is created to reach the
     * WebView.
     */
    private TimeoutCheckWebView.ScrollListener scrollListener;

    static {
        Pattern.compile(OCLOUD_THEME_PATTERN);
    }

    /**
     * Sends "pageState" with {"state": n}: 1 on start, 2 on stop, 3 on resume and 4 on pause. A
     * JSON or send failure is logged, not thrown.
     */
    private void reportPageState(int state) {
        try {
            JSONObject params = new JSONObject();
            params.put("state", state);
            sendBroadcast("pageState", params);
        } catch (Exception e) {
            text.LogHelper.logThrowable(e, text.LogHelper.buildLogMessage("callPageState fail:"), TAG);
        }
    }

    private void checkNetStatus(String url) {
        // The network check runs off the main thread; NetStatusTask posts any error back through
        // handler, which initHandler must already have created.
        ThreadUtils.runInBackground(new NetStatusTask(this, url));
    }

    /**
     * Notifies the page that the title layout was clicked.
     */
    public void onTitleLayoutClick() {
        sendBroadcast("titleLayoutClick", null);
    }

    /**
     * Finish activity.
     */
    protected void finishActivity() {
        // activity is null before onAttach and after onDestroy; in those cases nothing is
        // finished.
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * onConfigWebView.
     *
     * @param webView WebView.
     */
    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onConfigWebView(WebView webView) {
        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = webView.getSettings();

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // enable JavaScript
        webSettings.setJavaScriptEnabled(true);

        // enable app cache
        webSettings.setAppCacheEnabled(true);

        // enable DOM storage and database
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(false);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkLoads(false);

        // disallow file and content access
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(false);

        // allow mixed content in compatibility mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from API 21, hence the version guard.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // disable force dark
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // setForceDarkAllowed was added in API 29 and would fail on older devices.
            webView.setForceDarkAllowed(false);
        }
        LogUtil2.debug(TAG, "onConfigWebView");
        WebSettings settings = webView.getSettings();
        // && binds tighter than ||, so a Chinese locale always gets 100% text zoom. Otherwise 100%
        // applies only when a Uri exists and lacks isbigfont=true; e.g. "...?isbigfont=true" in an
        // English locale keeps the system text zoom.
        if (getUri() != null && !isBigFontUrl(getUri().toString()) || CloudDeviceInfo.isChineseLocale()) {
            settings.setTextZoom(100);
        }
        // not allow pinch to zoom
        settings.setSupportZoom(false);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

        // Places WebView databases under the app-private "database" directory.
        settings.setDatabasePath(webView.getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Appends " cloud/<build info>" to the default user agent, keeping the existing string in
        // front.
        settings.setUserAgentString(settings.getUserAgentString()
                + " cloud/" + com.android.ex.chips.util.CloudUtils
                .getAppBuildInfo(CloudApplication.appContext, "com.coloros.cloud"));
        LogUtil2.debug(TAG, "UserAgent:" + settings.getUserAgentString());
    }

    protected void applyTitleStyle(int style) {
        TitleBarController titleBar = getTitleBarHost();
        if (titleBar != null) {
            titleBar.setTitleBarStyle(style);
        }
    }

    protected void openUrl(String url) {
        CloudUtils.openWebPage(this.getActivity(), url, "");
    }

    /**
     * Loads the given url.
     */
    public void loadUrl(String url) {
        // Clearing the failure flag and loading state first means back handling and the loading
        // view start fresh for the new page. The network check then runs alongside the load.
        loadFailed = false;
        resetState();
        webView.loadUrl(url);
        checkNetStatus(url);
    }

    protected void updateTitle(String title) {
        // The title is skipped when url is empty, when the title is null or part of url, when it
        // contains about:blank, or when the fragment is detached. An empty title is contained in
        // any url, so it is always skipped.
        if (!TextUtils.isEmpty(url) && title != null && !url.contains(title)
                && !title.contains("about:blank") && activity != null && isAdded()) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    /**
     * Ends the activity when there are no arguments, or when the url is empty and allowEmptyUrl is
     * false. Otherwise it parses the query flags, applies the title style, rewrites the language,
     * and starts the network check.
     */
    public void initData() {
        if (getArguments() == null) {
            LogUtil2.error(TAG, "Arguments is null.");
            finishActivity();
            return;
        }

        url = getArguments().getString("extra_url", "");
        firstResume = true;
        loadFailed = false;

        updateTitle(getArguments().getString("extra_head_view_title"));

        if (!allowEmptyUrl() && TextUtils.isEmpty(url)) {
            LogUtil2.error(TAG, "url is empty or null.");
            finishActivity();
            return;
        }

        Uri uri = Uri.parse(url);
        // getBooleanQueryParameter treats "false" or "0" as false, any other value as true, and a
        // missing key as the given default.
        backRefresh = uri.getBooleanQueryParameter("back_refresh", false);
        uri.getBooleanQueryParameter("need_host", false);
        staticsEnabled = uri.getBooleanQueryParameter("statics", false);
        backPressEnabled = uri.getBooleanQueryParameter("backPress", false);
        try {
            // A missing or empty value gives 1, and a non-numeric value such as "pageStyle=abc"
            // throws NumberFormatException, which the catch also turns into 1.
            String pageStyleStr = uri.getQueryParameter("pageStyle");
            if (TextUtils.isEmpty(pageStyleStr)) {
                pageStyle = 1;
            } else {
                pageStyle = Integer.parseInt(pageStyleStr);
            }
        } catch (Exception e) {
            pageStyle = 1;
            text.LogHelper.logThrowable(e, text.LogHelper.buildLogMessage("get pageStyle fail:"), TAG);
        }
        applyTitleStyle(pageStyle);

        String oldLanguage = uri.getQueryParameter(OCLOUD_LANG);
        String curLanguage = CloudDeviceInfo.getLanguageTag();
        LogUtil2.debug(TAG, "oldLanguage:" + oldLanguage + ", curLanguage:" + curLanguage);

        if (!TextUtils.isEmpty(oldLanguage) && !oldLanguage.equals(curLanguage)) {
            // The replacement is textual, so only an exact "OCLOUD-LANG=<old>" pair changes. The
            // Uri is re-parsed so the stored arguments carry the new language.
            url = url.replace(OCLOUD_LANG + "=" + oldLanguage, OCLOUD_LANG + "=" + curLanguage);
            uri = Uri.parse(url);
            text.LogHelper.logMessage(text.LogHelper.buildLogMessage("language change:"), url, TAG);
        }

        setHasOptionsMenu(true);
        // The handler must exist before checkNetStatus below, because NetStatusTask posts its
        // result through it.
        initHandler();

        Bundle bundle = getArguments();
        // Writes the final, possibly language-updated, Uri into the arguments under
        // "$webext_fragment_uri".
        bundle.putParcelable("$webext_fragment_uri", uri);

        checkNetStatus(url);
    }

    @Override
    protected PageStateHandler onCreatePageStateHandler() {
        // The instance is kept so this fragment can drive loading, error and load-finished states
        // directly.
        stateController = new WebExtLoadingHelper(this);
        return stateController;
    }

    @Override
    protected FragmentWebViewClient onCreateWebViewClient() {
        LogUtil2.debug(TAG, "onCreateWebViewClient");
        return new CloudWebViewClient(this);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Goes through getCommonActivity, which casts the host to BaseCommonActivity; a host of
        // another type throws ClassCastException here.
        this.activity = getCommonActivity();
    }

    @Override
    public boolean onBackPressed() {
        // The back press goes to the page only when the URL enabled backPress, the state
        // controller reports state 2, and no 404/500 was seen. Returning false leaves the host's
        // default back handling in place.
        boolean stop = backPressEnabled
                && stateController.getState() == 2
                && !loadFailed;
        if (stop) {
            LogUtil2.info(TAG, "call js: backupPress");
            sendBroadcast("backPress", null);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Removing queued messages stops FragmentHandler callbacks from running after destruction.
        // The receiver is unregistered before activity is nulled, because unregistering needs the
        // activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (payReceiver != null && activity != null) {
            activity.unregisterReceiver(payReceiver);
        }
        payReceiver = null;
        activity = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Loading about:blank and detaching the view stop page activity before the base class
            // tears down. The cast relies on webView still having a parent at this point.
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.stopLoading();

            // disable js and file access
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setAllowContentAccess(false);

            webView.setTag(null);
            webView.clearHistory();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        reportPageState(4);
        // The "statics" broadcast is sent on each pause only when the URL carried statics=true.
        if (webView != null && staticsEnabled) {
            sendBroadcast("statics", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reportPageState(3);
        // If the device language changed while the page was in the background, the url is
        // rewritten and reloaded. The early return then skips the backRefresh logic and leaves
        // firstResume unchanged.
        if (webView != null && !TextUtils.isEmpty(url)) {
            String oldLanguage = Uri.parse(url).getQueryParameter(OCLOUD_LANG);
            String curLanguage = CloudDeviceInfo.getLanguageTag();
            LogUtil2.debug(TAG, "oldLanguage:" + oldLanguage + ", curLanguage:" + curLanguage);

            if (!TextUtils.isEmpty(oldLanguage) && !oldLanguage.equals(curLanguage)) {
                url = url.replace(OCLOUD_LANG + "=" + oldLanguage, OCLOUD_LANG + "=" + curLanguage);
                webView.loadUrl(url);
                checkNetStatus(url);
                LogUtil2.info(TAG, "language change, reLoadUrl");
                return;
            }
        }
        if (webView != null) {
            // The first resume only clears firstResume; later resumes send "backRefresh" when the
            // URL had back_refresh=true.
            if (firstResume || !backRefresh) {
                firstResume = false;
            } else {
                sendBroadcast("backRefresh", null);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        reportPageState(1);
    }

    @Override
    public void onStop() {
        super.onStop();
        reportPageState(2);
    }

    public void resetState() {
        if (stateController != null) {
            stateController.reset();
        }
    }

    /**
     * Get base activity ignoring whether the fragment is detached.
     *
     * @return the activity, or null
     */
    protected BaseCommonActivity getCommonActivity() {
        // The reference is created only on the first call, even if getActivity returned null then.
        activityRef = activityRef == null ? new WeakReference<>((BaseCommonActivity) getActivity()) : activityRef;
        return activityRef.get();
    }

    public Handler getHandler() {
        return handler;
    }

    protected TitleBarController getTitleBarHost() {
        // Cached only when the host implements TitleBarController; otherwise null is returned, and
        // callers skip title-bar changes.
        if (titleBarHost == null && getActivity() != null) {
            if (getActivity() instanceof TitleBarController) {
                titleBarHost = (TitleBarController) getActivity();
            }
        }
        return titleBarHost;
    }

    public String getUrl() {
        return url;
    }

    public WebView getWebView() {
        return webView;
    }

    protected void initHandler() {
        handler = new FragmentHandler(this);
    }

    @Override
    public void onReceivedTitle(String title) {
        text.LogHelper.logStringValue("onReceivedTitle title = ", title, TAG);
        updateTitle(title);
    }

    /**
     * Synchronized so concurrent calls cannot register two receivers. An empty nextUrl is ignored,
     * and a second call retargets the existing receiver instead of registering again. Callers
     * ensure activity is non-null.
     */
    private synchronized void registerPayReceiver(String nextUrl, int finishFlag) {
        if (!TextUtils.isEmpty(nextUrl)) {
            if (payReceiver == null) {
                try {
                    payReceiver = new PayResultReceiver(this, nextUrl, finishFlag);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("nearme.pay.response");
                    activity.registerReceiver(payReceiver, filter);
                } catch (Exception e) {
                    LogUtil2.error(TAG, "registerPayListener failed. error = " + e.getMessage());
                }
            } else {
                payReceiver.updatePayTarget(nextUrl, finishFlag);
            }
        }

    }

    /**
     * Matches isbigfont case-insensitively, so "...?isbigfont=TRUE" gives true, while a missing
     * key or any parse failure gives false.
     */
    protected boolean isBigFontUrl(String url) {
        boolean isBigFont = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                UrlQuerySanitizer sz = new UrlQuerySanitizer(url);
                String result = sz.getValue("isbigfont");
                isBigFont = "true".equalsIgnoreCase(result);
            } catch (Exception e) {
                text.LogHelper.logThrowable(e, text.LogHelper.buildLogMessage("initBigTextSize:"), TAG);
            }
        }
        return isBigFont;
    }

    /**
     * Cancels the request on an SSL error and shows the error page.
     *
     * @param handler ssl error handler
     * @param error   ssl error
     */
    @Override
    public void onReceivedSslError(final SslErrorHandler handler, final SslError error) {
        // Cancelling stops the load from continuing past the certificate error.
        handler.cancel();

        // Primary error 4 keeps error type 4; every other primary error shows error type 3.
        int errorType = (4 == error.getPrimaryError()) ? 4 : 3;
        stateController.showError(errorType, error.getUrl());
    }

    @Override
    protected void onCreateContentView(ViewGroup root, Bundle savedInstanceState, final ViewReceiver interceptor) {
        LogUtil2.debug(TAG, "onCreateView");
        // Inflated without a parent; initView then hands the root to the ViewReceiver. initData
        // runs after the views exist, since it may finish the activity or start the network check.
        View viewInside = LayoutInflater.from(getCommonActivity())
                .inflate(R.layout.fragment_cloud_web, (ViewGroup) null);
        initView(viewInside, interceptor);
        initData();
    }

    protected void initView(View viewInside, ViewReceiver mWebViewManager) {
        LogUtil2.debug(TAG, "initView");
        contentContainer = (LinearLayout) viewInside.findViewById(R.id.content);
        coverContainer = (FrameLayout) viewInside.findViewById(R.id.cover_container);
        // If the state controller has not been created yet, the loading view is not attached here.
        if (stateController != null) {
            stateController.setLoadingView(contentContainer);
        }
        webView = new TimeoutCheckWebView(getCommonActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer.addView(webView);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setFadingEdgeLength(0);
        // Returning false does not consume the long click, so the default long-press handling
        // still runs.
        webView.setOnLongClickListener(view -> false);
        webView.setOnScrollListener(scrollListener);

        // A second force-dark opt-out, applied through the bridge wrapper.
        new WebViewBridgeImpl(webView).setForceDarkAllowed(false);

        // Passes the root view, the cover container as the status layer, and the WebView to the
        // receiver.
        mWebViewManager.setRootView(viewInside);
        mWebViewManager.setStatusLayer(coverContainer);
        mWebViewManager.setWebView(webView);
    }

    public void onHttpError(String url, int errorCode) {
        // Only 404 and 500 set loadFailed; other HTTP errors leave back-press forwarding active.
        if (errorCode == 404 || errorCode == 500) {
            loadFailed = true;
        }
    }

    /**
     * Runs on the handler's thread; a null message or an unknown what is ignored. Each case
     * expects a specific payload in obj, arg1 or data.
     */
    protected void handleFragmentMessage(Message msg) {
        LogUtil2.info(TAG, "handleFragmentMessage msg = " + msg);
        if (msg != null) {
            switch (msg.what) {
                case 1102:
                    LogUtil2.info(TAG, "handleFragmentMessage MSG_ID_ON_FINISH");
                    if (activity != null && isAdded()) {
                        activity.finish();
                    }
                    break;
                case 1103:
                    LogUtil2.info(TAG, "handleFragmentMessage MSG_ID_SET_TITLE");
                    String title = (String) msg.obj;
                    updateTitle(title);
                    break;
                case 1101:
                    LogUtil2.info(TAG, "handleFragmentMessage MSG_ID_SHOW_PROGRESS_DIALOG");
                    // obj must be a non-null Boolean, because unboxing a null throws.
                    Boolean visibleFlag = (Boolean) msg.obj;
                    if (visibleFlag) {
                        stateController.showLoading(true);
                    } else {
                        stateController.hideLoading(true);
                    }
                    break;
                case 2101:
                    LogUtil2.info(TAG, "handleFragmentMessage MSG_ID_PAY_NEXT_URL");
                    if (activity != null && isAdded()) {
                        // obj is the next url and arg1 the finish flag; a flag of 1 makes the
                        // receiver finish the host after opening that url.
                        registerPayReceiver((String) msg.obj, msg.arg1);
                    }
                    break;
                case 1106: {
                    LogUtil2.info(TAG, "handleFragmentMessage MSG_ID_SET_TITLE_BAR");
                    if (msg.obj instanceof JSONObject) {
                        JSONObject info = (JSONObject) msg.obj;
                        // Missing colors become empty strings, and "dark" defaults to true when
                        // absent.
                        String bgColor = info.optString("background");
                        String fontColor = info.optString("textColor");
                        boolean isDark = info.optBoolean("dark", true);
                        TitleBarController titleBar = getTitleBarHost();
                        if (titleBar != null) {
                            titleBar.setTitleBarColors(bgColor, fontColor, isDark);
                        }
                    }
                    break;
                }
                case 1105: {
                    LogUtil2.info(TAG, "handleFragmentMessage MSG_ID_SET_COVER_LAYOUT");
                    // The id passed to showCover is read from the "color" key of the message data.
                    String pageId = msg.getData().getString("color");
                    boolean isShow = msg.getData().getBoolean("show");
                    TitleBarController titleBar = getTitleBarHost();
                    if (titleBar != null) {
                        titleBar.showCover(pageId, isShow);
                    }
                    break;
                }
                case 1104:
                    LogUtil2.info(TAG, "handleFragmentMessage MSG_ID_DOM_LOAD_FINISH");
                    stateController.onLoadFinished();
                    break;
                default:
                    break;
            }
        }
    }

    public void setScrollListener(TimeoutCheckWebView.ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public int getTitleBarMode() {
        // Base value; subclasses may return another mode.
        return -1;
    }

    protected boolean allowEmptyUrl() {
        // Subclasses return true to keep running when the url argument is empty instead of
        // finishing the activity.
        return false;
    }

    /**
     * WeakHandler holds the fragment weakly, so queued messages do not keep it alive and reach it
     * only as a non-null target.
     */
    private static class FragmentHandler extends WeakHandler {
        public FragmentHandler(BaseWebExtFragment target) {
            super(target);
        }

        @Override
        protected void handleMessage(Message msg, @NonNull Object target) {
            ((BaseWebExtFragment) target).handleFragmentMessage(msg);
        }
    }

    /**
     * Holds the fragment weakly so a slow network check does not keep a destroyed fragment alive.
     */
    private static class NetStatusTask implements Runnable {
        private WeakReference<BaseWebExtFragment> fragmentRef;
        private String url;


        public NetStatusTask(BaseWebExtFragment instance, String url) {
            this.fragmentRef = new WeakReference<>(instance);
            this.url = url;
        }

        @Override
        public void run() {
            int netStatusCode = CloudUtils.checkNetworkType(CloudApplication.appContext, url);
            // Any status other than -1 is shown as an error page; -1 shows nothing.
            if (-1 != netStatusCode && fragmentRef.get() != null) {
                // show abnormal page tip
                fragmentRef.get().handler.post(() -> {
                    // Checked again inside the posted runnable, because the fragment may be
                    // collected between posting and running.
                    if (fragmentRef.get() != null) {
                        fragmentRef.get().stateController.showError(netStatusCode, this.url);
                    }
                });
            }
            text.LogHelper.logIntValue("getNetStatusCode = ", netStatusCode, TAG);
        }
    }

    /**
     * Listens for the payment result action and, on a matching result code, opens the stored next
     * url.
     */
    private static class PayResultReceiver extends BroadcastReceiver {
        private WeakReference<BaseWebExtFragment> fragmentRef;
        private String nextUrl;
        private int finishFlag;

        public PayResultReceiver(BaseWebExtFragment instance, String nextUrl, int finishFlag) {
            this.fragmentRef = new WeakReference<>(instance);
            this.nextUrl = nextUrl;
            this.finishFlag = finishFlag;
        }


        /**
         * Called on later registrations so the most recent url and finish flag take effect.
         */
        public void updatePayTarget(String nextUrl, int finishFlag) {
            this.nextUrl = nextUrl;
            this.finishFlag = finishFlag;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The response is parsed before the action check. Only result codes 1001 and 50002
            // lead to navigation; with a finishFlag of 1, the host activity also finishes after
            // the next url opens.
            PayResponse response = PayResponse.parse(intent.getStringExtra("response"));
            LogUtil2.debug(TAG, "onReceive--action:" + action);
            if ("nearme.pay.response".equals(action)) {
                int errorCode = response.mErrorCode;
                if (errorCode == 1001 || errorCode == 50002) {
                    BaseWebExtFragment fragment = fragmentRef.get();
                    if (!TextUtils.isEmpty(nextUrl) && fragment != null) {
                        fragment.openUrl(nextUrl);
                        if (finishFlag == 1 && fragment.getActivity() != null) {
                            fragment.getActivity().finish();
                        }
                    } else {
                        LogUtil2.error(TAG, "before OpenWebActivity, nextUrl is empty.");
                    }
                }
            }
        }
    }
}
