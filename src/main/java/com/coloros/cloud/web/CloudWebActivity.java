/*
 * Hosts a BaseWebFragment that renders the URL from the extra_url intent extra, and listens on the
 * default EventBus for page-wide events. onCreate reads the URL and its isModalPage query flag
 * before calling super. It then inflates the layout and sets up a toolbar padded below the status
 * bar plus a cover view. Subclasses pick the fragment through createFragment before showFragment
 * attaches it. JsFinishAllEvent closes the activity, and CoverLayoutEvent shows or hides a colored
 * cover over the app bar whose taps go to the fragment.
 */
package com.coloros.cloud.web;

import text.LogHelper;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.DisplayUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.web.eventbus.CoverLayoutEvent;
import com.coloros.cloud.web.eventbus.JsFinishAllEvent;
import com.heytap.nearx.uikit.widget.NearAppBarLayout;
import com.heytap.nearx.uikit.widget.NearToolbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class CloudWebActivity extends BaseCommonActivity {

    private static String TAG = "Web.CloudWebActivity";

    protected View coverView;

    protected BaseWebFragment webFragment;
    private NearAppBarLayout appBarLayout;
    private NearToolbar toolbar;

    private String url;

    /**
     * Set from the edit_from extra in onCreate; finish compares it against one fixed package
     * string.
     */
    private String editFrom = "";

    @Override
    public void finish() {
        // For that one caller, moveTaskToBack(true) sends the whole task behind others before the
        // normal finish; any other value, including null, only finishes.
        if (editFrom != null && "com.coloros.gallery3d".equals(editFrom)) {
            LogUtil2.info(TAG, "mMoveTaskToBack = true");
            moveTaskToBack(true);
            super.finish();
        } else {
            LogUtil2.info(TAG, "mMoveTaskToBack = false");
            super.finish();
        }
    }

    /**
     * Subclass hook that must assign webFragment, because showFragment dereferences it right
     * after.
     */
    protected void createFragment() {
        webFragment = new BaseWebFragment();
    }

    /**
     * Default back handling closes the activity instead of popping the fragment back stack.
     */
    protected void onBackPressedInternal() {
        finish();
    }

    protected void showFragment() {
        // All launch extras, including extra_url, become the fragment's arguments.
        webFragment.setArguments(getIntent().getExtras());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, webFragment).addToBackStack(null);
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
        // state has been saved, at the cost that the transaction can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        onBackPressedInternal();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isModalPage is set from the URL before super.onCreate runs. An empty URL calls finish
        // here, but execution still continues into super.onCreate and setContentView.
        url = getIntent().getStringExtra("extra_url");
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            LogHelper.logMessage(LogHelper.startMessage("mUrl = "), url, TAG);
            Uri uri = Uri.parse(url);
            if (uri != null) {
                // Per Android's Uri rules, a missing parameter yields the default false, "false"
                // or "0" yields false, and any other value yields true.
                isModalPage = uri.getBooleanQueryParameter("isModalPage", false);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // This second check returns before any toolbar, fragment or EventBus setup for a missing
        // URL.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        editFrom = getIntent().getStringExtra("edit_from");
        FrameLayout mContainer = findViewById(R.id.container);

        coverView = findViewById(R.id.cover_view);
        // Taps on the cover are passed to the fragment's title-layout handler whenever a fragment
        // exists.
        coverView.setOnClickListener((View v) -> {
            if (webFragment != null) {
                webFragment.onTitleLayoutClick();
            }
        });

        toolbar = findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);
        appBarLayout = findViewById(R.id.app_bar_layout);

        int sdkInt = Build.VERSION.SDK_INT;
        // Top padding equal to the status bar height keeps the toolbar below the status bar, which
        // is made transparent just after.
        appBarLayout.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);

        View decorView = getWindow().getDecorView();
        // useTransparentStatusBar comes from the base class; when it is false, the window is
        // allowed to draw system bar backgrounds.
        if (!useTransparentStatusBar) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        CloudUtils.setTransparentStatusBar(this);
        // ORs the light-status-bar flag into the existing flags rather than replacing them.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Order matters: createFragment assigns webFragment, and showFragment uses it.
        createFragment();

        showFragment();

        // EventBus throws if the same subscriber registers twice, hence the check.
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

        // The check also covers the early-return path of onCreate, where nothing was registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishAll(JsFinishAllEvent message) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCover(CoverLayoutEvent message) {
        // A show event with an empty color changes nothing, leaving the cover in its current
        // state.
        if (message.show) {
            if (!TextUtils.isEmpty(message.color)) {
                // Color.parseColor throws IllegalArgumentException for text it cannot parse;
                // "#FF0000" parses.
                coverView.setBackgroundColor(Color.parseColor(message.color));
                // 设置提示界面占满 actionBar 区域
                ViewGroup.LayoutParams params = coverView.getLayoutParams();
                // The measured height includes the status-bar padding added in onCreate, so the
                // cover spans that area too.
                params.height = appBarLayout.getMeasuredHeight();
                coverView.setLayoutParams(params);
                coverView.setVisibility(View.VISIBLE);
            }
        } else {
            coverView.setVisibility(View.GONE);
        }
    }
}
