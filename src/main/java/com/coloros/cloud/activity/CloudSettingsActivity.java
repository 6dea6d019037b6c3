/*
 * Runs the cloud settings home screen: one preference row per synced module (note, calendar,
 * bookmark and Wi-Fi as switches; album, contacts, backup, storage, disk and find-phone as rows
 * that open other screens), plus a space display and a scrolling banner. onCreate starts
 * background initialisation and builds the network-statement helper, and initContent binds every
 * row, starts icon loading and loads the banner. onResume re-posts the network statement and loads
 * the account state in the background. That result comes back through updatePreferences and
 * onLoginStateChanged, which redraw each row and refresh the space details. Helper runnables
 * receive this activity and call back into its package-private fields and methods, so the
 * main-thread work is spread across those callbacks. Launches made through startActivityForResult
 * are gated on the network statement having been agreed.
 */
package com.coloros.cloud.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.abtest.AbtestHelper;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.developer.thread.MainThreadExecutor;
import com.coloros.cloud.fragment.BasePreferenceFragment;
import com.coloros.cloud.homepopupwindow.HomePopupWindowDialogFragment;
import com.coloros.cloud.homepopupwindow.HomePopupWindowHelper;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.preference.CloudBannerPreference;
import com.coloros.cloud.preference.CloudMainSpacePreference;
import com.coloros.cloud.preference.CloudSwitchPreference;
import com.coloros.cloud.preference.NearJumpPreference;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.banner.GetHomeBannerResponse;
import com.coloros.cloud.protocol.space.SpaceDetailResponse;
import com.coloros.cloud.switchtasks.CloudSdkManager;
import com.coloros.cloud.switchtasks.SwitchStateListener;
import com.coloros.cloud.util.BitmapUtils;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.CommonJumpHelper;
import com.coloros.cloud.util.EnvConfig;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.LoginRunnable;
import com.coloros.cloud.util.NetworkStatementHelper;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.RuntimePermissionAlert;
import com.coloros.cloud.util.SelfProtectUtils;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.widget.CloudDialogGenerator;
import com.coloros.cloud.widget.chart.ModuleEntity;
import com.heytap.nearx.uikit.widget.preference.NearPreference;
import com.heytap.usercenter.accountsdk.AccountResult;
import com.heytap.nearx.uikit.widget.preference.NearPreferenceCategory;
import com.nearme.clouddisk.activity.CloudDiskHomeActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudSettingsActivity extends BaseSupportPreferenceActivity
        implements Preference.OnPreferenceChangeListener,
        SwitchStateListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "CloudSettingsActivity";
    /**
     * Switch row for note sync, used when mIsNoteSupportControlSwitch is false; noteJumpPreference
     * takes its place when the flag is true.
     */
    CloudSwitchPreference notePreference;
    private NearJumpPreference storagePreference;
    private NearJumpPreference moreSettingPreference;
    private NearJumpPreference contactPreference;
    private NearJumpPreference diskPreference;
    CloudSwitchPreference calendarPreference;
    CloudSwitchPreference bookmarkPreference;
    CloudSwitchPreference wifiPreference;
    NearJumpPreference albumPreference;
    private NearJumpPreference backupPreference;
    NearJumpPreference noteJumpPreference;
    NearJumpPreference cloudDataPreference;
    NearJumpPreference findPhonePreference;
    NearPreferenceCategory findMyPhoneCategory;
    /**
     * URL opened in the browser when the cloud-data row is clicked; that click path has no login
     * check.
     */
    String cloudDataUrl;
    /**
     * Read from the intent extra in onCreate and onNewIntent; false when the extra is absent, and
     * also when reading it fails in onCreate.
     */
    boolean mIsShowMultiAccountDialog;
    /**
     * Cached login state, written only by updatePreferences. While it is false, gated row clicks
     * and any switch turned on start the login flow instead of acting. It starts false, so every
     * gated action goes to login until the account state arrives.
     */
    boolean mIsLoggedIn;
    /**
     * Makes onResume scroll to the preference named in the intent extras only on the first resume.
     */
    private boolean mHasInitialized;
    /**
     * Cancelled and cleared in onDestroy, so onPostExecute does not touch rows of a destroyed
     * activity.
     */
    private AsyncTask<Void, Void, Map<String, Drawable>> iconLoadTask;
    /**
     * Reset to the current time on each onCreate and onNewIntent, at the same point the init
     * runnable is started.
     */
    long launchTimeMillis;
    /**
     * Set by updateNotesPreference. It picks which note row onLoginStateChanged updates: the jump
     * row when true, the switch row when false.
     */
    boolean mIsNoteSupportControlSwitch;
    CloudMainSpacePreference spacePreference;
    CloudBannerPreference bannerPreference;
    private ConnectStatementRunnable connectStatementRunnable;
    NetworkStatementHelper mNetworkStatementHelper;
    RuntimePermissionAlert mPermissionChecker;
    private ContentObserver findPhoneObserver;
    /**
     * Set true by showHomePopupWindow and false in onStop. The popup callback builds the dialog
     * only while it is true, so a popup that becomes ready after the activity stops is dropped.
     */
    private boolean mIsShowPopupWindow;
    /**
     * Id of the popup actually shown. onDestroy reports it again with false when it is non-empty.
     */
    private String popupWindowId;
    /**
     * Handler created during construction on the main thread. onResume posts the statement
     * runnable through it, and onDestroy clears every pending callback on it.
     */
    Handler handler = new Handler();
    boolean mIsFirstLoad = true;
    /**
     * When false, every click and switch change shows the permission-denied toast and is rejected.
     * It starts true.
     */
    boolean mIsOperationAllowed = true;

    /**
     * Repeats the removal and background load from initView. The load is skipped when
     * RuntimeEnvironment.isOppoExp is set.
     */
    void removeCloudDataPreference() {
        findMyPhoneCategory.removePreference(cloudDataPreference);
        if (!RuntimeEnvironment.isOppoExp) {
            ThreadUtils.runInBackground(new CloudSettingsLoadRunnable(this));
        }
    }

    /**
     * Reached through initContent. Every row is looked up by its key in the
     * settings_headers_preference XML before any listener is attached. bannerPreference is bound
     * here, and onStop and refreshBannerAndData use it afterwards.
     */
    public void initView() {
        activityContext = getHostContext();
        spacePreference = findPreferenceByKey("key_space");
        bannerPreference = findPreferenceByKey("key_banner");
        bannerPreference.setBannerClickListener(bannerClickListener);
        bannerPreference.setCloseVisibility(View.GONE);
        storagePreference = findPreferenceByKey("key_my_storage");
        cloudDataPreference = findPreferenceByKey("key_my_cloud_data");
        NearPreferenceCategory storageCategory = findPreferenceByKey("key_my_storage_category");
        contactPreference = findPreferenceByKey("key_auto_sync_contact");
        diskPreference = findPreferenceByKey("key_jump_cloud_disk");
        notePreference = findPreferenceByKey("key_auto_sync_note");
        calendarPreference = findPreferenceByKey("key_auto_sync_calendar");
        bookmarkPreference = findPreferenceByKey("key_auto_sync_bookmark");
        wifiPreference = findPreferenceByKey("key_auto_sync_wifi");
        albumPreference = findPreferenceByKey("key_auto_sync_album");
        backupPreference = findPreferenceByKey("key_my_backup");
        noteJumpPreference = findPreferenceByKey("key_auto_sync_note_jump");
        moreSettingPreference = findPreferenceByKey("key_cloud_more_setting");
        findPhonePreference = findPreferenceByKey("key_find_my_phone_settings");
        findMyPhoneCategory = findPreferenceByKey("find_my_phone_category");

        // Rows that open another screen report to onPreferenceClick; the four switch rows report
        // to onPreferenceChange.
        storagePreference.setOnPreferenceClickListener(this);
        cloudDataPreference.setOnPreferenceClickListener(this);
        contactPreference.setOnPreferenceClickListener(this);
        diskPreference.setOnPreferenceClickListener(this);
        notePreference.setOnPreferenceChangeListener(this);
        calendarPreference.setOnPreferenceChangeListener(this);
        bookmarkPreference.setOnPreferenceChangeListener(this);
        wifiPreference.setOnPreferenceChangeListener(this);
        albumPreference.setOnPreferenceClickListener(this);
        backupPreference.setOnPreferenceClickListener(this);
        noteJumpPreference.setOnPreferenceClickListener(this);
        findPhonePreference.setOnPreferenceClickListener(this);
        moreSettingPreference.setOnPreferenceClickListener(this);
        // App icons are loaded off the main thread. The task keeps only a weak reference to this
        // activity.
        iconLoadTask = new LoadIconsTask(this);
        iconLoadTask.execute();

        // The cloud-data row is always taken out of the find-phone category at start.
        findMyPhoneCategory.removePreference(cloudDataPreference);
        if (!RuntimeEnvironment.isOppoExp) {
            ThreadUtils.runInBackground(new CloudSettingsLoadRunnable(this));
        }
        // The Wi-Fi and more-settings rows are shown only on Android 9 (API 28) and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            wifiPreference.setVisible(false);
            moreSettingPreference.setVisible(false);
        } else {
            wifiPreference.setVisible(true);
            moreSettingPreference.setVisible(true);
        }
        // Registers for module switch changes, which arrive in onSwitchStateChanged. onDestroy
        // removes the registration.
        CloudSdkManager.getInstance().addListener(this);
        ThreadUtils.runInBackground(new SettingsRefreshTask(this));
        // The banner is first drawn from the cached config so it appears at once, then refreshed
        // by HomeBannerLoadRunnable in the background.
        GetHomeBannerResponse.GetHomeBannerResult result = PrefUtils.getHomeBannerConfig(this);
        bannerPreference.setBannerVisible(result.mIsShow);
        bannerPreference.setScrollInterval(result.mInterval);
        if (!com.android.ex.chips.util.CloudUtils.isEmpty(result.mBanners)) {
            bannerPreference.setBanners(CloudDataModel.filterBanners(result.mBanners, false));
        }

        ThreadUtils.runInBackground(new HomeBannerLoadRunnable(this));
        // Once the license has been shown, the home popup is requested and an A/B fetch is started
        // through setCloudServiceEnabled(false).
        if (PersistPrefUtils.isLicenseShown(this)) {
            showHomePopupWindow();
            setCloudServiceEnabled(false);
        }

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // onDestroy unregisters with the same guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the screen for request 1002 returns, the runtime permission dialog is shown again
        // before the base class handles the result.
        if (requestCode == 1002) {
            mPermissionChecker.showPermissionDialog();
            LogUtil2.info(TAG, "onActivityResult checkRuntimePermissions");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the base onCreate throws (logged as a failure reading intent extras), the activity
        // finishes before any field is set up.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            LogUtil2.error(TAG, "onCreate super get extra from intent error: " + e.getMessage());
            finish();
            return;
        }

        // A null intent also finishes the activity. The code below calls getIntent() several times
        // and needs it.
        if (getIntent() == null) {
            finish();
            return;
        }

        LogUtil2.debug(TAG, "onCreate :" + getIntent().toString());

        launchTimeMillis = System.currentTimeMillis();
        // The start time is recorded before background initialisation is started.
        ThreadUtils.runInBackground(new CloudSettingsInitRunnable(this));

        CloudUtils.setNavigateTitle(this, getIntent());
        try {
            mIsShowMultiAccountDialog = getIntent().getBooleanExtra("is_show_multi_account_dialog", false);
        } catch (Exception e) {
            mIsShowMultiAccountDialog = false;
        }
        // These two are created here because onResume posts connectStatementRunnable, and onResume
        // always runs after onCreate.
        mNetworkStatementHelper = new NetworkStatementHelper();
        connectStatementRunnable = new ConnectStatementRunnable(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil2.debug(TAG, "onDestroy");
        if (iconLoadTask != null) {
            iconLoadTask.cancel(true);
            iconLoadTask = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        LogUtil2.setLogToFile(false);
        LogUtil2.debug(TAG, "unregisterFindPhoneStateListener()");
        // Non-null only after registerFindPhoneStateListener has created it, so the observer is
        // unregistered only in that case.
        if (findPhoneObserver != null) {
            activityContext.getContentResolver().unregisterContentObserver(findPhoneObserver);
        }
        CloudSdkManager.getInstance().removeListener(this);
        // Reports the shown popup again with false on teardown.
        if (!TextUtils.isEmpty(popupWindowId)) {
            CloudUtils.showPopupDetail(CloudApplication.appContext, popupWindowId, false);
        }
        if (handler != null) {
            // Passing null drops all pending posts on this handler, including a statement runnable
            // that has not run yet.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls, such as the scroll in onResume, see the new
        // extras.
        setIntent(intent);

        mIsShowMultiAccountDialog = intent.getBooleanExtra("is_show_multi_account_dialog", false);
        launchTimeMillis = System.currentTimeMillis();
        ThreadUtils.runInBackground(new CloudSettingsInitRunnable(this));
        LogUtil2.debug(TAG, "onNewIntent");
    }

    @Override
    public boolean onPreferenceChange(Preference preference, final Object newValue) {
        if (!mIsOperationAllowed) {
            CloudUtils2.showLongToastById(CloudApplication.appContext, R.string.permission_denied_tip);
            return false;
        }
        String key = preference.getKey();
        // The new value is cast to Boolean, because these keys belong to switch rows.
        final Boolean toggleOn = (Boolean) newValue;
        LogUtil2.warning(TAG, "onPreferenceChange key = " + key + ", toggleOn = " + toggleOn);

        if ("key_auto_sync_note".equals(key) || "key_auto_sync_calendar".equals(key)
                || "key_auto_sync_bookmark".equals(key) || "key_auto_sync_record".equals(key)
                || "key_auto_sync_wifi".equals(key)) {
            if (!mIsLoggedIn && toggleOn) {
                ThreadUtils.runInBackground(() -> AccountUtils.startLogin(CloudApplication.appContext,
                        new LoginRunnable(CloudSettingsActivity.this, key)));
                return false;
            }

            // Turning sync on starts self-protection for sync. Turning it off clears the sync
            // anchors of that module's data types: calendar clears two types and bookmark clears
            // two, while note clears none here.
            if (toggleOn) {
                SelfProtectUtils.getInstance(CloudApplication.appContext).startProtect("type_sync_data");
            } else {
                if ("key_auto_sync_calendar".equals(key)) {
                    AppComponentImpl.getInstance().getAnchorManager().clearAnchors("calendar");
                    AppComponentImpl.getInstance().getAnchorManager().clearAnchors("calendar_share");
                } else if ("key_auto_sync_bookmark".equals(key)) {
                    AppComponentImpl.getInstance().getAnchorManager().clearAnchors("bookmark");
                    AppComponentImpl.getInstance().getAnchorManager().clearAnchors("news");
                } else if ("key_auto_sync_record".equals(key)) {
                    AppComponentImpl.getInstance().getAnchorManager().clearAnchors("record");
                } else if ("key_auto_sync_wifi".equals(key)) {
                    AppComponentImpl.getInstance().getAnchorManager().clearAnchors("wifi");
                }
            }
            // The new state itself is saved in the background by AutoSyncToggleRunnable, after the
            // anchors are cleared.
            ThreadUtils.runInBackground(new AutoSyncToggleRunnable(this, key, toggleOn));
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (!mIsOperationAllowed) {
            CloudUtils2.showLongToastById(CloudApplication.appContext, R.string.permission_denied_tip);
            return false;
        }
        String key = preference.getKey();
        if ("key_my_backup".equals(key)) {
            if (!mIsLoggedIn) {
                ThreadUtils.runInBackground(
                        () -> AccountUtils.startLogin(CloudApplication.appContext, new LoginRunnable(CloudSettingsActivity.this, key)));
                return false;
            }
            if (mIsOperationAllowed) {
                CloudUtils.reportResourceClick("clk_cloud_backup", "homepage");
                CommonJumpHelper.jumpToBackupSettings(CloudSettingsActivity.this, enterFrom);
            } else {
                CloudUtils2.showShortToastById(activityContext, R.string.permission_denied_tip);
            }
        } else if ("key_my_storage".equals(key)) {
            if (!mIsLoggedIn) {
                ThreadUtils.runInBackground(() -> AccountUtils.startLogin(CloudApplication.appContext,
                        new LoginRunnable(CloudSettingsActivity.this, key)));
                return false;
            }
            CloudUtils.reportResourceClick("clk_manage", "homepage");
            CommonJumpHelper.jumpToMyStorage(CloudSettingsActivity.this);
        } else if ("key_my_cloud_data".equals(key)) {
            // Opens the cloud-data URL without a login check.
            CloudUtils.reportResourceClick("clk_manage_cloud_data", "homepage");
            CommonJumpHelper.openUrlInBrowser(CloudSettingsActivity.this, cloudDataUrl);
        } else if ("key_auto_sync_album".equals(key)) {
            if (!mIsLoggedIn) {
                ThreadUtils.runInBackground(() -> AccountUtils.startLogin(activityContext,
                        new LoginRunnable(CloudSettingsActivity.this, key)));
                return false;
            } else {
                CommonJumpHelper.jumpToGallery(CloudSettingsActivity.this);
                com.android.ex.chips.util.CloudUtils.reportGalleryEvent(CloudApplication.appContext, "2020001", 20008117, null);
            }
        } else if ("key_auto_sync_contact".equals(key)) {
            if (!mIsLoggedIn) {
                ThreadUtils.runInBackground(() -> AccountUtils.startLogin(activityContext,
                        new LoginRunnable(CloudSettingsActivity.this, key)));
                return false;
            } else {
                CommonJumpHelper.jumpToContactSettings(CloudSettingsActivity.this, enterFrom);
            }
        } else if ("key_auto_sync_note_jump".equals(key)) {
            if (!mIsLoggedIn) {
                ThreadUtils.runInBackground(() -> AccountUtils.startLogin(activityContext,
                        new LoginRunnable(CloudSettingsActivity.this, key)));
                return false;
            } else {
                CommonJumpHelper.jumpToNoteSetting(CloudSettingsActivity.this, enterFrom);
            }
        } else if ("key_find_my_phone_settings".equals(key)) {
            // The click report is sent in the background before the login check, so it is counted
            // in both branches.
            ThreadUtils.runInBackground(() -> CloudUtils.reportResourceClick("clk_find_my_phone", "homepage"));
            if (!mIsLoggedIn) {
                ThreadUtils.runInBackground(() -> AccountUtils.startLogin(activityContext,
                        new LoginRunnable(CloudSettingsActivity.this, key)));
            } else {
                CommonJumpHelper.jumpToFindMyPhone(CloudSettingsActivity.this);
            }
            return true;
        } else if ("key_cloud_more_setting".equals(key)) {
            CloudUtils.reportResourceClick("clk_more", "homepage");
            CommonJumpHelper.jumpToActivity(CloudSettingsActivity.this, CloudMoreActivity.class);
        } else if ("key_jump_cloud_disk".equals(key)) {
            // The cloud-disk screen opens without a login check.
            CommonJumpHelper.startClassActivity(CloudSettingsActivity.this,
                    CloudDiskHomeActivity.class, enterFrom);
        }
        return false;
    }

    /**
     * Delivered on the main thread for every String event posted to EventBus. Only
     * "refresh_close_state" triggers a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiverRefreshClose(String refreshClose) {
        if (!TextUtils.equals("refresh_close_state", refreshClose)) {
            return;
        }
        refreshBannerAndData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Permission results go to the same checker that re-shows its dialog for request 1002.
        mPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // In multi-window mode the screen finishes at once, and none of the resume work runs.
        if (isInMultiWindowMode()) {
            LogUtil2.info(TAG, "isInMultiWindowMode.");
            finish();
            return;
        }

        // Asks for the network statement on every resume; it shows only while not agreed. If the
        // statement is already agreed, any dialog still showing is dismissed.
        handler.post(connectStatementRunnable);
        if (NetworkStatementHelper.isAgreed(this) && mNetworkStatementHelper != null) {
            mNetworkStatementHelper.dismissDialog();
        }

        // The login state is read in the background and comes back through updatePreferences.
        ThreadUtils.runInBackground(new LoadAccountStateRunnable(this));
        refreshBannerAndData();
        if (!mHasInitialized) {
            try {
                // Scrolls to the preference named in the launch extras, only on the first resume.
                CloudUtils.scrollToPreference(getPreferenceScreen(), getListView(), getIntent().getExtras());
            } catch (NoClassDefFoundError e) {
                LogUtil2.debug(TAG, "onResume, sdk may not has this class, do nothing : " + e.toString());
            }
            mHasInitialized = true;
        }
        // Non-release builds show a toast naming the test or dev environment on every resume.
        if (!DefaultURLFactory.RELEASE_BUILD) {
            if (EnvConfig.isDebug()) {
                CloudUtils2.showLongToast(getHostContext(), "this is test environment.");
            } else {
                CloudUtils2.showLongToast(getHostContext(), "this is dev environment.");
            }
        }
        ThreadUtils.runInBackground(new AutoSyncStateTask(this));
        // After the license has been shown, each resume refreshes any pending A/B data.
        if (PersistPrefUtils.isLicenseShown(this)) {
            setCloudServiceEnabled(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing this flag stops a late popup callback from adding its dialog. Banner scrolling
        // stops here and restarts through refreshBannerAndData in onResume.
        mIsShowPopupWindow = false;
        bannerPreference.stopAutoScroll();
        ThreadUtils.runInBackground(new ElapsedTimeReporter(this));
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        if (intent.hasExtra("cloud_action_license") || NetworkStatementHelper.isAgreed(this)) {
            MainThreadExecutor.execute(new CloudIntentRunnable(this, intent, requestCode));
        }
    }

    /**
     * When the stored preference asks for the statement, the shared dialog is shown. Otherwise the
     * helper's state is reset and its own statement is shown, with the same enabled flag.
     */
    void showNetworkStatement(boolean enabled) {
        if (PersistPrefUtils.shouldShowNetworkStatement(this)) {
            CloudUtils.showConnectStatement(this, enabled, null);
        } else {
            LogUtil2.debug(TAG, "not ShowNetworkConnectStatement");
            if (mNetworkStatementHelper != null) {
                mNetworkStatementHelper.resetState();
                mNetworkStatementHelper.showStatement(this, enabled);
            }
        }
    }

    /**
     * Registers at most once, because the observer field is checked first. The observer watches
     * the secure setting "findmyphone_switch" and is called back on the main looper. A failed
     * registration is only logged, and the field stays set.
     */
    final void registerFindPhoneStateListener() {
        LogUtil2.debug(TAG, "registerFindPhoneStateListener()");
        if (findPhoneObserver == null) {
            findPhoneObserver = new CloudSettingsObserver(this, new Handler(Looper.getMainLooper()));
            try {
                activityContext.getContentResolver().registerContentObserver(
                        Settings.Secure.getUriFor("findmyphone_switch"),
                        false,
                        findPhoneObserver);
            } catch (Exception e) {
                LogUtil2.error(TAG, String.format("registerContentObserver error = 【%s】", e));
            }
        }
    }

    /**
     * Reads bookmark support on the calling thread, then applies the row change on the main
     * thread.
     */
    final void refreshSyncPolicy() {
        boolean bookmarkSyncSupported = SyncConfigManager.isBookmarkSoftDeleteSupported(CloudApplication.appContext);
        ThreadUtils.runOnMainThread(new RemoveFirstSyncPreferenceTask(this, bookmarkSyncSupported));
    }

    /**
     * Reads calendar support on the calling thread, then applies the row change on the main
     * thread.
     */
    final void refreshBackupPolicy() {
        boolean eventSupport = SyncConfigManager.isCalendarSoftDeleteSupported(CloudApplication.appContext);
        ThreadUtils.runOnMainThread(new RemoveSecondSyncPreferenceTask(this, eventSupport));
    }

    /**
     * The switch value is read first. The UI task is posted only if the activity is not being
     * destroyed or finished.
     */
    final void refreshSpacePolicy() {
        int findPhoneSwitch = SyncConfigManager.getFindPhoneSwitch(CloudApplication.appContext);
        if (!isDestroyed() && !isFinishing()) {
            runOnUiThread(new DelayedCloudSettingsTask(this, findPhoneSwitch));
        }
    }

    /**
     * Export builds (RuntimeEnvironment.isOppoExp) never request the popup. Otherwise the flag is
     * set before the request, so the callback sees it.
     */
    final void showHomePopupWindow() {
        if (RuntimeEnvironment.isOppoExp) {
            return;
        }
        mIsShowPopupWindow = true;
        HomePopupWindowHelper.requestPopup(new PopupWindowListener(this));
    }

    /**
     * Must run before onLoginStateChanged, which picks the note row from
     * mIsNoteSupportControlSwitch. The visibility change is applied on the main thread.
     */
    final void updateNotesPreference() {
        boolean supported = SyncConfigManager.isNoteSoftDeleteSupported(CloudApplication.appContext);
        mIsNoteSupportControlSwitch = SyncConfigManager.isNoteSoftChangeSwitchSupported(CloudApplication.appContext);
        LogUtil2.debug(TAG, "updateNotesPreference()"
                + "    supported = " + supported + "  mIsNoteSupportControlSwitch = " + mIsNoteSupportControlSwitch);

        ThreadUtils.runOnMainThread(new SyncPreferenceSwitchTask(this, supported));
    }

    final void loadSpaceInfo() {
        ThreadUtils.runInBackground(new AccountQueryRunnable(this));
    }

    /**
     * Called from onResume and from the refresh-close event, both on the main thread, where the
     * banner's auto-scroll is started after the background refresh is queued.
     */
    final void refreshBannerAndData() {
        ThreadUtils.runInBackground(new PreferencesRefreshRunnable(this));
        bannerPreference.startAutoScroll();
    }

    /**
     * Set up during construction, so it is ready before initView attaches it to the banner.
     */
    private View.OnClickListener bannerClickListener = new BannerClickListener(this);

    @Override
    protected BasePreferenceFragment createPreferenceFragment() {
        // The row keys used in initView come from this preference XML.
        return new BasePreferenceFragment(R.xml.settings_headers_preference, this);
    }

    @Override
    public void initContent() {
        initView();
    }

    /**
     * The refresh is posted to the main looper, so rows are updated on the main thread whichever
     * thread reports the change.
     */
    @Override
    public void onSwitchStateChanged() {
        LogUtil2.info(TAG, "onAllModuleSyncSwitchStateChanged() call.");
        Runnable refreshRunnable = new CloudSettingsRefreshRunnable(this);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(refreshRunnable);
    }

    /**
     * Reads Wi-Fi support, then removes or keeps the Wi-Fi row on the UI thread.
     */
    final void refreshPolicyDisplay() {
        boolean wifiSupported = SyncConfigManager.isWifiOcloudSupported(CloudApplication.appContext);
        runOnUiThread(new RemoveThirdSyncPreferenceTask(this, wifiSupported));
    }

    /**
     * true refreshes A/B data only if a refresh is pending (used from onResume); false starts a
     * fetch (used from initView).
     */
    void setCloudServiceEnabled(boolean p) {
        if (p) {
            AbtestHelper.getInstance().refreshIfPending();
        } else {
            AbtestHelper.getInstance().fetchAbtest();
        }
    }

    /**
     * Applies the account state that AccountQueryRunnable read off the main thread: the cached
     * login flag and, through onLoginStateChanged, every module row and the space display. The
     * account result is only logged; a null one (no account app answer) changes nothing else.
     */
    final void updatePreferences(boolean isLogin, AccountResult accountResult) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        LogUtil2.info(TAG, "updatePreferences isLogin = " + isLogin + ", account = "
                + (accountResult == null ? null : accountResult.accountName));
        mIsLoggedIn = isLogin;
        onLoginStateChanged(isLogin);
    }

    /**
     * Logged in: each item's state is read fresh, and the note item is chosen by
     * mIsNoteSupportControlSwitch. That flag is set in updateNotesPreference, so that must run
     * first for the right note item to be updated.
     */
    final void onLoginStateChanged(boolean loggedIn) {
        if (loggedIn) {
            com.android.ex.chips.util.CloudUtils.reportClusterEventCount("login_count");
            // Logged in: the backup and album status texts come from the stored timed-backup
            // setting and the gallery-sync flag.
            if (PrefUtils.isTimingBackupEnabled(CloudApplication.appContext)) {
                backupPreference.setStatusText(getString(R.string.sync_settings_open));
            } else {
                backupPreference.setStatusText(getString(R.string.sync_settings_close));
            }
            if (RuntimeEnvironment.isGallerySyncOpen()) {
                albumPreference.setStatusText(getString(R.string.sync_settings_open));
            } else {
                albumPreference.setStatusText(getString(R.string.sync_settings_close));
            }
            if (mIsNoteSupportControlSwitch) {
                // The note jump row's state is read in the background; otherwise the note switch
                // is refreshed like the other switches.
                ThreadUtils.runInBackground(new NoteSettingTask(this));
            } else {
                syncSwitchState(notePreference);
            }
            NearJumpPreference contact = contactPreference;
            // The contact row's status text is worked out in the background.
            ThreadUtils.runInBackground(new AutoSyncStatusTask(this, contact));
            syncSwitchState(calendarPreference);
            syncSwitchState(bookmarkPreference);
            syncSwitchState(wifiPreference);
        } else {
            // 从登录切换到未登录状态时，未登录状态默认显示为关闭
            if (mIsNoteSupportControlSwitch) {
                noteJumpPreference.setStatusText(getString(R.string.sync_settings_close));
            } else {
                notePreference.setChecked(false);
            }
            calendarPreference.setChecked(false);
            bookmarkPreference.setChecked(false);
            wifiPreference.setChecked(false);
            contactPreference.setStatusText(getString(R.string.sync_settings_close));
            backupPreference.setStatusText(getString(R.string.sync_settings_close));
            albumPreference.setStatusText(getString(R.string.sync_settings_close));

            // Logged out: the last-sync times for contacts, note, calendar, shared calendar and
            // bookmark are stored as zero.
            com.android.ex.chips.util.CloudUtils.reportClusterEventCount("no_login_count");
            // 登出，界面立刻清空最后同步
            PrefUtils.putSyncLastTime(CloudApplication.appContext,
                    "contact", 0, 0L);
            PrefUtils.putSyncLastTime(CloudApplication.appContext,
                    "note", 0, 0L);
            PrefUtils.putSyncLastTime(CloudApplication.appContext,
                    "calendar", 0, 0L);
            PrefUtils.putSyncLastTime(CloudApplication.appContext,
                    "calendar_share", 0, 0L);
            PrefUtils.putSyncLastTime(CloudApplication.appContext,
                    "bookmark", 0, 0L);
        }

        // The space details are refreshed in both branches, with the login state passed along.
        ThreadUtils.runInBackground(new SpaceDetailRefreshTask(this, loggedIn));
    }

    /**
     * Package taken from the latest space detail whose mCurPackageStatus is 3; null when none
     * matches.
     */
    SpaceDetailResponse.SpacePackageEntity currentPackage = null;

    /**
     * Clears currentPackage, then takes the first non-null entry whose status is 3. Example:
     * [null, status 1, status 3, status 3] picks index 2 and stops. A null or empty list leaves it
     * null, and the update is still posted. If the activity is no longer alive during the scan,
     * the method returns without posting the update.
     */
    void handleSpaceDetail(SpaceDetailResponse.SpaceDetailResult result) {
        List<SpaceDetailResponse.SpacePackageEntity> SpacePackList = result.mSpacePackageList;
        currentPackage = null;
        if (SpacePackList != null && SpacePackList.size() > 0) {
            for (int i = 0, size = SpacePackList.size(); i < size; i++) {
                SpaceDetailResponse.SpacePackageEntity entity = SpacePackList.get(i);
                if (entity == null) {
                    continue;
                }
                if (!isActivityAlive()) {
                    return;
                }
                if (3 == entity.mCurPackageStatus) {
                    currentPackage = entity;
                    break;
                }
            }
        }
        MainThreadExecutor.execute(new CloudSettingsUpdateRunnable(this));
    }

    /**
     * All chart values are handed to a task that runs on the main thread.
     */
    final void showStorageChart(String processUsed, boolean vipExpire, long hasUsed,
                               ArrayList<ModuleEntity> list, int totalQuota, boolean realTime) {
        MainThreadExecutor.execute(new ActivityUpdateTask(this, totalQuota, hasUsed,
                processUsed, vipExpire, list, realTime));
    }

    /**
     * Keeps only a weak reference, so a popup that arrives late does not hold a destroyed
     * activity.
     */
    private static class PopupWindowListener implements HomePopupWindowHelper.PopupReadyCallback {

        private WeakReference<CloudSettingsActivity> activityRef;

        public PopupWindowListener(CloudSettingsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPopupPrepared(String id, String picUrl, String jumpLink, String appType) {
            CloudSettingsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The dialog fragment is added only while the screen is showing, which onStop and
            // showHomePopupWindow control.
            if (activity.mIsShowPopupWindow) {
                FragmentManager fm = activity.getSupportFragmentManager();
                Fragment fragment = new HomePopupWindowDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("extra_popup_window_id", id);
                bundle.putString("extra_img_url", picUrl);
                bundle.putString("extra_link_url", jumpLink);
                bundle.putString("extra_app_type", appType);
                fragment.setArguments(bundle);
                // commitAllowingStateLoss lets the add go through even after the activity state
                // has been saved.
                fm.beginTransaction().add(fragment, "HomePopupWindow").commitAllowingStateLoss();
                // The popup id is sent back to the helper in the background, and the same id is
                // kept for the closing report in onDestroy.
                ThreadUtils.runInBackground(() -> {
                    HomePopupWindowHelper.callBackPopup(id);
                });
                activity.popupWindowId = id;
                CloudUtils.showPopupDetail(CloudApplication.appContext, id, true);
                LogUtil2.debug(TAG, "show popupWindow");
            } else {
                LogUtil2.debug(TAG, "isShowPopupWindow == false");
            }
        }
    }

    private void syncSwitchState(CloudSwitchPreference pref) {
        // Reads this switch's sync state in the background and applies it to the given row.
        ThreadUtils.runInBackground(new AutoSyncPreferenceTask(this, pref));
    }

    /**
     * 1 shows the open text, 0 the closed text, and -1 removes the row from its category; any
     * other value changes nothing. Nothing changes while the activity is finishing.
     */
    void updateFindPhonePreference(int switchState) {
        if (findPhonePreference != null) {
            if (switchState == 1 && !isFinishing()) {
                findPhonePreference.setStatusText(getString(R.string.sync_settings_open));
            } else if (switchState == 0 && !isFinishing()) {
                findPhonePreference.setStatusText(getString(R.string.sync_settings_close));
            } else if (switchState == -1 && !isFinishing() && !isDestroyed()) {
                if (findMyPhoneCategory != null) {
                    findMyPhoneCategory.removePreference(findPhonePreference);
                }
            }
        }
    }

    /**
     * Returns null when the package is not installed or any step throws. If loadIcon gives null,
     * the icon is read directly from the app's resources. Example: a 144x144 icon with a 96x96
     * reference drawable is rescaled to 96x96; an icon already 96x96 is returned unchanged.
     */
    private Drawable loadAppIcon(PackageManager pm, String appPkg) {
        Drawable drawableIcon = null;
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(appPkg, 0);
            if (appinfo != null) {
                drawableIcon = appinfo.loadIcon(pm);
                if (drawableIcon == null) {
                    Resources res = pm.getResourcesForApplication(appPkg);
                    drawableIcon = res.getDrawable(appinfo.icon, null);
                }
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "loadPreferenceSpecIcon fail: " + e.getMessage());
            return null;
        }

        if (drawableIcon != null) {
            Drawable refDrawable = activityContext.getResources().getDrawable(R.drawable.cloud_refer_icon);
            // Without the reference drawable the icon is returned at its own size.
            if (refDrawable == null) {
                return drawableIcon;
            }

            int refWidth = refDrawable.getIntrinsicWidth();
            int refHeight = refDrawable.getIntrinsicHeight();
            int width = drawableIcon.getIntrinsicWidth();
            int height = drawableIcon.getIntrinsicHeight();
            LogUtil2.debug(TAG, "referWidth=" + refWidth + ", iconWidth=" + width);
            if (width != refWidth || height != refHeight) {
                Bitmap bitmap = BitmapUtils.scaleBitmap(BitmapUtils.drawableToBitmap(drawableIcon),
                        refWidth, refHeight);
                drawableIcon = new BitmapDrawable(activityContext.getResources(), bitmap);
            }
        }
        return drawableIcon;
    }

    /**
     * Builds the icon map in the background and sets the icons on the main thread. Because
     * onDestroy cancels the task, onPostExecute does not run for a destroyed activity.
     */
    static class LoadIconsTask extends AsyncTask<Void, Void, Map<String, Drawable>> {
        private final WeakReference<CloudSettingsActivity> activityRef;

        public LoadIconsTask(CloudSettingsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Map<String, Drawable> doInBackground(Void... params) {
            // Stays null if the activity is gone before the task starts, and onPostExecute then
            // skips all work.
            Map<String, Drawable> map = null;
            if (activityRef.get() != null) {
                CloudSettingsActivity activity = activityRef.get();
                PackageManager pm = activity.getPackageManager();
                map = new HashMap<>();

                Drawable albumIcon = activity.loadAppIcon(pm, "com.coloros.gallery3d");
                Drawable contactIcon = activity.loadAppIcon(pm, "com.android.contacts");
                Drawable noteIcon = activity.loadAppIcon(pm, "com.coloros.note");
                // The note icon falls back to a second package when the first gives none.
                if (noteIcon == null) {
                    noteIcon = activity.loadAppIcon(pm, "com.nearme.note");
                }
                Drawable calendarIcon = activity.loadAppIcon(pm, "com.android.calendar");
                Drawable bookmarkIcon;
                // The bookmark icon comes from the browser package that SyncConfigManager reports
                // as supported, checked in order, with the plain browser as the last choice.
                if (SyncConfigManager.isOppoBrowserSoftDeleteSupported(CloudApplication.appContext)) {
                    bookmarkIcon = activity.loadAppIcon(pm, "com.coloros.browser");
                } else if (SyncConfigManager.isRealmeBrowserSoftDeleteSupported(CloudApplication.appContext)) {
                    bookmarkIcon = activity.loadAppIcon(pm, "com.nearme.browser");
                } else {
                    bookmarkIcon = activity.loadAppIcon(pm, "com.android.browser");
                }
                Drawable recorderIcon = activity.loadAppIcon(pm, "com.coloros.soundrecorder");
                Drawable findPhoneClientIcon = activity.loadAppIcon(pm, "com.coloros.findphone.client");
                Drawable findPhoneIcon;
                // The find-phone icon prefers the client package and falls back to the other
                // find-phone package.
                if (findPhoneClientIcon != null) {
                    findPhoneIcon = findPhoneClientIcon;
                } else {
                    findPhoneIcon = activity.loadAppIcon(pm, "com.coloros.findmyphone");
                }

                // Keys are fixed, whatever package supplied the icon: both note keys hold the same
                // drawable, and the bookmark icon is always under the browser key. Null values are
                // stored as null, and those rows keep their current icon.
                map.put("com.coloros.gallery3d", albumIcon);
                map.put("com.android.contacts", contactIcon);
                map.put("com.nearme.note", noteIcon);
                map.put("com.coloros.note", noteIcon);
                map.put("com.android.calendar", calendarIcon);
                map.put("com.android.browser", bookmarkIcon);
                map.put("com.coloros.findmyphone", findPhoneIcon);
                map.put("com.coloros.soundrecorder", recorderIcon);
            }

            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Drawable> result) {
            if (activityRef.get() != null && result != null) {
                CloudSettingsActivity activity = activityRef.get();
                if (activity.albumPreference != null) {
                    Drawable album3dIcon = result.get("com.coloros.gallery3d");
                    if (album3dIcon != null) {
                        activity.albumPreference.setIcon(album3dIcon);
                    }
                }
                if (activity.contactPreference != null) {
                    Drawable contactIcon = result.get("com.android.contacts");
                    if (contactIcon != null) {
                        activity.contactPreference.setIcon(contactIcon);
                    }
                }
                if (activity.notePreference != null) {
                    Drawable notesIcon = result.get("com.nearme.note");
                    if (notesIcon != null) {
                        activity.notePreference.setIcon(notesIcon);
                    }
                }
                if (activity.noteJumpPreference != null) {
                    Drawable noteJumpIcon = result.get("com.coloros.note");
                    if (noteJumpIcon != null) {
                        activity.noteJumpPreference.setIcon(noteJumpIcon);
                    }
                }
                if (activity.calendarPreference != null) {
                    Drawable calendarIcon = result.get("com.android.calendar");
                    if (calendarIcon != null) {
                        activity.calendarPreference.setIcon(calendarIcon);
                    }
                }
                if (activity.bookmarkPreference != null) {
                    Drawable bookmarkIcon = result.get("com.android.browser");
                    if (bookmarkIcon != null) {
                        activity.bookmarkPreference.setIcon(bookmarkIcon);
                    }
                }
                Drawable findPhoneIcon = result.get("com.coloros.findmyphone");
                if (findPhoneIcon != null) {
                    // The find-phone row is looked up again by key rather than through the field;
                    // a null result is skipped.
                    Preference findPhone = (NearPreference) activity.findPreferenceByKey("key_find_my_phone_settings");
                    if (findPhone != null) {
                        findPhone.setIcon(findPhoneIcon);
                    }
                }
            }
        }
    }

    /**
     * Posted on every onResume. The license callback is created on the first run and then reused,
     * so repeated posts share one callback instance.
     */
    public static class ConnectStatementRunnable implements Runnable {
        private final WeakReference<CloudSettingsActivity> activityRef;
        private CloudDialogGenerator.DialogCallback popupListener;

        public ConnectStatementRunnable(CloudSettingsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            CloudSettingsActivity activity = activityRef.get();
            if (activity == null) {
                LogUtil2.error(TAG, "mRef  is  null");
                return;
            }

            if (popupListener == null) {
                popupListener = new CloudSettingsLicenseCallback(this, activity);
            }
            // The dialog is always requested with enabled set to true, and the helper decides
            // whether it appears.
            activity.mNetworkStatementHelper.showStatementDialog(activity, true, popupListener);
        }
    }

    /**
     * Calls the base method directly, skipping the network-statement check in the overridden
     * startActivityForResult.
     */
    void startActivityForResultDirectly(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }
}
