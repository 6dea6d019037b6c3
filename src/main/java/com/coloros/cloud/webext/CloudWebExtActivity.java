/*
 * Hosts a web page inside a fragment and lets that page drive the title bar. onCreate reads the
 * URL extra and builds a layout with a toolbar over a transparent status bar. It then creates
 * BaseWebExtFragment, wires the fragment's scroll callback to updateTitleBarAlpha and adds it to
 * the container. Requests from the page arrive through TitleBarController as setTitleBarStyle,
 * setTitleBarColors and showCover. titleBarStyle is the shared state that sets the layout
 * constraints, the visibility and the background alpha, while back presses go to the fragment
 * first and a JsFinishAllEvent on EventBus closes the activity.
 */
package com.coloros.cloud.webext;

import text.LogHelper;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.DisplayUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.web.BaseCommonActivity;
import com.coloros.cloud.web.eventbus.JsFinishAllEvent;
import com.heytap.nearx.uikit.widget.NearAppBarLayout;
import com.heytap.nearx.uikit.widget.NearToolbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudWebExtActivity extends BaseCommonActivity implements TitleBarController {
    private static String TAG = "Web.CloudExtWebActivity";
    private View titleBarBackground;
    private String url;
    private String editFrom ="";
    protected FrameLayout fragmentContainer;
    protected View coverView;
    protected BaseWebExtFragment webFragment;
    //标题栏样式：1 普通标题栏，2 透明标题栏，3 无标题栏
    private int titleBarStyle = 1;
    private NearToolbar toolbar;
    private NearAppBarLayout appBarLayout;

    /**
     * Sets the title bar background's opacity from the current style. For the transparent style 2
     * it also uses how far the page has scrolled. It runs on every fragment scroll event and after
     * every style change.
     */
    private void updateTitleBarAlpha() {
        if (titleBarBackground == null) {
            LogUtil2.error(TAG, "mTitleBarBg == null");
            return;
        }

        if (titleBarStyle == 1) {
            titleBarBackground.setAlpha(1f);
            return;
        }
        if (titleBarStyle == 3) {
            titleBarBackground.setAlpha(0f);
            return;
        }

        WebView webView = this.webFragment.getWebView();
        if (webView == null) {
            LogUtil2.error(TAG, "webView == null");
            return;
        }

        int scrollY = webView.getScrollY();
        float alpha;
        int titleBarHeight = titleBarBackground.getHeight();
        // Fades in linearly over the bar's own height: with a 120 px bar, scrollY 30 gives 0.25
        // and any scroll of 120 or more gives 1. A bar of height 0 never reaches the division and
        // goes straight to 1.
        if (scrollY == 0) {
            alpha = 0f;
        } else if (scrollY < titleBarHeight) {
            alpha = ((float) scrollY) / titleBarHeight;
        } else {
            alpha = 1;
        }

        titleBarBackground.setAlpha(alpha);
    }

    /**
     * 根据传值设置标题栏
     *
     * @param style 标题栏style
     */
    @Override
    public void setTitleBarStyle(int style) {
        LogHelper.logWithValue("setTitleBarStyle:",style,TAG);
        // Asking for the current style again changes nothing, so the layout params are not
        // reapplied.
        if (style == titleBarStyle) {
            return;
        }
        switch (style) {
            // Style 3 hides the toolbar and the background and pins the container's top to the app
            // bar's top, so the page fills the space the bar used.
            case 3:
                toolbar.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) fragmentContainer.getLayoutParams();
                layoutParams.topToTop = R.id.id_app_bar_layout;
                layoutParams.topToBottom = View.NO_ID;
                fragmentContainer.setLayoutParams(layoutParams);
                titleBarStyle = 3;
                titleBarBackground.setVisibility(View.GONE);
                updateTitleBarAlpha();
                break;
            // Style 2 keeps the toolbar but also starts the container at the app bar's top, so the
            // page runs beneath the bar and the background alpha follows the scroll.
            case 2:
                toolbar.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) fragmentContainer.getLayoutParams();
                layoutParams2.topToTop = R.id.id_app_bar_layout;
                layoutParams2.topToBottom = View.NO_ID;
                fragmentContainer.setLayoutParams(layoutParams2);
                titleBarStyle = 2;
                titleBarBackground.setVisibility(View.VISIBLE);
                updateTitleBarAlpha();
                break;
            // Style 1 and any unknown value place the container below the app bar. topToTop is
            // cleared so only the below-bar constraint applies.
            case 1:
            default:
                toolbar.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) fragmentContainer.getLayoutParams();
                layoutParams3.topToTop = View.NO_ID;
                layoutParams3.topToBottom = R.id.id_app_bar_layout;
                fragmentContainer.setLayoutParams(layoutParams3);
                titleBarStyle = 1;
                titleBarBackground.setVisibility(View.VISIBLE);
                updateTitleBarAlpha();
                break;
        }
    }


    /**
     * 结束Activity
     *
     */
    @Override
    public void finish() {
        // When edit_from equals one particular caller package value, the whole task is sent to the
        // back before the activity finishes. Every other value simply finishes.
        if (editFrom != null && "com.coloros.gallery3d".equals(editFrom)) {
            LogUtil2.info(TAG, "mMoveTaskToBack = true");
            moveTaskToBack(true);
            super.finish();
        } else {
            LogUtil2.info(TAG, "mMoveTaskToBack = false");
            super.finish();
        }

    }

    public int getTitleBarStyle() {
        return titleBarStyle;
    }

    /**
     * 初始化Fragment
     */
    protected void initFragment() {
        webFragment = new BaseWebExtFragment();
        webFragment.setScrollListener((l, t, oldl, oldt) -> updateTitleBarAlpha());
    }

    protected void handleBack() {
        // The fragment gets the back press first. The activity finishes only when there is no
        // fragment or the fragment does not consume the press.
        if (webFragment == null || !webFragment.onBackPressed()) {
            finish();
        }
    }

    /**
     * 显示Fragment
     */
    protected void showFragment() {
        // The launching intent's extras, including extra_url, become the fragment's arguments.
        webFragment.setArguments(getIntent().getExtras());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, webFragment).addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // extra_url is read before super.onCreate, so isModalPage (from the URL's isModalPage
        // query flag) is already set when the base onCreate runs. An empty URL calls finish, but
        // super.onCreate and setContentView still run before the second check returns.
        url = getIntent().getStringExtra("extra_url");
        if (TextUtils.isEmpty(url)) {
            LogUtil2.error(TAG, "url is null");
            finish();
        } else {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                isModalPage = uri.getBooleanQueryParameter("isModalPage", false);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_full_web);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // Kept for finish(), which checks it to decide whether to move the task back.
        editFrom = getIntent().getStringExtra("edit_from");
        fragmentContainer = findViewById(R.id.fragment_container);
        titleBarBackground = findViewById(R.id.title_bar_bg);
        coverView = findViewById(R.id.id_web_cover);
        // Taps on the cover view are forwarded to the fragment as title-layout clicks.
        coverView.setOnClickListener(v -> {
            if (webFragment != null) {
                webFragment.onTitleLayoutClick();
            }
        });

        toolbar = findViewById(R.id.nx_toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(v -> handleBack());
        }
        appBarLayout = findViewById(R.id.id_app_bar_layout);
        // The status bar is made transparent below, so the app bar is padded down by the status
        // bar's height to keep the toolbar out from under it.
        appBarLayout.setPadding(0, DisplayUtils.getStatusBarHeight(CloudWebExtActivity.this), 0, 0);
        View decorView = getWindow().getDecorView();
        // The window draws system bar backgrounds itself only when the inherited
        // useTransparentStatusBar flag is off.
        if (!useTransparentStatusBar) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        CloudUtils.setTransparentStatusBar(this);
        // ORs in the light-status-bar flag so the other current system UI flags are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initFragment();
        showFragment();
        // Skips registering when this instance is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        CloudApplication.doNothing();
    }

    @Override
    public void onDestroy() {
        if (webFragment != null) {
            webFragment = null;
        }
        // Pairs with the registration in onCreate, so a destroyed activity receives no further
        // JsFinishAllEvent.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread whenever a JsFinishAllEvent is posted. Every registered
     * instance of this activity finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishAll(JsFinishAllEvent event) {
        finish();
    }

    /**
     * 展示Cover view
     *
     * @param color   color
     * @param isShowCover isShowCover
     */
    @Override
    public void showCover(String color, boolean isShowCover) {
        // Showing the cover needs a parsable color. An empty color does nothing. An invalid color
        // makes Color.parseColor throw, which is logged and leaves the cover as it was. Hiding
        // ignores the color.
        if (coverView == null) {
            return;
        }
        if (isShowCover) {
            if (!TextUtils.isEmpty(color)) {
                try {
                    coverView.setBackgroundColor(Color.parseColor(color));
                    coverView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    LogHelper.logException(e, LogHelper.builder("onShowCover color:"), TAG);
                }
            }
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored entirely in style 3. Each color is parsed on its own, so a bad text color does not
     * stop a valid background from applying, and setting a background also makes it visible. The
     * status bar flags are replaced, not ORed, so the light flag from onCreate is kept only when
     * isWhiteStatusBar is true.
     */
    @Override
    public void setTitleBarColors(String bgColor, String textColor, boolean isWhiteStatusBar) {
        if(getTitleBarStyle()==3){
            return;
        }
        if (titleBarBackground != null && !TextUtils.isEmpty(bgColor)) {
            try {
                titleBarBackground.setVisibility(View.VISIBLE);
                titleBarBackground.setBackgroundColor(Color.parseColor(bgColor));
            } catch (Exception e) {
                LogHelper.logException(e, LogHelper.builder("setTitleBar background:"), TAG);
            }
        }

        if (toolbar != null && !TextUtils.isEmpty(textColor)) {
            try {
                toolbar.setTitleTextColor(Color.parseColor(textColor));
            } catch (Exception e) {
                LogHelper.logException(e, LogHelper.builder("setTitleBar textColor:"), TAG);
            }
        }
        if (getWindow() != null && getWindow().getDecorView() != null) {
            View decorView = getWindow().getDecorView();
            if (isWhiteStatusBar) {
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }

    }

}
