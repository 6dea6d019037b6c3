/*
 * Base activity for settings screens that host a preference fragment under a toolbar. onCreate
 * sets the layout, puts the subclass's fragment into base_pref_container, wires the toolbar and
 * app bar, and records where the screen was entered from. The preference accessors forward to that
 * fragment, so they only work once onCreate has run. One spinner dialog is shared by
 * showLoadingDialog and hideLoadingDialog, both guarded by isActivityAlive, and onDestroy
 * dismisses it. Enter-source statistics are refreshed from the intent in the background at
 * creation and again on each new intent.
 */
package com.coloros.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.cover.enterid.EnterIdUtils;
import com.coloros.cloud.developer.util.MainThreadUtils;
import com.coloros.cloud.fragment.BasePreferenceFragment;
import com.coloros.cloud.ui.ToolbarHelper;
import com.coloros.cloud.ui.ToolbarHost;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.DisplayUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.util.WeakHandler;
import com.heytap.nearx.uikit.widget.NearAppBarLayout;
import com.heytap.nearx.uikit.widget.NearToolbar;
import com.nearme.clouddisk.util.ColorosBarUtil;
import com.nearme.clouddisk.widget.common.ColorRotatingSpinnerDialog;

import javax.net.ssl.HttpsURLConnection;

/**
 * Subclasses supply the fragment through createPreferenceFragment and may choose the layout
 * through getContentLayoutRes or useAltLayout.
 */
public abstract class BaseSupportPreferenceActivity extends AppCompatActivity implements ToolbarHost {
    private static final String TAG = "BaseSupportPreferenceActivity";

    /**
     * Created by createPreferenceFragment in onCreate and null before that; every accessor below
     * dereferences it.
     */
    private BasePreferenceFragment preferenceFragment;

    /**
     * Set in onCreate from the intent action when one is present, otherwise from the enter_from
     * extra; it stays null if neither gives a value.
     */
    protected String enterFrom;

    /**
     * When true, finish adds a fade transition and onCreateOptionsMenu inflates the settings menu
     * instead of deferring to the superclass.
     */
    protected boolean animateExit;

    /**
     * Read only in onCreate, and only when getContentLayoutRes returns -1, so setting it after
     * onCreate has no effect.
     */
    protected boolean useAltLayout = false;

    /**
     * Set from getHostContext in onCreate. While it is null, isActivityAlive is false and no
     * loading dialog can be shown.
     */
    protected Context activityContext;

    private NearToolbar toolbar;

    /**
     * Looked up by id in onCreate and cleared in onDestroy.
     */
    NearAppBarLayout appBarLayout;

    public final WeakHandler<BaseSupportPreferenceActivity> uiHandler = new WeakUiHandler(this);

    /**
     * Created lazily by the first showLoadingDialog call and reused by later calls.
     */
    private ColorRotatingSpinnerDialog loadingDialog;

    /**
     * Null until onCreate; onContentChanged, action bar setup and onOptionsItemSelected all use
     * it.
     */
    private ToolbarHelper delegateHelper = null;

    /**
     * Only HTTP 403 counts as an auth error: it requests a fresh sign-in and returns true. For
     * example, 403 gives true, while 401 or 500 give false. A call off the main thread only logs
     * and returns false.
     */
    protected Boolean dealErrorResponse(int code) {
        if (!MainThreadUtils.isMainThread()) {
            LogUtil2.warning(TAG, "dealErrorResponse() must be call in main thread.");
            return false;
        }
        boolean authError = false;
        if (code == HttpsURLConnection.HTTP_FORBIDDEN) {
            authError = true;
            LogUtil2.warning(TAG, "dealErrorResponse() authError and reqReSignin.");
            AccountUtils.reqReSignin(getApplicationContext());
        }
        return authError;
    }

    @Override
    public int getStatusBarMode() {
        return 1;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public boolean shouldTrimTitle() {
        return true;
    }

    @Override
    public boolean shouldShowResourceName() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition must follow super.finish to affect this exit; before P the
        // slide transition is also set.
        if (animateExit) {
            overridePendingTransition(R.anim.intent_fade_enter, R.anim.intent_fade_exit);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    private static class WeakUiHandler extends WeakHandler {
        public WeakUiHandler(Object owner) {
            super(owner);
        }

        @Override
        protected void handleMessage(Message msg, @NonNull Object owner) {
        }
    }

    public void hideLoadingDialog() {
        // Dismisses only while the dialog is showing and the activity is alive; a failure is
        // logged, not thrown.
        if (isLoadingDialogShowing() && isActivityAlive()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                LogUtil2.error(TAG, "hideLoadingDialog failed. error = " + e.getMessage());
            }
        }
    }

    public RecyclerView getListView() {
        // The fragment is committed asynchronously in onCreate, so its list may not exist yet
        // right after onCreate returns.
        return preferenceFragment.getListView();
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceFragment.getPreferenceScreen();
    }

    protected boolean isActivityAlive() {
        // False until onCreate assigns activityContext, and false again once the activity is
        // finishing or destroyed.
        return activityContext != null && !isDestroyed() && !isFinishing();
    }

    public boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    @Override
    public void onContentChanged() {
        // Runs on every setContentView, which is why delegateHelper must exist before the layout
        // is set.
        onSupportContentChanged();
        delegateHelper.applyColorOsNavigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before any layout is set, because setContentView below triggers
        // onContentChanged, which uses it.
        delegateHelper = new ToolbarHelper(this);
        super.onCreate(savedInstanceState);
        delegateHelper.setupActionBar(getDelegate());
        int contentLayoutRes = getContentLayoutRes();
        // -1 is the default and selects one of the two base layouts. Any custom layout must
        // contain base_pref_container, action_bar and appbar, since these are looked up and used
        // below.
        if (contentLayoutRes != -1) {
            setContentView(contentLayoutRes);
        } else {
            if (useAltLayout) {
                setContentView(R.layout.base_pref_alt_toolbar_layout);
            } else {
                setContentView(R.layout.base_pref_nav_bar_layout);
            }
        }
        preferenceFragment = createPreferenceFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.base_pref_container,
                preferenceFragment).commit();
        toolbar = findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);
        appBarLayout = findViewById(R.id.appbar);
        // On Lollipop and later the app bar is padded down by the status bar height, matching the
        // transparent status bar set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
        }
        // Must follow the appbar lookup, since setupLayoutListener uses appBarLayout.
        setupLayoutListener();
        CloudUtils.setTransparentStatusBar(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ColorosBarUtil.supportStatusBarContentColor(getWindow());
        com.android.ex.chips.util.CloudUtils.showNoNetworkToast(this);
        activityContext = getHostContext();
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                // An action that matches neither named action and is not contained in ACTION_MAIN
                // falls back to the same caller name as CLOUD_MAIN.
                if (Intent.ACTION_MAIN.contains(action)) {
                    enterFrom = "com.oppo.usercenter";
                } else if ("com.coloros.intent.action.CLOUD_MAIN".equals(action)) {
                    enterFrom = "com.android.settings";
                } else if ("com.coloros.cloud.action.NOTE_SETTING".equals(action)) {
                    enterFrom = "com.nearme.note";
                } else {
                    enterFrom = "com.android.settings";
                }
            } else {
                // With no action, the enter_from extra is used; a failure reading it is logged and
                // enterFrom stays unset.
                try {
                    enterFrom = intent.getStringExtra("enter_from");
                } catch (Exception e) {
                    LogUtil2.error(TAG, "initEnterData get extra from intent error:" + e.getMessage());
                }
            }
        }
        LogUtil2.debug(TAG, "initEnterData() mEnterFrom = " + enterFrom);
        activityContext = getHostContext();
        final Intent i = getIntent();
        // The intent is captured in a final local and handled on a background thread, so onCreate
        // does not wait for the enter-id update.
        ThreadUtils.runInBackground(() -> handleEnterIntent(i));
        CloudApplication.doNothing();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (animateExit) {
            getMenuInflater().inflate(R.menu.cloud_setting_settings_menu, menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to a destroyed
        // window.
        if (appBarLayout != null) {
            appBarLayout.refreshColorBlur();
            appBarLayout = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike in onCreate, a new intent is handled on the calling thread.
        handleEnterIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home button and content_button both close the screen; other items go to the toolbar
        // helper and then to the superclass.
        if (itemId == android.R.id.home || itemId == R.id.content_button) {
            finish();
            return true;
        }
        delegateHelper.handleMenuItem(item);
        return super.onOptionsItemSelected(item);
    }

    protected abstract BasePreferenceFragment createPreferenceFragment();

    /**
     * 监听布局的变化
     */
    protected void setupLayoutListener() {
        FrameLayout layout = findViewById(R.id.base_pref_container);
        // Needs appBarLayout, so it must run after the appbar lookup. The listener receives the
        // fragment container and fires on each global layout of the app bar's view tree.
        appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new BaseLayoutPaddingListener(this, layout));
    }

    /**
     * A title of 0 or less falls back to the default loading message. A cancel listener is
     * attached on every call, including the first creation. If the dialog is already showing,
     * only its cancelable flag and title change.
     */
    public void showLoadingDialog(boolean cancel, int title) {
        // Returns without creating or updating the dialog when the activity is not alive,
        // including before onCreate sets activityContext.
        if (!isActivityAlive()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ColorRotatingSpinnerDialog(activityContext);
            loadingDialog.setCancelable(cancel);
            loadingDialog.setOnCancelListener(new BaseDialogCancelListener(this, cancel));
        } else {
            loadingDialog.setCancelable(cancel);
            loadingDialog.setOnCancelListener(new BaseDialogCancelListener(this, cancel));
        }
        if (title > 0) {
            loadingDialog.setTitle(getString(title));
        } else {
            loadingDialog.setTitle(getString(R.string.loading_message));
        }
        if (isLoadingDialogShowing()) {
            return;
        }
        // A failure to show is logged instead of propagated.
        try {
            loadingDialog.show();
        } catch (Exception e) {
            LogUtil2.error(TAG, "showLoadingDialog failed. error = " + e.getMessage());
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // When CloudUtils.checkFastClick(500, true) reports a fast repeat, the launch is dropped
        // and nothing is started.
        if (CloudUtils.checkFastClick(500, true)) {
            return;
        }
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取preference项
     */
    public <T extends Preference> T findPreferenceByKey(String key) {
        // The generic result is an unchecked cast, so a key bound to a different Preference type
        // fails with ClassCastException at the caller. A missing key gives null.
        return preferenceFragment.findPreference(key);
    }

    public abstract void initContent();

    /**
     * Return a layout id here to replace the base layouts; -1 keeps them.
     */
    public int getContentLayoutRes() {
        return -1;
    }

    /**
     * Its result becomes activityContext, the context the loading dialog is built on.
     */
    public BaseSupportPreferenceActivity getHostContext() {
        return this;
    }

    /**
     * A non-empty enter_from value without a dot, such as "abc", updates the statistics enter id
     * directly. An empty value or one with a dot, such as "a.b", goes to
     * EnterIdUtils.updateEnterIdIfChanged. A null intent does nothing.
     */
    private void handleEnterIntent(Intent i) {
        if (i != null) {
            String stringExtra = i.getStringExtra("enter_from");
            if (!TextUtils.isEmpty(stringExtra) && !stringExtra.contains(".")) {
                RuntimeEnvironment.updateStatisticsEnterId(stringExtra);
            } else {
                EnterIdUtils.updateEnterIdIfChanged(this);
            }
        }
    }
}
