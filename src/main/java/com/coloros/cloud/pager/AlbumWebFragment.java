/*
 * Builds the photo-share page address by appending common parameters to the web host. The build
 * runs on a background thread, then returns to the main thread to run the base setup and load the
 * page, or to show an error when the address is empty. A notify-opened event reloads the same page
 * through registerPayReceiver with no next URL, which repeats the build. A host can register a
 * ReadyCallback, which fires from onViewCreated when a WebView is found in the view.
 */
package com.coloros.cloud.pager;

import com.coloros.cloud.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.coloros.cloud.developer.thread.MainThreadExecutor;
import com.coloros.cloud.share.download.model.NotifyOpenedEvent;
import com.coloros.cloud.util.CommonJumpHelper;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.webext.BaseWebExtFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Describe：相册共享列表界面webview
 */
public class AlbumWebFragment extends BaseWebExtFragment {
    private ReadyCallback readyCallback;

    public interface ReadyCallback {
        void onReady();
    }

    @Override
    public int getTitleBarMode() {
        return R.layout.layout_album_web_loading;
    }

    public boolean isLoadComplete() {
        // True only when a stateController exists and its state equals 3; a null controller gives
        // false.
        return stateController != null && stateController.getState() == 3;
    }

    @Override
    public void initData() {
        // The host lookup and parameter append run off the main thread; every UI step is posted
        // back through MainThreadExecutor.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final Bundle args = getArguments();
                String albumUrl = DefaultURLFactory.getInstance().getWebHost() + "/photoshare.html";
                albumUrl = CommonJumpHelper.appendCommonParams(albumUrl);
                final String finalUrl = albumUrl;
                // An empty address posts showError in place of any load.
                if (TextUtils.isEmpty(albumUrl)) {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            stateController.showError(0, "");
                        }
                    });
                } else {
                    // The address is stored in the arguments under extra_url; with null arguments
                    // nothing is stored, and the posted task still loads whatever getUrl returns.
                    if (args != null) {
                        args.putString("extra_url", finalUrl);
                    }
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            // Base initialisation runs on the main thread first, then getUrl
                            // supplies the address to load.
                            AlbumWebFragment.super.initData();
                            loadUrl(getUrl());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        WebView webView = findViewByType(WebView.class);
        // The callback fires only if it was set before the view was created and a WebView is
        // present; setting it later misses this call.
        if (webView != null && readyCallback != null) {
            readyCallback.onReady();
        }
    }

    public void onNavigate(String url) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshFromNotify(NotifyOpenedEvent data) {
        // A null next URL takes the rebuild path in registerPayReceiver, so the photo-share page
        // is loaded again.
        registerPayReceiver(null, 0);
    }

    public void setReadyCallback(ReadyCallback readyCallback) {
        this.readyCallback = readyCallback;
    }

    protected void registerPayReceiver(final String nextUrl, int payType) {
        // A null or empty nextUrl rebuilds the photo-share address in the background; any other
        // value is loaded at once on the calling thread.
        if (TextUtils.isEmpty(nextUrl)) {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    String url = DefaultURLFactory.getInstance().getWebHost() + "/photoshare.html";
                    url = CommonJumpHelper.appendCommonParams(url);
                    final String photoShareUrl = url;
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(photoShareUrl)) {
                                // Unlike initData, this posted task checks for a null
                                // stateController before showing the error.
                                if (stateController != null) {
                                    stateController.showError(0, "");
                                }
                            } else {
                                loadUrl(photoShareUrl);
                            }
                        }
                    });
                }
            });
        } else {
            loadUrl(nextUrl);
        }
    }
}
