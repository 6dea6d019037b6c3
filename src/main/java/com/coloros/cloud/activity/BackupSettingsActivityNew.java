/*
 * Shows the backup settings screen: a timed-backup switch, a manual backup button whose title and
 * summary follow the backup's progress, and a list of devices that hold cloud backups. The manual
 * backup is a small state machine kept in manualBackupState (the BACKUP_STATE_* values). Callbacks
 * from the superclass and clicks on the button change it through setManualBackupState, and
 * updateManualBackupPreference then redraws the button from the current state. The percentage on
 * screen (uiProgress) is moved one point at a time by MessageHandler toward the real figure
 * (manualBackupProgress). A deferred pendingCallback runs when the two meet, so finish and pause
 * steps wait for the animation to catch up. The device list is requested on a background thread,
 * and the result is posted back through messageHandler.
 */
package com.coloros.cloud.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.Preference;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.DisperseSyncManager;
import com.coloros.cloud.R;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.cover.CoverPrefUtils;
import com.coloros.cloud.dialog.CloudDialogs;
import com.coloros.cloud.file.SyncFilesLimitHelper;
import com.coloros.cloud.fragment.BasePreferenceFragment;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.preference.CloudDeviceInfoPreference;
import com.coloros.cloud.preference.CloudFullButtonPreference;
import com.coloros.cloud.preference.CloudSwitchPreference;
import com.coloros.cloud.protocol.CommonResponse;
import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.LoginRunnable;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.AesCipherUtils;
import com.coloros.cloud.util.SelfProtectUtils;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.util.WeakRunnable;
import com.coloros.cloud.util.WeakStaticHandler;
import com.heytap.nearx.uikit.widget.NearToolbar;
import com.heytap.nearx.uikit.widget.dialog.AlertController;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.heytap.nearx.uikit.widget.preference.NearPreferenceCategory;
import okhttp3.Response;
import text.LogHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupSettingsActivityNew extends SyncStatePreferenceActivity
        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    private static final String TAG = "BackupSettingsActivity";

    /**
     * Value of the "fromSign" intent extra read in onCreate. It may be null when the extra is
     * absent, and TextUtils.equals treats that as "not shop".
     */
    String fromSource = "";
    /**
     * Each message of this type moves uiProgress one point closer to manualBackupProgress and then
     * redraws the button.
     */
    private static final int MSG_UI_PROGRESS_UPDATE = 301;
    /**
     * Sent 3000 ms after a successful finish or a sync failure. Its handler puts the button back
     * into STANDBY.
     */
    private static final int MSG_ENTER_STANDBY = 303;

    /**
     * These values are compared with getManualBackupState() from the superclass, so they must keep
     * the same numbers that method returns.
     */
    private static final int BACKUP_STATE_STANDBY = 0;
    private static final int BACKUP_STATE_RUNNING = 1;
    private static final int BACKUP_STATE_AUTO_PAUSE = 2;
    private static final int BACKUP_STATE_MANUAL_PAUSE = 3;
    private static final int BACKUP_STATE_STOP = 4;
    private static final int BACKUP_STATE_FINISH_SUCCESS = 5;
    private static final int BACKUP_STATE_FINISH_FAIL = 6;
    private static final int BACKUP_STATE_WAIT_NETWORK = 7;

    /**
     * Preference keys looked up with findPreferenceByKey in initContent. They must match the keys
     * in the preference XML passed to the fragment.
     */
    private static final String KEY_CLOUD_BACKUP = "key_cloud_backup";
    /**
     * Bundle key under which curRecoveryDevice survives recreation, written in onSaveInstanceState
     * and read back in onCreate.
     */
    private static final String KEY_CUR_RECOVERY_DEVICE = "KEY_CUR_RECOVERY_DEVICE";
    /**
     * One handler carries the progress steps, the delayed standby message and the runnables posted
     * by background loaders. onDestroy clears all of them at once.
     */
    private final Handler messageHandler = new MessageHandler(this);

    private static final String KEY_BACKUP_SUMMARY = "key_backup_summary";
    private static final String KEY_DEVICE_BACKUP_INFO_CATEGORY = "key_device_backup_info_category";
    private static final String MANUAL_BACKUP_CATEGORY = "manual_backup_category";
    private static final String KEY_MANUAL_BACKUP = "key_manual_backup";
    /**
     * Written by a background task in onResume and read in onPreferenceChange. Until that task
     * finishes, it keeps its earlier value, which starts as false.
     */
    private boolean loggedIn;

    /**
     * Set by showCancelDialog on every call: true when the mobile-data dialog was opened from
     * STANDBY for a new backup, false when it was opened from WAIT_NETWORK.
     */
    boolean dialogFlag;
    /**
     * Only restored from and saved to the instance state bundle. It is saved only when it is
     * non-empty.
     */
    private String curRecoveryDevice;
    /**
     * Action deferred until uiProgress equals manualBackupProgress; MessageHandler runs it at that
     * point. It is cleared when the state is set to STANDBY or RUNNING, and in onBackupAutoRun.
     */
    private BackupFinishCallback pendingCallback;

    private CloudSwitchPreference cloudBackupSwitch;
    private Preference backupSummary;
    private NearPreferenceCategory manualBackupCategory;
    private NearPreferenceCategory deviceInfoCategory;

    private CloudFullButtonPreference manualBackupPreference;
    /**
     * Confirm-stop dialog shown while a backup runs. It and secondaryDialog are dismissed before a
     * new one is built and again in onDestroy.
     */
    private NearAlertDialog backupDialog;
    private NearAlertDialog secondaryDialog;
    /**
     * Mobile-data confirmation dialog. showCancelDialog creates it once and reuses it afterwards.
     */
    private NearAlertDialog confirmDialog = null;
    /**
     * Moment the page was created. onDestroy schedules a background report task when the page goes
     * away.
     */
    long startTime;

    private List<CloudDeviceInfoPreference> deviceInfoPreferences;
    private int manualBackupState;
    /**
     * this value means current ui progress displayed.
     */
    private int uiProgress;
    /**
     * this value means the actual total progress.
     */
    private int manualBackupProgress;
    /**
     * Set to true once onManualBackupProgress arrives, and reset to false when the state goes to
     * STANDBY or RUNNING.
     */
    boolean manualBackupCompleted;
    /**
     * This count and the total below come from onModuleResult or from the sync manager in
     * updateManualBackupState. Their ratio gives manualBackupProgress.
     */
    int manualBackupDataFinishCount;
    int manualBackupDataTotalCount;
    int pauseCount = 0;

    private NearToolbar toolbar;

    @Override
    protected BasePreferenceFragment createPreferenceFragment() {
        // Builds the screen from the backup settings preference XML, with this activity as the
        // owner.
        return new BasePreferenceFragment(R.xml.activity_backup_settings, this);
    }

    @Override
    public void initContent() {
        // Looks up every view the screen needs. It reports the cover type once, starts a config
        // fetch on the first backup, and asks for the device list.
        cloudBackupSwitch = this.findPreferenceByKey(KEY_CLOUD_BACKUP);
        cloudBackupSwitch.setOnPreferenceChangeListener(this);
        manualBackupCategory = this.findPreferenceByKey(MANUAL_BACKUP_CATEGORY);
        manualBackupPreference = (CloudFullButtonPreference) manualBackupCategory
                .findPreference(KEY_MANUAL_BACKUP);
        manualBackupPreference.setClickListener(manualBackupClickListener);
        manualBackupPreference.setOnPreferenceChangeListener(this);
        // Kept disabled until onResume, a network change or a state change decides whether a
        // backup may start.
        manualBackupPreference.setEnabled(false);

        backupSummary = this.findPreferenceByKey(KEY_BACKUP_SUMMARY);
        toolbar = findViewById(R.id.action_bar);
        // The toolbar view may be missing from the layout, so the tap listener is attached only
        // when it is found.
        if (null != toolbar) {
            toolbar.setOnClickListener(new SettingsTapListener(this));
        }

        // Both string resources take the same argument, the maximum number of files in one
        // download batch. The RuntimeEnvironment flag only picks which template is used.
        String limitNum = RuntimeEnvironment.isOppoExp
                ? String.format(getString(R.string.restore_limit_desc_19061),
                        SyncFilesLimitHelper.getLimitValues().getOneBatchDownloadMaxNumber())
                : String.format(getString(R.string.restore_limit_desc),
                        SyncFilesLimitHelper.getLimitValues().getOneBatchDownloadMaxNumber());
        backupSummary.setSummary(limitNum);

        deviceInfoCategory = (NearPreferenceCategory) this
                .findPreferenceByKey(KEY_DEVICE_BACKUP_INFO_CATEGORY);
        deviceInfoPreferences = new ArrayList<>();
        // The cover type is reported only while the cover is neither shown nor skipped. After that
        // it is marked as reported.
        if (!com.coloros.cloud.cover.CoverPrefUtils.isCoverShown(activityContext)
                && !com.coloros.cloud.cover.CoverPrefUtils.isCoverSkipped(activityContext)) {
            CloudUtils.reportValue(activityContext, com.coloros.cloud.cover.CoverPrefUtils.toCoverStatValue(
                    com.coloros.cloud.cover.CoverPrefUtils.getCoverType(activityContext)));
            com.coloros.cloud.cover.CoverPrefUtils.setCoverReported(activityContext);
        }
        // The cloud config is fetched in the background only when CoverPrefUtils says this is the
        // first backup.
        if (com.coloros.cloud.cover.CoverPrefUtils.isFirstBackup(activityContext)) {
            ThreadUtils.runInBackground(new FetchCloudConfigTask(this));
        }
        // Does nothing unless the network is connected and timed backup is on.
        this.loadRecoveryDevices();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudUtils.setNavigateTitle(BackupSettingsActivityNew.this, getIntent());

        // Only curRecoveryDevice is restored. The backup state itself is rebuilt from the sync
        // manager in onResume.
        if (null != savedInstanceState) {
            curRecoveryDevice = savedInstanceState.getString(KEY_CUR_RECOVERY_DEVICE);
        }
        startTime = System.currentTimeMillis();
        fromSource = getIntent().getStringExtra("fromSign");
        // A "shop" source counts as a page entry; any other value, including null, counts as a
        // detail exposure.
        if (TextUtils.equals("shop",fromSource)){
            CloudUtils.reportBackupPageEnter();
        }else {
            CloudUtils.reportBackupDetailExposure();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.debug(TAG, "BackupSettingsActivity onResume");
        // Refreshes loggedIn off the UI thread, because the login check may block.
        ThreadUtils.runInBackground(() -> loggedIn = AccountUtils.isLogin(CloudApplication.appContext));
        // Checks the login again and applies the result on the main thread. A logged-out user gets
        // the switch unchecked and timed backup turned off in the prefs, and the change is
        // reported. A logged-in user sees the stored setting.
        ThreadUtils.runInBackground(() -> {
            boolean isLogin = AccountUtils.isLogin(CloudApplication.appContext);
            ThreadUtils.runOnMainThread(() -> {
                if (!isLogin) {
                    cloudBackupSwitch.setChecked(false);
                    CloudUtils.reportSwitchChange(activityContext, "timing_backup_enabled", "BackupSettingsActivityNew_updateTimingBackupPreference", false);
                    PrefUtils.setTimingBackupEnabled(activityContext, false, false);
                } else {
                    boolean enabled = PrefUtils.isTimingBackupEnabled(activityContext);
                    cloudBackupSwitch.setChecked(enabled);
                }
            });
        });
        // Reads the stored setting right away, so the category reflects the value from before the
        // login check above has finished.
        showManualBackupPreference(PrefUtils.isTimingBackupEnabled(activityContext));
        // When the sync manager is ready, the button state is brought in line with the backup in
        // progress. Otherwise the button stays disabled.
        if (isManagerReady()) {
            updateManualBackupState();
        } else {
            manualBackupPreference.setEnabled(false);
        }
    }

    @Override
    protected void onPeriodicTick() {
        LogHelper.logAppended(LogHelper.builder("onUpdateUiTimeTick mManualBackupState="),
                manualBackupState, TAG);
        // Only STANDBY is redrawn on each tick, because its summary depends on whether the network
        // is connected at that moment.
        if (manualBackupState == BACKUP_STATE_STANDBY) {
            updateManualBackupPreference();
        }
    }

    @Override
    public void onNetworkChanged(int state) {
        LogUtil2.info(TAG, "onNetworkChanged networkType=" + state);
        // As coded here, 1 means Wi-Fi and 2 means mobile data. Wi-Fi always enables the button,
        // while mobile data enables it only in STANDBY. For example, state 2 during RUNNING leaves
        // the enabled flag as it was, and any other state disables the button.
        boolean networkTypeWifi = state == 1;
        boolean networkTypeMobile = state == 2;
        if (networkTypeMobile) {
            if (manualBackupState == BACKUP_STATE_STANDBY) {
                manualBackupPreference.setEnabled(true);
            }
        } else if (networkTypeWifi) {
            manualBackupPreference.setEnabled(true);
        } else {
            manualBackupPreference.setEnabled(false);
        }
        updateManualBackupPreference();
    }

    @Override
    protected void onSyncFailed() {
        // Shows a failure toast and redraws the button. After 3 s, MSG_ENTER_STANDBY returns it to
        // STANDBY.
        showToast(R.string.cloud_manual_backup_fail);
        updateManualBackupPreference();
        messageHandler.sendEmptyMessageDelayed(MSG_ENTER_STANDBY,
                3000);
    }

    @Override
    protected void onSyncIdle() {
        // When the sync goes idle, the button is brought in line with the sync manager's state
        // again.
        updateManualBackupState();
    }

    @Override
    protected void onManualBackupProgress(int total, int completed) {
        // Treated as the end of the manual backup: the outcome is decided once the on-screen
        // percentage matches the real one.
        manualBackupCompleted = true;
        LogHelper.logAppended(LogHelper.builder("onManualBackupAllCompleted mUiProgress=")
                .append(uiProgress).append(" mManualBackupProgress="), manualBackupProgress, TAG);
        /*
         * if the ui progress has not caught up with the real progress yet,
         * finish once it has.
         */
        if (uiProgress == manualBackupProgress) {
            // Fewer finished items than the total means failure. For example, 8 of 10 gives
            // FINISH_FAIL, while 10 of 10 (or 0 of 0) gives FINISH_SUCCESS.
            if (manualBackupDataFinishCount < manualBackupDataTotalCount) {
                setManualBackupState(BACKUP_STATE_FINISH_FAIL);
            } else {
                setManualBackupState(BACKUP_STATE_FINISH_SUCCESS);
            }
            updateManualBackupPreference();
            // Ends the protection that startManualBackup began under the same type key.
            SelfProtectUtils.getInstance(activityContext).removeProtect(
                    "type_manual_backup");
        } else {
            // The animation is still behind, so the finish is deferred until MessageHandler sees
            // uiProgress equal manualBackupProgress.
            pendingCallback = new ManualBackupTriggerListener(this);
        }
    }

    @Override
    protected void onBackupAutoPause(int progress) {
        // Stores the pause percentage. If the animation has already reached it, the page moves to
        // WAIT_NETWORK at once; otherwise the animation is restarted and the switch is deferred.
        LogHelper.logWithValue("onManualBackupAutoPause progress=", progress, TAG);
        manualBackupProgress = progress;
        if (uiProgress >= manualBackupProgress) {
            resumeAfterNetworkChange();
        } else {
            // Replaces any delayed step with an immediate one, so only one step chain is pending.
            messageHandler.removeMessages(MSG_UI_PROGRESS_UPDATE);
            messageHandler.sendEmptyMessage(MSG_UI_PROGRESS_UPDATE);
            pendingCallback = new BackupSettingsCallback(this);
        }
    }

    @Override
    protected void onManualRecoveryStart(String module) {
        // While a manual recovery runs, the backup button shows the AUTO_PAUSE appearance.
        setManualBackupState(BACKUP_STATE_AUTO_PAUSE);
        updateManualBackupPreference();
    }

    @Override
    protected void onManualRecoveryAllComplete(String moduleName, boolean isSuccess) {
        //nothing
    }

    protected boolean isManualBackupRunning() {
        return getManualBackupState() == BACKUP_STATE_RUNNING;
    }

    @Override
    protected void onModuleResult(String module, int total, int completed, boolean isCancel) {
        // Counts are stored before the zero check, so a total of 0 still resets both counts. The
        // return avoids dividing by zero.
        manualBackupDataTotalCount = total;
        manualBackupDataFinishCount = completed;
        if (manualBackupDataTotalCount == 0) {
            return;
        }
        // Integer percentage rounded down. For example, 7 of 9 gives 700 / 9 = 77.
        int progress = manualBackupDataFinishCount * 100 / manualBackupDataTotalCount;
        if (manualBackupProgress != progress) {
            manualBackupProgress = progress;
            // In MANUAL_PAUSE or STOP the new progress is stored but not animated, so the screen
            // keeps showing the frozen percentage.
            if (manualBackupState != BACKUP_STATE_MANUAL_PAUSE
                    && manualBackupState != BACKUP_STATE_STOP) {
                messageHandler.removeMessages(MSG_UI_PROGRESS_UPDATE);
                messageHandler.sendEmptyMessage(MSG_UI_PROGRESS_UPDATE);
            }
        }

        LogUtil2.info(TAG,
                LogHelper.builder("onManualBackupModuleEnd mManualBackupDataTotalCount=")
                        .append(manualBackupDataTotalCount).append(" mManualBackupDataFinishCount=")
                        .append(manualBackupDataFinishCount).append(" mManualBackupProgress=")
                        .append(manualBackupProgress).append(", mManualBackupState = ")
                        .append(manualBackupState).toString());
    }

    @Override
    protected void onBackupAutoRun(int progress) {
        // Any deferred pause or finish action is dropped, because the backup is running again.
        pendingCallback = null;
        resumeManualBackup();
        updateManualBackupPreference();
    }

    /**
     * Runs the progress animation and the return to standby. The activity arrives as an Object and
     * is cast back before use.
     */
    private static class MessageHandler extends WeakStaticHandler {

        public MessageHandler(BackupSettingsActivityNew backupSettingsActivity) {
            super(backupSettingsActivity);
        }

        @Override
        protected void onMessage(Message msg, Object object) {
            BackupSettingsActivityNew activity = (BackupSettingsActivityNew) object;
            super.onMessage(msg, activity);
            switch (msg.what) {
                case MSG_UI_PROGRESS_UPDATE:
                    // Steps one point every 30 ms. Going from 0 to 100 therefore takes about 3 s,
                    // and each step redraws the summary.
                    if (activity.uiProgress < activity.manualBackupProgress) {
                        activity.uiProgress++;
                        activity.messageHandler.removeMessages(MSG_UI_PROGRESS_UPDATE);
                        activity.messageHandler.sendEmptyMessageDelayed(
                                MSG_UI_PROGRESS_UPDATE, 30);
                    } else if (activity.uiProgress == activity.manualBackupProgress) {
                        if (activity.pendingCallback != null) {
                            activity.pendingCallback.onFinished();
                        }
                    } else {
                        // uiProgress is ahead of the real progress. This case is only logged.
                        LogUtil2.error(TAG, LogHelper.builder("mUiProgress=").toString()
                                .concat(activity.uiProgress + " mManualBackupProgress=")
                                .concat(activity.manualBackupProgress + ""));
                    }
                    activity.updateManualBackupPreference();
                    break;
                case MSG_ENTER_STANDBY:
                    LogUtil2.debug(TAG, "handle Constants.MSG_ENTER_STANDBY");
                    // Going to STANDBY resets the counts, both percentages and pendingCallback
                    // before the redraw.
                    activity.setManualBackupState(BACKUP_STATE_STANDBY);
                    activity.updateManualBackupPreference();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Single action deferred until the progress animation catches up. It is held in
     * pendingCallback.
     */
    public interface BackupFinishCallback {
        void onFinished();
    }

    final void resumeAfterNetworkChange() {
        // Moves to WAIT_NETWORK. The button is enabled only while a network is connected.
        setManualBackupState(BACKUP_STATE_WAIT_NETWORK);
        final boolean networkConnected = com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(activityContext);
        manualBackupPreference.setEnabled(networkConnected);
        updateManualBackupPreference();
        LogUtil2.debug(TAG, "updateNetworkTypeAfterAutoPause");
        String[] syncModules = SyncConfigManager.getSyncModules();
        // Calls setModuleNetworkType with the same arguments 0 and 2 for every module in the sync
        // config.
        for (String module : syncModules) {
            syncManager.setModuleNetworkType(module, 0, 2);
        }
    }

    final void resumeManualBackup() {
        // The resumed backup is shown as AUTO_PAUSE. The superclass continues the transfer, and
        // the animation restarts only while the screen is behind the real progress.
        setManualBackupState(BACKUP_STATE_AUTO_PAUSE);
        continueManualBackup();
        updateManualBackupPreference();
        LogHelper.logAppended(LogHelper.builder("continueManualBackup mUiProgress=")
                .append(uiProgress).append(" mManualBackupProgress="), manualBackupProgress, TAG);
        if (uiProgress < manualBackupProgress) {
            messageHandler.removeMessages(MSG_UI_PROGRESS_UPDATE);
            messageHandler.sendEmptyMessage(MSG_UI_PROGRESS_UPDATE);
        }
    }

    /**
     * Manual backup button listener.
     */
    private View.OnClickListener manualBackupClickListener = new ManualBackupClickListener(this);

    /**
     * Developer mode was just found on (ten taps on the toolbar): the log switch is read again so
     * the developer screens that follow log in full.
     */
    void setDeveloperProperty() {
        LogUtil2.updateLoggable();
    }

    final void startManualBackup() {
        // Protection starts before the backup and is removed by onManualBackupProgress when the
        // backup succeeds or fails.
        SelfProtectUtils.getInstance(activityContext).startProtect(
                "type_manual_backup");
        String[] syncModules = SyncConfigManager.getSyncModules();
        // RUNNING resets the counts and both percentages, so the new backup starts animating from
        // 0.
        setManualBackupState(BACKUP_STATE_RUNNING);
        startManualBackup(0, syncModules);
        updateManualBackupPreference();
    }

    final void enterStopState() {
        LogUtil2.debug(TAG, "enterStopState");
        // The state is set before the backup is stopped, so the button is already disabled when
        // stopManualBackup runs.
        setManualBackupState(BACKUP_STATE_STOP);
        stopManualBackup();
        updateManualBackupPreference();
    }

    final void setManualBackupState(int state) {
        // The network check happens once here and decides whether the button is enabled in
        // STANDBY, RUNNING, both pause states and WAIT_NETWORK.
        boolean networkConnected = com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(activityContext);
        LogUtil2.debug(TAG, "network : " + networkConnected);
        LogUtil2.debug(TAG, "setManualBackupState state=" + state);
        manualBackupState = state;
        switch (state) {
            // STANDBY and RUNNING share one reset, so no old counts or deferred action carry into
            // the next backup.
            case BACKUP_STATE_STANDBY:
            case BACKUP_STATE_RUNNING:
                manualBackupDataTotalCount = 0;
                manualBackupDataFinishCount = 0;
                manualBackupProgress = 0;
                uiProgress = 0;
                manualBackupCompleted = false;
                manualBackupPreference.setEnabled(networkConnected);
                pendingCallback = null;
                break;
            case BACKUP_STATE_AUTO_PAUSE:
                manualBackupPreference.setEnabled(networkConnected);
                break;
            case BACKUP_STATE_MANUAL_PAUSE:
                manualBackupPreference.setEnabled(networkConnected);
                break;
            case BACKUP_STATE_STOP:
                manualBackupPreference.setEnabled(false);
                break;
            case BACKUP_STATE_FINISH_SUCCESS:
                // Any earlier standby message is removed before a new one is queued, so exactly
                // one return to STANDBY happens 3 s later. The success runnable is posted for 1 s
                // later.
                messageHandler.removeMessages(MSG_ENTER_STANDBY);
                messageHandler.sendEmptyMessageDelayed(MSG_ENTER_STANDBY, 3000L);
                manualBackupPreference.setEnabled(false);
                messageHandler.postDelayed(new BackupSuccessRunnable(this), 1000L);
                com.android.ex.chips.util.CloudUtils.reportEvent("success_backup_data_numbers");
                break;
            case BACKUP_STATE_FINISH_FAIL:
                // The pending standby message is cancelled, so the failure stays on screen until
                // the user taps to retry.
                messageHandler.removeMessages(MSG_ENTER_STANDBY);
                com.android.ex.chips.util.CloudUtils.reportEvent("failed_backup_data_numbers");
                break;
            case BACKUP_STATE_WAIT_NETWORK:
                // WAIT_NETWORK also cancels the pending return to STANDBY.
                messageHandler.removeMessages(MSG_ENTER_STANDBY);
                manualBackupPreference.setEnabled(networkConnected);
                break;
            default:
                break;
        }
    }

    final void onBackupButtonClick() {
        // What a tap does depends on the state. In STANDBY it starts a backup, or asks first on
        // mobile data. RUNNING and AUTO_PAUSE pause and ask whether to stop. WAIT_NETWORK asks
        // about mobile data. FINISH_FAIL retries. Other states ignore the tap.
        LogHelper.logAppended(LogHelper.builder("backup button click cur state : "),
                manualBackupState, TAG);
        switch (manualBackupState) {
            case BACKUP_STATE_STANDBY:
                com.android.ex.chips.util.CloudUtils.reportEvent("do_manual_backup");
                // Wi-Fi starts the backup at once; mobile data asks first. When neither network is
                // present, the tap does nothing.
                if (com.android.ex.chips.util.CloudUtils.isWlanNetwork(activityContext)) {
                    startManualBackup();
                    Map<String, String> map = new HashMap<>();
                    map.put("connection_type", "connection_wifi");
                    CoverPrefUtils.setManualBackup(activityContext);
                    com.android.ex.chips.util.CloudUtils.reportCommonEvent("manual_backup_data_numbers", map);
                    getApplicationContext();
                    CloudUtils.reportResourceClick("clk_backup", "cloud_backup");
                } else if (com.android.ex.chips.util.CloudUtils.isMobileDataNetwork(activityContext)) {
                    showCancelDialog(true);
                }
                break;

            case BACKUP_STATE_RUNNING:
            case BACKUP_STATE_AUTO_PAUSE:
                // The animation is halted and the backup paused before the dialog opens, so the
                // percentage stays still while the user decides.
                messageHandler.removeMessages(MSG_UI_PROGRESS_UPDATE);
                setManualBackupState(BACKUP_STATE_MANUAL_PAUSE);
                pauseManualBackup();
                updateManualBackupPreference();
                // Any dialog still open from an earlier tap is closed before the new one is built.
                if (backupDialog != null) {
                    if (backupDialog != null) {
                        backupDialog.dismiss();
                        backupDialog = null;
                    }
                    if (secondaryDialog != null) {
                        secondaryDialog.dismiss();
                        secondaryDialog = null;
                    }
                }
                NearAlertDialog.Builder build = new NearAlertDialog.Builder(activityContext);
                String title = getString(R.string.cloud_cancel_backup_data);
                // The title is written straight into the builder's params. Because the dialog is
                // not cancelable, only its buttons can close it.
                build.P.mTitle = title;
                build.setPositiveButton(R.string.cloud_backup_stop, new StopBackupDialogListener(this));
                build.setNegativeButton(android.R.string.cancel,
                        new BackupSettingsDismissListener(this));
                AlertController.AlertParams alertParams = build.P;
                alertParams.mCancelable = false;
                alertParams.mForceDismiss = true;
                backupDialog = build.create();
                backupDialog.show();
                backupDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        activityContext.getColor(R.color.button_color_blue));
                break;

            case BACKUP_STATE_WAIT_NETWORK:
                // Opened with false, which marks the dialog as resuming a backup that waits for
                // the network, not starting a new one.
                showCancelDialog(false);
                break;
            case BACKUP_STATE_FINISH_FAIL:
                // The pending standby message is dropped before the retry. startManualBackup then
                // resets the counts through RUNNING.
                messageHandler.removeMessages(MSG_ENTER_STANDBY);
                startManualBackup();
                break;
            default:
                break;
        }
    }

    /*package*/ final void loadRecoveryDevices() {

        // The list is left unchanged when the network is down or timed backup is off.
        boolean netConnected = com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(activityContext);
        boolean timerBackupOpen = PrefUtils.isTimingBackupEnabled(activityContext);
        if (netConnected && timerBackupOpen) {
            ThreadUtils.runInBackground(new DeviceListLoader(this));
        }
    }

    /**
     * Runs the request off the UI thread and posts the result through messageHandler to rebuild the
     * rows.
     */
    static class DeviceListLoader extends WeakRunnable {
        /**
         * Keeps the activity that run later receives as its argument.
         */
        public DeviceListLoader(BackupSettingsActivityNew activity) {
            super(activity);
        }

        @Override
        public void run(Object threadLoader) {
            // Runs the network request on the calling background thread, then posts a runnable
            // with the device list through the activity's handler.
            BackupSettingsActivityNew activity = (BackupSettingsActivityNew) threadLoader;
            List<GetUserDeviceResponse.DeviceEntity> deviceEntities = activity.requestRecoveryDevices();
            activity.messageHandler
                    .post(new BackupSettingsDataRunnable(this, activity, deviceEntities));
        }
    }

    private List<GetUserDeviceResponse.DeviceEntity> requestRecoveryDevices() {
        // Returns an empty list when the activity is destroyed, the HTTP code is not 200, the
        // result is not successful, or the server sends no device list. Only non-200 responses go
        // to dealErrorResponse.
        List<GetUserDeviceResponse.DeviceEntity> deviceEntities = new ArrayList<>();
        if (!this.isNotDestroyed()) {
            return deviceEntities;
        }
        Response response = null;
        try {
            response = com.android.ex.chips.util.CloudUtils.requestDeviceBackupInfo(activityContext, true);
            if (null != response) {
                int code = response.code();
                LogUtil2.debug(TAG, "requestRecoveryDeviceInfo() response code = " + code);
                // check response status code
                if (code == HttpURLConnection.HTTP_OK) {
                    // The encrypted JSON body is decoded into a GetUserDeviceResponse using the
                    // generic type from DeviceListTypeToken.
                    GetUserDeviceResponse result = (GetUserDeviceResponse) CommonResponse
                            .fromEncryptJson(response,
                                    new DeviceListTypeToken(this).getType());
                    if (null != result) {
                        // check response result(success or not)
                        if (result.isSuccessful()) {
                            List<GetUserDeviceResponse.DeviceEntity> mDevices
                                    = result.mDeviceDatas;
                            if (null != mDevices) {
                                deviceEntities.addAll(mDevices);
                            }
                        } else {
                            LogUtil2.error(
                                    TAG,
                                    "requestRecoveryDeviceInfo() errorCode = "
                                            + result.getErrCode() + ", errorMsg = "
                                            + result.getErrMsg());
                        }
                    }
                } else {
                    dealErrorResponse(response);
                }
                com.android.ex.chips.util.CloudUtils.closeQuietly(response);
            }
        } finally {
            // The finally block also closes the response when the request or the decoding throws,
            // and the exception still propagates.
            com.android.ex.chips.util.CloudUtils.closeQuietly(response);
        }
        return deviceEntities;
    }

    private void dealErrorResponse(Response response) {
        // Returns when the activity is destroyed. Otherwise each outcome is posted through
        // messageHandler as its own runnable. Code 222 instead hands the body bytes to
        // AesCipherUtils.decryptAndStore, and a read failure is only logged.
        if (isDestroyed()) {
            return;
        }
        if (response == null) {
            messageHandler.post(new NoResponseRunnable(this));
            return;
        }
        int code = response.code();
        // 403 gets a runnable that carries the code. Every other code except 222 gets the general
        // error runnable.
        if (code != 222) {
            if (code != 403) {
                messageHandler.post(new ErrorResponseRunnable(this));
            } else {
                messageHandler.post(new ForbiddenResponseRunnable(this, code));
            }
        } else {
            try {
                AesCipherUtils.decryptAndStore(activityContext, response.body().bytes());
            } catch (IOException e) {
                LogHelper.logException(e, LogHelper.builder("updatePublicKey failed. error = "), TAG);
            }
        }
        LogHelper.logWithValue("dealErrorResponse() code = ", code, TAG);
    }

    /*package*/ final void refreshDeviceList(
            List<GetUserDeviceResponse.DeviceEntity> deviceEntities) {
        // Rebuilds the rows from scratch: old rows are removed, then one row is added per entity.
        // Passing null, or an empty list, clears the stored backup record and blanks the category
        // title.
        for (CloudDeviceInfoPreference mPreference : deviceInfoPreferences) {
            if (null != mPreference) {
                deviceInfoCategory.removePreference(mPreference);
            }
        }
        deviceInfoPreferences.clear();
        if (null != deviceEntities) {
            if (deviceEntities.size() == 0) {
                CoverPrefUtils.clearBackupRecord(activityContext);
                deviceInfoCategory.setTitle("");
            } else {
                deviceInfoCategory.setTitle(R.string.cloud_backup_list);
            }
            long latestDate = 0;
            int latestIndex = 0;
            if (!deviceEntities.isEmpty()) {
                latestDate = deviceEntities.get(0).getLatestBackupDate();
            }
            // mark the device with the most recent backup date
            for (int i = 1; i < deviceEntities.size(); i++) {
                long latestDateTmp = deviceEntities.get(i).getLatestBackupDate();
                if (latestDateTmp > latestDate) {
                    latestDate = latestDateTmp;
                    latestIndex = i;
                }
            }
            if (!deviceEntities.isEmpty()) {
                deviceEntities.get(latestIndex).setLatestUpdate(true);
            }
            //update list
            for (GetUserDeviceResponse.DeviceEntity entity : deviceEntities) {
                CloudDeviceInfoPreference pref = new CloudDeviceInfoPreference(this);
                pref.setDeviceEntity(entity);
                // Each row gets its own click listener that holds that row, so a tap knows which
                // device was chosen.
                pref.setOnPreferenceClickListener(new CloudDevicePreferenceClickListener(this, pref));
                deviceInfoCategory.addPreference(pref);
                deviceInfoPreferences.add(pref);
            }
        } else {
            CoverPrefUtils.clearBackupRecord(activityContext);
            deviceInfoCategory.setTitle("");
        }
    }

    private void updateManualBackupPreference() {
        // Skips the redraw once the activity is destroyed, because delayed handler messages can
        // still arrive.
        if (!isNotDestroyed()) {
            LogUtil2.warning(TAG, "updateManualBackupPreference, !isAdded()");
            return;
        }
        switch (manualBackupState) {
            case BACKUP_STATE_WAIT_NETWORK:
                manualBackupPreference.setTitle(R.string.cloud_wait_network);
                // The wait-network summary shows the real progress, not the animated value.
                String descRestoreValue = getString(R.string.cloud_wait_network_desc,
                        manualBackupProgress);
                setManualBackupSummary(descRestoreValue);
                CloudUtils.reportValue(activityContext, manualBackupProgress);
                break;
            case BACKUP_STATE_RUNNING:
                manualBackupPreference.setTitle(R.string.cloud_backup_stop);
                setManualBackupSummary(getString(R.string.cloud_manual_backup_starting));
                com.android.ex.chips.util.CloudUtils.reportEvent("cancel_backup_data_numbers");
                break;
            case BACKUP_STATE_AUTO_PAUSE:
                manualBackupPreference.setTitle(R.string.cloud_backup_stop);
                // The percentage is written only while the screen is not ahead of the real
                // progress; otherwise the previous summary stays.
                if (uiProgress <= manualBackupProgress) {
                    String numberDesc = getString(R.string.cloud_manual_backup_progress,
                            uiProgress);
                    setManualBackupSummary(numberDesc);
                }
                break;
            case BACKUP_STATE_MANUAL_PAUSE:
                manualBackupPreference.setTitle(R.string.cloud_backup_stop);
                String text = getString(R.string.cloud_manual_backup_progress,
                        uiProgress);
                setManualBackupSummary(text);
                break;
            case BACKUP_STATE_STOP:
                manualBackupPreference.setTitle(R.string.cloud_backup_stop);
                setManualBackupSummary(getString(R.string.cloud_manual_backup_summary));
                break;
            case BACKUP_STATE_FINISH_SUCCESS:
                manualBackupPreference.setTitle(R.string.cloud_backup_stop);
                // The success text appears only after the animation reaches the real progress.
                // Until then the summary keeps counting up.
                if (uiProgress < manualBackupProgress) {
                    setManualBackupSummary(getString(
                            R.string.cloud_manual_backup_progress, uiProgress));
                } else {
                    setManualBackupSummary(getString(R.string.cloud_manual_backup_success));
                }
                break;
            case BACKUP_STATE_FINISH_FAIL:
                manualBackupPreference.setTitle(R.string.cloud_backup_data);
                // The failure summary is the error text stored in the prefs, drawn in the blue
                // button color.
                String summaryBackupData = PrefUtils.getManualBackupErrorTips(activityContext);
                manualBackupPreference.setSummaryWithColor(
                        summaryBackupData, activityContext.getColor(
                        R.color.button_color_blue));
                break;
            case BACKUP_STATE_STANDBY:
                manualBackupPreference.setTitle(R.string.cloud_backup_data);
                // When connected, the summary is cleared with color -1, the same color
                // setManualBackupSummary uses. When offline, it shows the self-backup hint.
                if (com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(CloudApplication.appContext)) {
                    manualBackupPreference.setSummaryWithColor("", -1);
                } else {
                    setManualBackupSummary(getString(R.string.cloud_self_backup_summary));
                }
                break;
            default:
                break;
        }
    }

    private void updateManualBackupState() {
        // Brings the button in line with the state held by the sync manager, for example after
        // returning to the page. The states that are not listed below leave the screen as it is.
        boolean isNetworkTypeMismatch = syncManager.isNetworkTypeMismatch(activityContext);
        int backupState = this.getManualBackupState();
        LogUtil2.info(TAG, "updateManualBackupState isNetworkTypeMismatch ="
                + isNetworkTypeMismatch + " backupState=" + backupState);
        if (backupState == BACKUP_STATE_STANDBY) {
            LogUtil2.debug(TAG, "enterStandbyState remove progress update");
            messageHandler.removeMessages(MSG_UI_PROGRESS_UPDATE);
            setManualBackupState(BACKUP_STATE_STANDBY);
            updateManualBackupPreference();
        } else if (backupState == BACKUP_STATE_RUNNING) {
            // check allowed
            if (!isNetworkTypeMismatch) {
                manualBackupDataTotalCount = getManualBackupTotalCount();
                manualBackupDataFinishCount = getManualBackupCompletedCount();
                if (manualBackupDataTotalCount == 0) {
                    LogUtil2.debug(TAG, "enterStandbyState remove progress update");
                    messageHandler.removeMessages(MSG_UI_PROGRESS_UPDATE);
                    setManualBackupState(BACKUP_STATE_STANDBY);
                    updateManualBackupPreference();
                    return;
                }
                // Jumps the screen straight to the real progress instead of animating from 0. For
                // example, 30 of 120 done gives 25 for both values.
                manualBackupProgress = manualBackupDataFinishCount * 100
                        / manualBackupDataTotalCount;
                // ui continue progress
                uiProgress = manualBackupProgress;

                LogUtil2.info(TAG, LogHelper.builder("onResumeManualBackupState allCount =")
                        .append(manualBackupDataTotalCount).append(" completedCount")
                        .append(manualBackupDataFinishCount).append(" lastProgress=")
                        .append(manualBackupProgress).toString());
                resumeManualBackup();
            }
        } else if (backupState == BACKUP_STATE_AUTO_PAUSE) {
            // Only a network mismatch restores the saved pause percentage and moves to
            // WAIT_NETWORK.
            if (isNetworkTypeMismatch) {
                int pauseProgress = PrefUtils.getManualBackupAutoPauseProgress(activityContext);
                manualBackupProgress = pauseProgress;
                uiProgress = pauseProgress;
                LogHelper.logWithNumber("updateManualBackupState  AUTO_PAUSE  pauseProgress =",
                        pauseProgress, TAG);
                resumeAfterNetworkChange();
            }
        } else if (backupState == BACKUP_STATE_MANUAL_PAUSE) {
            // A manual pause found on return is turned into a stop.
            enterStopState();
        }
    }

    final boolean isNetworkAllowed() {
        // Applies the current network type to every sync module. The result is true when at least
        // one call returns true, and false when the module list is empty.
        LogUtil2.debug(TAG, "updateNetworkTypeAfterGranted");
        boolean allowed = false;
        String[] backupModules = SyncConfigManager.getSyncModules();
        int type = syncManager.getNetworkType();
        for (String module : backupModules) {
            if (syncManager.setModuleNetworkType(module, 0, type)) {
                allowed = true;
            }
        }
        return allowed;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns false, so clicks are left to default handling.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value is cast to Boolean. Turning the switch on while logged out starts the
        // login flow and returns false, so the switch stays off.
        String key = preference.getKey();
        boolean enable = (Boolean) newValue;
        if (!loggedIn && enable) {
            AccountUtils.startLogin(activityContext, new LoginRunnable(this, key));
            return false;
        }
        com.android.ex.chips.util.CloudUtils.reportEvent("backup_turn_on", "backup", enable ? "1"
                : "0");
        showManualBackupPreference(enable);
        updateManualBackupPreference();
        String eventTag = this.enterFrom;
        String eventId;
        if (enable) {
            eventId = "device_auto_backup_enabled";
        } else {
            eventId = "device_auto_backup_disabled";
        }
        com.android.ex.chips.util.CloudUtils.reportEvent(eventId, eventTag);
        LogHelper.logAppendedText(new StringBuilder().append("updateAutoBackupState()  eventId = ")
                .append(eventId).append(", enable = ").append(enable).append(", eventTag = "),
                eventTag, "StatisticsUtils");
        CloudUtils.reportSwitchChange(CloudApplication.appContext,
                "timing_backup_enabled",
                "BackupSettingsActivityNew_onPreferenceChange", enable);
        // The new switch value is handled by a background task, off the UI thread.
        ThreadUtils.runInBackground(new AutoBackupToggleRunnable(this, enable));
        // When enable is true, loggedIn is also true here because of the early return above.
        // Turning the switch off clears the device rows.
        if (enable && loggedIn) {
            loadRecoveryDevices();
        } else {
            refreshDeviceList(null);
        }
        if (!enable) {
            // These four states count as an active backup. Turning the switch off resets the sync
            // manager's backup state and then stops the backup.
            if (manualBackupState == BACKUP_STATE_RUNNING
                    || manualBackupState == BACKUP_STATE_AUTO_PAUSE
                    || manualBackupState == BACKUP_STATE_MANUAL_PAUSE
                    || manualBackupState == BACKUP_STATE_WAIT_NETWORK) {
                LogUtil2.debug(TAG, "handle turn off backup button");
                syncManager.resetBackupState();
                enterStopState();
            }
        }
        // The sync schedule is refreshed last, after the switch change has been handled.
        DisperseSyncManager.getInstance().refreshSync();
        return true;
    }

    private void showManualBackupPreference(boolean show) {
        LogHelper.logWithFlag("showManualBackupPreference  toggleOn=", show, TAG);
        // The manual backup section is added to or removed from the screen as a whole, following
        // the switch.
        if (show) {
            this.getPreferenceScreen().addPreference(manualBackupCategory);
        } else {
            this.getPreferenceScreen().removePreference(manualBackupCategory);
        }
    }

    final Activity getActivity() {
        // Gives the dialog helper this activity.
        return this;
    }

    private void showCancelDialog(boolean isNewBackup) {
        dialogFlag = isNewBackup;
        // The dialog is built once and reused. Only dialogFlag changes between calls.
        if (confirmDialog == null) {
            BackupSettingsMobileDataDialogListener btnListener = new BackupSettingsMobileDataDialogListener(
                    this);
            confirmDialog = CloudDialogs.createThreeButtonDialog(getActivity(), false, null,
                    BackupSettingsActivityNew.this.getString(R.string.cloud_cancel_backup_data_summary),
                    null, getString(R.string.cloud_backup_btn), btnListener,
                    getString(R.string.cloud_cancel_dialog_btn), null, null,
                    null, null);
        }
        confirmDialog.show();
        // The button color is set after show, because getButton returns null before the dialog is
        // shown.
        confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                activityContext.getColor(R.color.primary_color));
    }

    private void setManualBackupSummary(String summary) {
        // A color of -1 is passed for plain summaries.
        manualBackupPreference.setSummaryWithColor(summary, -1);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from request 3026 with RESULT_OK reloads the device list.
        if (requestCode == 3026 && resultCode == Activity.RESULT_OK) {
            LogUtil2.debug(TAG, "back from backup detail page, refresh current page");
            this.loadRecoveryDevices();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil2.debug(TAG,
                "onNewIntent showErrorDetails="
                        + intent.getBooleanExtra("show_error_details",
                        false));
        // The new intent is stored so that later getIntent calls see its extras.
        this.setIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Schedules the background report task, then clears the handler so no queued step or
        // posted result touches the destroyed screen.
        ThreadUtils.runInBackground(new BackupDurationReportRunnable(this));
        messageHandler.removeCallbacksAndMessages(null);
        // All three dialogs are dismissed and their fields set to null.
        if (backupDialog != null) {
            backupDialog.dismiss();
            backupDialog = null;
        }
        if (secondaryDialog != null) {
            secondaryDialog.dismiss();
            secondaryDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves curRecoveryDevice only when it is non-empty, so after a restore onCreate reads
        // null for it.
        if (!TextUtils.isEmpty(curRecoveryDevice)) {
            outState.putString(KEY_CUR_RECOVERY_DEVICE, curRecoveryDevice);
        }
    }
}
