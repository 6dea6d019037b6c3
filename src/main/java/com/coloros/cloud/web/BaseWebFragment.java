/*
 * Fragment that shows a web page in a TimeoutCheckWebView inside a BaseCommonActivity.
 * onCreateView builds the view through initViews and then reads its arguments in initData: the
 * URL, the title and the bridge classes, plus flags from the URL query. onResume checks the
 * network, rewrites the language parameter and calls checkAndLoadUrl. That method checks the
 * domain whitelist, either from cache or in the background, optionally runs a host check, and then
 * loads the page on the main thread. FragmentWebViewClient holds the fragment weakly and routes
 * page events into the loading view, the web container and the error view. Messages on
 * messageHandler are handled by handleFragmentMessage.
 */
package com.coloros.cloud.web;

import text.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.api.WhiteDomainUrlHelper;
import com.coloros.cloud.developer.thread.MainThreadExecutor;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CommonJumpHelper;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.web.jsbridge.JsBridgeHelper;
import com.coloros.cloud.web.jsbridge.RainbowBridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * 废弃，使用BaseCompatActivity替代
 *
 */
@Deprecated
public class BaseWebFragment extends Fragment implements OnBackPressedListener {
    private static final String TAG = "Web.BaseWebFragment";
    /**
     * The four message ids are dispatched in handleFragmentMessage.
     */
    protected static final int MSG_ID_SHOW_PROGRESS_DIALOG = 1101;
    protected static final int MSG_ID_ON_FINISH = 1102;
    protected static final int MSG_ID_SET_TITLE = 1103;
    protected static final int MSG_ID_DOM_LOAD_FINISH = 1104;

    /**
     * Set in onAttach by casting the host, so the host must be a BaseCommonActivity.
     */
    protected BaseCommonActivity activity;
    protected TimeoutCheckWebView webView;
    /**
     * Set from the extra_url argument in initData. onResume may rewrite its language parameter
     * before reloading.
     */
    String url;
    protected LinearLayout webContainer;
    protected FrameLayout loadingContainer;
    protected NetStatusErrorView errorView;
    protected ArrayList<String> methodClassNames;
    protected Handler messageHandler;
    /**
     * Time of the last accepted runJsMethod call, used to drop calls made within 200 ms of it.
     */
    private long lastJsCallTime;
    /**
     * Captured in onAttach and returned by the getContext override.
     */
    private Context context;
    /**
     * Comes from the need_host query flag. When true, checkWhiteListAndLoad runs
     * AlbumCheckRunnable before loading.
     */
    private boolean needHost;
    /**
     * Comes from the statics query flag. When true, onPause calls the page's statics() function.
     */
    private boolean isStaticsEnabled = false;
    /**
     * Comes from the interruptbackkey query parameter and decides whether onBackPressed consumes
     * the back key.
     */
    private boolean interruptBackKey = false;
    //等待进度是否延迟加载
    private boolean progressDialogPending = false;

    /**
     * One shared page-callback instance, returned by createWebViewClient and installed in
     * initViews.
     */
    TimeoutCheckWebView.PageCallbacks webViewClient = new FragmentWebViewClient(this);


    void showLoadFailView() {
        webContainer.setVisibility(View.GONE);
        errorView.showStringResource(R.string.service_error);
    }

    /**
     * A getLayoutResId of -1 means no custom loading layout, so the host's non-cancelable dialog
     * is shown instead of the overlay.
     */
    private void showLoadingView() {
        if (getLayoutResId() == -1) {
            activity.showDefaultLoadingDialog(false);
        } else {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    protected boolean isUrlEmptyAllowed() {
        return false;
    }

    protected void openInNewWindow(String url) {
        // The current bridge class names are passed along so the new window registers the same JS
        // interfaces.
        CommonJumpHelper.jumpWebActivity(getActivity(), url, "", methodClassNames);
    }

    /**
     * 调用js方法. 距离上次调用不足200ms的调用会被忽略
     *
     * @param urlstr javaScript URL
     */
    protected void runJsMethod(String urlstr) {
        long currentTimeMills = System.currentTimeMillis();
        //判断距离上次调用的时间间隔.
        if (currentTimeMills - lastJsCallTime < 200) {
            return;
        }
        lastJsCallTime = currentTimeMills;
        if (isJavascriptUrl(urlstr) && isAdded() && webView != null) {
            LogHelper.logDebug("run js method = ", urlstr, TAG);
            webView.loadUrl(urlstr);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Overwrites any value left from an earlier attach.
        this.activity = (BaseCommonActivity) getActivity();
        context = activity;
    }

    protected void setActionBarTitle(String title) {
        if (!TextUtils.isEmpty(url) && title != null && !url.contains(title) && activity != null && isAdded()) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Order matters: bridge classes are registered before the URL check. An empty URL closes the
     * activity and returns early, which also skips initHandler and leaves messageHandler null.
     */
    protected void initData() {
        // 添加javascript方法接口的类
        initMethodClasses();

        Bundle bundle = getArguments();
        url = bundle.getString("extra_url", "");
        // 是否有扩展标题
        String extraTitle = bundle.getString("extra_head_view_title");
        // 设置扩展标题,因为有可能为""
        setActionBarTitle(extraTitle);

        // Subclasses may override isUrlEmptyAllowed to let an empty URL through.
        if (!isUrlEmptyAllowed() && TextUtils.isEmpty(url)) {
            LogUtil2.error(TAG, "url is empty or null.");
            closeActivity();
            return;
        }

        Uri url_i = Uri.parse(url);

        boolean bBackRefresh = url_i.getBooleanQueryParameter("back_refresh", false);

        needHost = url_i.getBooleanQueryParameter("need_host", false);

        isStaticsEnabled = url_i.getBooleanQueryParameter("statics", false);

        // Options menu callbacks are enabled, but this fragment's onCreateOptionsMenu adds
        // nothing.
        setHasOptionsMenu(true);
        parseInterruptBackKey(url);
        errorView.setOnClickListener(new WebFragmentClickListener(this));

        com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(CloudApplication.appContext);

        String language = Locale.getDefault().getCountry();

        String langTmie = CloudDeviceInfo.getLanguage() + "/" + CloudDeviceInfo.getLanguageTag();

        initHandler();
    }

    protected Handler getMessageHandler() {
        return messageHandler;
    }

    protected WebChromeClient createChromeClient() {
        return new WebFragmentChromeClient(this);
    }

    /**
     * Subclasses can override this and createChromeClient; initViews installs whatever these
     * return.
     */
    protected WebViewClient createWebViewClient() {
        return webViewClient;
    }

    /**
     * Mirrors showLoadingView: it hides the host dialog when there is no custom layout, otherwise
     * the overlay.
     */
    public void hideLoading() {
        if (getLayoutResId() == -1) {
            if (activity != null) {
                activity.hideLoadingDialog();
            }
        } else {
            if (activity != null) {
                loadingContainer.setVisibility(View.GONE);
            }
        }
    }

    protected void initHandler() {
        messageHandler = new WebFragmentHandler(this, this);
    }

    @Override
    public boolean onBackPressed() {
        // When interruptBackKey is set, back is always consumed. Offline, the first press shows
        // the no-network error (state 3) and a press while the error is visible closes the screen.
        // Online, a visible error closes the screen; otherwise the page's back() function runs if
        // it exists, subject to the 200 ms throttle.
        if (interruptBackKey) {
            if (!com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(CloudApplication.appContext)) {
                if (errorView.getVisibility() == View.VISIBLE) {
                    closeActivity();
                } else {
                    // 显示无网络错误.
                    errorView.setState(false, 3);
                    webContainer.setVisibility(View.GONE);
                }
            } else {
                if (errorView.getVisibility() == View.VISIBLE) {
                    closeActivity();
                } else {
                    String jsUrl = "javascript:if(window.back){back()}";
                    runJsMethod(jsUrl);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base_web, container, false);
        initViews(rootView);
        initData();
        return rootView;
    }


    @Override
    public void onDestroy() {
        // Pending messages are removed first. The WebView is then blanked, detached from its
        // parent, destroyed and nulled, so the later callbacks that test webView != null do
        // nothing.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        if (errorView != null) {
            errorView.clearClickListener();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // statics() runs before webView.onPause so the script can still execute.
        if (webView != null && isStaticsEnabled) {
            runJsMethod("javascript:if(window.statics){statics()}");
        }
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null webView means initViews has run.
        if (webView != null) {
            // webView已经初始化了
            if (!com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(CloudApplication.appContext)) {
                // 网络错误， 显示无网络错误提示.
                hideLoading();
                webContainer.setVisibility(View.INVISIBLE);
                errorView.setState(false, 3);
            } else {
                if (!TextUtils.isEmpty(url)) {
                    // Only an existing OCLOUD-LANG value is rewritten. For example,
                    // "?OCLOUD-LANG=en-US" with a current tag of "zh-CN" becomes
                    // "?OCLOUD-LANG=zh-CN".
                    String lang = Uri.parse(url).getQueryParameter("OCLOUD-LANG");
                    if (!TextUtils.isEmpty(lang)) {
                        url = url.replace("OCLOUD-LANG=" + lang, "OCLOUD-LANG=" + CloudDeviceInfo.getLanguageTag());
                    }
                    // The URL is checked and reloaded on every resume, not only the first.
                    checkAndLoadUrl(url, hashCode());
                }
            }
            webView.onResume();
            webView.requestFocus();
        }
    }

    /**
     * Each name is loaded with Class.forName and registered with RainbowBridge; names that fail
     * are printed and skipped. prepare runs once after the loop and is skipped entirely when the
     * list is null or empty.
     */
    protected void initMethodClasses() {
        // 添加javascript方法接口的类
        methodClassNames = getArguments().getStringArrayList("method_class_names");

        if (methodClassNames == null || methodClassNames.size() == 0) {
            LogUtil2.info(TAG, "mMethodClassNames is empty.");
            return;
        }

        for (String name : methodClassNames) {
            try {
                Class<?> clazz = Class.forName(name);
                RainbowBridge.getInstance().clazz(clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JsBridgeHelper.getInstance().prepare();
    }

    public void onTitleLayoutClick() {
        String jsUrl = "javascript:titleLayoutClick()";
        runJsMethod(jsUrl);
    }

    protected void closeActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    void loadUrlAsync(String loadUrl, int urlHashCode) {
        // The hash code is passed through to LoadUrlRunnable together with the URL.
        ThreadUtils.runOnMainThread(new LoadUrlRunnable(this, loadUrl, urlHashCode));
    }

    protected boolean isJavascriptUrl(String urlstr) {
        return !TextUtils.isEmpty(urlstr) && urlstr.startsWith("javascript:");
    }

    /**
     * True only when the isbigfont query value equals "true", ignoring case. A missing value or a
     * parse failure gives false.
     */
    protected boolean isBigFontUrl(String urlstr) {
        if (TextUtils.isEmpty(urlstr)) {
            return false;
        }
        try {
            UrlQuerySanitizer udp = new UrlQuerySanitizer(urlstr);
            String isbigfont = udp.getValue("isbigfont");
            if ("true".equalsIgnoreCase(isbigfont)) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any value other than "true" resets the flag to false. An empty URL or a parse exception
     * leaves the previous value in place.
     */
    protected void parseInterruptBackKey(String urlstr) {
        if (TextUtils.isEmpty(urlstr)) {
            return;
        }
        try {
            UrlQuerySanitizer udp = new UrlQuerySanitizer(urlstr);
            String interruptbackkey = udp.getValue("interruptbackkey");
            if ("true".equalsIgnoreCase(interruptbackkey)) {
                interruptBackKey = true;
            } else {
                interruptBackKey = false;
            }

        } catch (Exception e) {
        }
    }

    protected void handleFragmentMessage(Message msg) {
        int what = 0;
        if (msg == null) {
            return;
        }

        LogUtil2.debug(TAG, "handleFragmentMessage msg = " + msg.toString());
        what = msg.what;
        switch (what) {
            case MSG_ID_SHOW_PROGRESS_DIALOG:
                LogUtil2.info(TAG, "handleFragmentMessage MSG_ID_SHOW_PROGRESS_DIALOG");
                // The message's obj must be a non-null Boolean, since it is cast and unboxed.
                final boolean state = (Boolean) msg.obj;

                if (activity != null && isAdded()) {
                    if (state) {
                        // If a loading view is already visible when another show arrives,
                        // progressDialogPending is set. While pending, FragmentWebViewClient skips
                        // onPageFinished. The next hide request clears the flag and calls
                        // onPageFinishedInternal itself, rather than only hiding. Example:
                        // show(true) while visible, then page finished (ignored), then show(false)
                        // posts ShowContentRunnable.
                        boolean progressDialogShowing = activity.isLoadingDialogShowing() ||
                                (loadingContainer != null && loadingContainer.getVisibility() == View.VISIBLE);
                        if (progressDialogShowing) {
                            progressDialogPending = true;
                        }
                        showLoadingView();
                    } else {
                        if (progressDialogPending) {
                            progressDialogPending = false;
                            //主动触发加载下成功的动作
                            onPageFinishedInternal(null, null);
                        } else {
                            hideLoading();
                        }
                    }
                }
                break;

            case MSG_ID_ON_FINISH:
                LogUtil2.info(TAG, "handleFragmentMessage MSG_ID_ON_FINISH");
                if (activity != null && isAdded()) {
                    activity.finish();
                }
                break;
            case MSG_ID_SET_TITLE:
                LogUtil2.info(TAG, "handleFragmentMessage MSG_ID_SET_TITLE");
                String title = (String) msg.obj;
                setActionBarTitle(title);
                break;

            case MSG_ID_DOM_LOAD_FINISH:
                LogUtil2.info(TAG, "handleFragmentMessage MSG_ID_DOM_LOAD_FINISH");
                onPageFinishedInternal(null, null);
                break;
            default:
                // do nothing;
        }
    }

    protected void onPageStartedInternal(WebView view, String url) {
        // Ignored once the WebView has timed out. Otherwise it shows the loading view, hides the
        // web container and resets the error view's tag to false.
        if (isAdded() && activity != null && !webView.isTimedOut()) {
            showLoadingView();
            errorView.setTag(Boolean.valueOf(false));
            webContainer.setVisibility(View.GONE);
        }
    }

    protected void onPageFinishedInternal(WebView view, String url) {
        // Skipped after a timeout or when the error view's finish tag is set. Otherwise
        // ShowContentRunnable is posted 50 ms later on messageHandler.
        if (isAdded() && activity != null && !webView.isTimedOut() && !errorView.getFinishTag()) {
            getMessageHandler().postDelayed(new ShowContentRunnable(this), 50);
        }
    }

    protected void onCustomNetError(int errorCode, String failingUrl) {
        LogUtil2.error(TAG, "customReceivedNetError failingUrl = " + failingUrl);
        if (isAdded() && webView != null) {
            hideLoading();
            webView.stopLoading();
            webContainer.setVisibility(View.GONE);
            // Passes the caller's error code through to the error view.
            errorView.setState(false, errorCode);
        }
    }

    protected void onCustomReceivedError(WebView view, int errorCode, String failingUrl) {
        LogUtil2.error(TAG, "customReceivedError failingUrl = " + failingUrl);
        if (isAdded()) {
            if (webView != null) {
                webView.stopLoading();
                hideLoading();
                webContainer.setVisibility(View.GONE);
                // Always shows state 3, whatever errorCode WebView reported.
                errorView.setState(false, 3);
            }
        }
    }

    protected void handleUrlOverride(WebView view, String urlstr) {
        if (TextUtils.isEmpty(urlstr)) {
            return;
        }
        Uri uri = Uri.parse(urlstr);
        // A true new_open parameter opens the URL in a new activity. Otherwise it is loaded in
        // place only if it matches a non-empty whitelist; an empty whitelist blocks every in-place
        // navigation here.
        boolean isNewOpen = uri.getBooleanQueryParameter("new_open", false);
        if (isNewOpen) {
            openInNewWindow(urlstr);
        } else {
            Set<String> domain = WhiteDomainUrlHelper.getInstance().getWhiteDomains();
            if (com.android.ex.chips.util.CloudUtils.isEmpty(domain)
                    || !WhiteDomainUrlHelper.getInstance().isWhiteDomain(urlstr, domain)) {
                LogUtil2.error(TAG, "handleUrlOverride() white check fail");
                return;
            }
            view.loadUrl(urlstr);
        }
    }

    protected void initViews(View rootView) {

        webContainer = rootView.findViewById(R.id.web_container);
        loadingContainer = (FrameLayout) rootView.findViewById(R.id.loading_container);
        errorView = rootView.findViewById(R.id.error_view);
        inflateLoadingLayout(loadingContainer);


        // The WebView is created in code and added to the container, which stays hidden until the
        // page content is shown.
        webView = new TimeoutCheckWebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webContainer.addView(webView);
        webContainer.setVisibility(View.GONE);

        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setFadingEdgeLength(0);
        WebSettings webSettings = webView.getSettings();
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createChromeClient());

        // Text zoom is fixed at 100, except for big-font URLs outside a Chinese locale, which keep
        // the system zoom.
        if (!(isBigFontUrl(getArguments().getString("extra_url", "")) && !CloudDeviceInfo.isChineseLocale())) {
            webSettings.setTextZoom(100);
        }
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

        webSettings.setSupportZoom(false);
        String userAgent = webSettings.getUserAgentString();
        // Appends " cloud/" and the app build info to the default user agent.
        userAgent += " cloud/" + com.android.ex.chips.util.CloudUtils.getAppBuildInfo(CloudApplication.appContext, "com.coloros.cloud");
        webSettings.setUserAgentString(userAgent);
        webSettings.setDomStorageEnabled(true);
        // support database
        webSettings.setDatabaseEnabled(true);
        // Database storage goes in the app's private "database" directory.
        webSettings.setDatabasePath(webView.getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setOnLongClickListener(new WebFragmentLongClickListener(this));
    }

    public int getLayoutResId() {
        // -1 means no custom loading layout. Subclasses return a layout id to use an overlay
        // instead of the host dialog.
        return -1;
    }

    public void inflateLoadingLayout(FrameLayout container) {
        if (getLayoutResId() != -1) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            inflater.inflate(getLayoutResId(), container, true);
        }
        // The container is hidden whether or not a layout was inflated; showLoadingView makes it
        // visible.
        container.setVisibility(View.GONE);

    }

    /**
     * Check and load url.
     */
    protected void checkAndLoadUrl(final String url, final int urlHashCode) {
        // With no network this returns without closing, leaving a toast; an empty URL or a missing
        // WebView closes the activity instead.
        if (!com.android.ex.chips.util.CloudUtils.ensureNetworkOrToast(getContext())) {
            return;
        }
        if (TextUtils.isEmpty(url) || webView == null) {
            closeActivity();
            return;
        }
        Set<String> domain = WhiteDomainUrlHelper.getInstance().getWhiteDomains();

        // 白名单有数据,且白名单已经加载过
        if (!com.android.ex.chips.util.CloudUtils.isEmpty(domain) &&
                Math.abs(PrefUtils.getWhiteDomainTime(activity) - System.currentTimeMillis()) < 24 * 3600 * 1000) {
            checkWhiteListAndLoad(url, urlHashCode, domain);
        } else {
            ThreadUtils.runInBackground(new WhiteUrlCheckRunnable(this, url, urlHashCode));
        }
    }

    void checkWhiteListAndLoad(String url, int urlHashCode, Set<String> domain) {
        // A URL outside the whitelist hides loading and the web view and shows the service error
        // instead.
        if (!WhiteDomainUrlHelper.getInstance().isWhiteDomain(url, domain)) {
            // 白名单没通过
            LogUtil2.error(TAG, "checkUrlInWhiteAndLoad() white check fail");
            LogUtil2.debug(TAG, "checkUrlInWhiteAndLoad() white list = " + domain);
            hideLoading();
            webContainer.setVisibility(View.GONE);
            errorView.showStringResource(R.string.service_error);
            return;
        }

        // Re-checked because this can run after a background check, when onDestroy may already
        // have nulled the WebView.
        if (webView == null) {
            return;
        }
        // 白名单通过
        if (needHost) {
            // 检查url
            ThreadUtils.runInBackground(new AlbumCheckRunnable(this, url, urlHashCode));
        } else {
            loadUrlAsync(url, urlHashCode);
        }
    }

    /**
     * Holds the fragment through a WeakReference so WebView callbacks do not keep a destroyed
     * fragment alive. Each callback re-reads it and checks isAdded and webView.
     */
    static class FragmentWebViewClient extends TimeoutCheckWebView.PageCallbacks {
        final WeakReference<BaseWebFragment> fragmentRef;

        public FragmentWebViewClient(BaseWebFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            BaseWebFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (fragment.isAdded() && fragment.webView != null) {
                // While progressDialogPending is set, the finish is deferred to
                // handleFragmentMessage's hide path.
                if (!fragment.progressDialogPending) {
                    fragment.onPageFinishedInternal(view, url);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            BaseWebFragment fragment = fragmentRef.get();
            if (fragment.isAdded() && fragment.webView != null) {
                fragment.onPageStartedInternal(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            BaseWebFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (fragment.isAdded() && fragment.webView != null) {
                fragment.onCustomReceivedError(view, errorCode, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            BaseWebFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // 非正式版本忽略证书错误
            if (!DefaultURLFactory.RELEASE_BUILD) {
                handler.proceed();
            } else {
                super.onReceivedSslError(view, handler, error);
                LogUtil2.debug(TAG, "onReceivedSslError error = " + error.toString());
                // A primary SSL error of 4 is passed on as error type 4; every other code becomes
                // 3.
                int errorStatus = error.getPrimaryError();
                int errType = 4 == errorStatus ? 4 : 3;
                fragment.onCustomNetError(errType, error.getUrl());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            BaseWebFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return false;
            }
            fragment.handleUrlOverride(view, url);
            // The override always returns true while the fragment is alive, so the WebView never
            // navigates by itself; handleUrlOverride decides. Once the fragment is gone it returns
            // false.
            return true;
        }

        @Override
        protected void onNetError(int errorCode, String failingUrl) {
            // The error is posted to the main thread through DispatchMessageRunnable, since
            // onNetError is not assumed to run there.
            MainThreadExecutor.post(new DispatchMessageRunnable(this, errorCode, failingUrl));
        }
    }

}
