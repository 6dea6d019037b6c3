/*
 * Tracks a page's loading state for BaseWebExtFragment and switches between a loading container,
 * an error view and loadingView. state goes from NONE to LOADING in onCreateView or
 * onLoadingStarted, then to EMPTY on onLoadFinished or to ERROR on errors, and ERROR stays until
 * reset(). When the fragment's title bar mode is -1, the activity's loading dialog replaces the
 * inflated container. setLoadingView must be called before onCreateView; otherwise view setup is
 * skipped and every guarded callback returns early.
 */
package com.coloros.cloud.webext;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.coloros.cloud.R;
import com.coloros.cloud.web.NetStatusErrorView;
import com.heytap.webview.extension.fragment.PageStateHandler;

public class WebExtLoadingHelper implements PageStateHandler {

    private int state;

    View loadingView;

    NetStatusErrorView errorView;
    BaseWebExtFragment fragment;

    private FrameLayout loadingContainer;
    private ViewGroup container;

    public WebExtLoadingHelper(BaseWebExtFragment baseWebExtFragment) {
        fragment = baseWebExtFragment;
    }

    /**
     * Every callback that touches views checks this first. It fails before onCreateView has found
     * the views and after onDestroy.
     */
    private boolean isViewReady() {
        return fragment != null
                && fragment.isAdded()
                && fragment.getCommonActivity() != null
                && loadingContainer != null
                && errorView != null
                && loadingView != null;
    }

    private void showLoadingView() {
        showLoading(false);
    }

    public void reset() {
        state = WebExtLoadingHelper.STATE_NONE;
    }

    public int getState() {
        return state;
    }

    @Override
    public void onLoadingStarted() {
        if (!isViewReady()) {
            return;
        }
        // A load already in progress or a recorded error is not overwritten. After an error, only
        // reset() lets a new load show the loading container.
        if ((state != WebExtLoadingHelper.STATE_LOADING) && (state != WebExtLoadingHelper.STATE_ERROR)) {
            state = WebExtLoadingHelper.STATE_LOADING;
            showLoading(false);
            errorView.setTag(Boolean.valueOf(false));
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedError(int errorCode, CharSequence description) {
        // The state is recorded before the readiness check, so onLoadFinished still sees the error
        // even when the views are gone.
        this.state = WebExtLoadingHelper.STATE_ERROR;
        if (!isViewReady()) {
            return;
        }
        hideLoading(false);
        loadingView.setVisibility(View.GONE);
        // Code -1 shows a fixed load-failure message. Any other code uses the error view's state
        // display.
        if (errorCode == -1) {
            errorView.showStringResource(R.string.cloud_loading_fail_message);
        } else {
            errorView.setState(false, 3);
        }
        final WebView webView = this.fragment.getWebView();
        if (webView != null) {
            webView.stopLoading();
        }
    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onLoadFinished() {
        // An earlier error in this load keeps its error view, and the finish is ignored.
        if (state == WebExtLoadingHelper.STATE_ERROR) {
            return;
        }
        state = WebExtLoadingHelper.STATE_EMPTY;
        if (!isViewReady()) {
            return;
        }
        // When the error view's finish tag is set, the delayed reveal is skipped.
        boolean finishTag = errorView.getFinishTag();
        if (finishTag) {
            return;
        }
        // Reveals after 50 ms through DelayedShowRunnable, which re-checks the fragment because it
        // may detach in the meantime.
        fragment.getHandler().postDelayed(new DelayedShowRunnable(this), 50L);
    }

    void fadeIn(View view) {
        // Fades from transparent to opaque over 500 ms. Visibility is set right after the
        // animation starts, so the view is shown while it animates.
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(500L);
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    public void showError(int code, String message) {
        this.state = WebExtLoadingHelper.STATE_ERROR;
        if (!isViewReady()) {
            return;
        }
        hideLoading(false);
        this.loadingView.setVisibility(View.GONE);
        this.errorView.setState(false, code);
    }

    public void hideLoading(boolean showLoadingView) {
        // In container mode, the call does nothing when the container is already hidden, so even
        // showLoadingView true does not reveal loadingView then.
        if (this.fragment.getTitleBarMode() != -1 && this.loadingContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        // Mode -1 uses the activity's loading dialog. Any other mode uses the in-layout container.
        if (this.fragment.getTitleBarMode() == -1) {
            this.fragment.getCommonActivity().hideLoadingDialog();
        } else {
            this.loadingContainer.setVisibility(8);
            if (showLoadingView) {
                this.loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showLoading(boolean hideLoadingView) {
        // Mirror of hideLoading: mode -1 shows the activity's default loading dialog. Otherwise
        // the container is shown and, if asked, loadingView is hidden.
        if (this.fragment.getTitleBarMode() == -1) {
            this.fragment.getCommonActivity().showDefaultLoadingDialog(true);
        } else {
            this.loadingContainer.setVisibility(View.VISIBLE);
            if (hideLoadingView) {
                this.loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // Clears the inflated views and drops references, including the fragment. Afterwards
        // isViewReady is false and the guarded callbacks return early.
        if (container != null) {
            container.removeAllViews();
        }
        if (errorView != null) {

            errorView.clearClickListener();
            errorView = null;
        }

        loadingView = null;
        fragment = null;
    }

    public void setLoadingView(View view) {
        loadingView = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onCreateView(ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        // With container passed as root, the layout is attached to it and the container itself is
        // returned, so the lookups below search the container.
        View loadingContainer = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_web_ext_loading, container);
        this.loadingContainer = loadingContainer.findViewById(R.id.loading_container);
        this.errorView = loadingContainer.findViewById(R.id.loading_error);

        if (this.loadingContainer != null && this.loadingView != null) {

            // A mode other than -1 is treated as a layout resource and inflated into the loading
            // container.
            if (fragment.getTitleBarMode() != -1) {
                LayoutInflater.from(this.loadingContainer.getContext()).inflate(fragment.getTitleBarMode(), this.loadingContainer, true);
            }
            // Starts in LOADING with the container visible, loadingView hidden and the error
            // view's tag set to false.
            state = WebExtLoadingHelper.STATE_LOADING;
            showLoadingView();
            loadingView.setVisibility(View.GONE);
            errorView.setTag(Boolean.valueOf(false));
        }

    }

    private static final int STATE_NONE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_ERROR = 3;
}
