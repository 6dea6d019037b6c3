/*
 * Shows the detail page of one cloud backup, built from the DeviceEntity in the launching intent
 * or in saved state: a header, a per-module list and a bottom navigation bar handled by
 * BackupDetailNavListener. onRecoveryClick and showBackupConfirmDialog check the network and open
 * confirmation dialogs whose listeners hold this activity. requestRecoveryDeviceInfo and
 * requestDeleteDeviceBackupInfo send the server calls, and both route failures through
 * handleErrorResponse, which posts its UI on activityHandler. The end of a restore arrives through
 * onManualRecoveryAllComplete, which picks a same-device or cross-device message by comparing the
 * backup serial with this device's encrypted IMEI.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.preference.PreferenceGroup;

import com.coloros.cloud.R;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.SyncStateInfoManager;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.dialog.CloudDialogs;
import com.coloros.cloud.fragment.BasePreferenceFragment;
import com.coloros.cloud.preference.CloudBackupDetailPreference;
import com.coloros.cloud.preference.CloudJumpPreference;
import com.coloros.cloud.protocol.CommonResponse;
import com.coloros.cloud.protocol.ProtocolResponse;
import com.coloros.cloud.protocol.ResponseBean;
import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.coloros.cloud.util.AesCipherUtils;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.WeakStaticHandler;
import com.heytap.nearx.uikit.widget.NearBottomNavigationView;
import com.heytap.nearx.uikit.widget.dialog.AlertController;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.heytap.nearx.uikit.widget.preference.NearPreferenceCategory;
import com.nearme.clouddisk.util.ColorUnitConversionUtils;

import text.LogHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BackupDetailActivity extends SyncStatePreferenceActivity {
    private static final String TAG = "BackupDetailActivity";
    private static final String KEY_CUR_RECOVERY_DEVICE = "KEY_CUR_RECOVERY_DEVICE";
    private static final String KEY_CUR_RECOVERY_DEVICE_NAME = "KEY_CUR_RECOVERY_DEVICE_NAME";
    private static final String KEY_BACKUP_DATA = "KEY_BACKUP_DATA";
    /**
     * Read from the "extra_is_latest" intent extra, false when absent, and handed to the header
     * together with the entity in refreshBackupDetail.
     */
    boolean isLatest;
    /**
     * Mobile-data warning dialog for restore; it is built on the first mobile-data click in
     * onRecoveryClick and reused on every later one.
     */
    NearAlertDialog recoveryDialog = null;
    /**
     * Serial of the backed-up device. onManualRecoveryAllComplete passes it to isCurrentDevice to
     * choose between the same-device and cross-device result text.
     */
    String deviceSn;
    String deviceModel;
    /**
     * The backup being shown, which feeds the header, the module rows and both confirmation
     * dialogs; while it is null those methods only log and return.
     */
    GetUserDeviceResponse.DeviceEntity deviceEntity;
    CloudBackupDetailPreference backupHeader;
    NearPreferenceCategory backupInfoCategory;
    /**
     * Main-thread handler used only for error UI queued by handleErrorResponse; onDestroy clears
     * whatever is still pending.
     */
    final Handler activityHandler = new ActivityHandler(this);
    /**
     * Created on first use and reset to false each time the delete dialog opens.
     */
    AtomicBoolean dialogFlag;
    /**
     * Static, so the one-second click window is shared by every instance of this page.
     */
    static long lastClickTime = 0;

    @Override
    protected BasePreferenceFragment createPreferenceFragment() {
        return new BasePreferenceFragment(R.xml.backup_detail_preference, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base setup already sees the alternate-layout choice.
        useAltLayout = true;
        super.onCreate(savedInstanceState);
        if (!AccountUtils.isLogin(this)) {
            LogUtil2.debug(TAG, "BackupSettingsActivity finish, not login");
            finish();
        }
        final Intent intent = getIntent();
        isLatest = intent.getBooleanExtra("extra_is_latest", false);
        // A missing extra gives null, which showDeviceDialog, showBackupConfirmDialog and
        // refreshBackupDetail each check before use.
        deviceEntity = (GetUserDeviceResponse.DeviceEntity) intent.getSerializableExtra("extra_backup_data");
        if (deviceEntity != null) {
            deviceSn = deviceEntity.getDeviceSn();
            deviceModel = deviceEntity.getDeviceModel();
        }

        CloudUtils.setNavigateTitle(this, intent);
        // After recreation the saved values replace those read from the intent; a key that was not
        // saved (empty serial or model, null entity) comes back as null.
        if (savedInstanceState != null) {
            deviceSn = savedInstanceState.getString(KEY_CUR_RECOVERY_DEVICE);
            deviceModel = savedInstanceState.getString(KEY_CUR_RECOVERY_DEVICE_NAME);
            deviceEntity = (GetUserDeviceResponse.DeviceEntity) savedInstanceState.getSerializable(KEY_BACKUP_DATA);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops error runnables still queued by handleErrorResponse so none of them runs against a
        // destroyed page.
        activityHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void finish() {
        // Every exit reports RESULT_OK to the caller, including the early finish for a logged-out
        // user.
        setResult(RESULT_OK);
        super.finish();
    }

    protected boolean isRestoring() {
        // A manual-backup state of 1 counts as restoring; onRecoveryClick then shows the "running"
        // toast instead of starting a new restore.
        return getManualBackupState() == 1;
    }

    @Override
    public void onNetworkChanged(int networkType) {
        LogHelper.logWarning("onNetworkChanged  networkType= ", networkType, TAG);
        // Only a networkType of 0 acts here, closing the manual dialog through
        // dismissManualDialog; other types are just logged.
        if (networkType == 0) {
            dismissManualDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty or null values are left out, so onCreate reads those keys back as null.
        if (!TextUtils.isEmpty(deviceSn)) {
            outState.putString(KEY_CUR_RECOVERY_DEVICE, deviceSn);
        }
        if (!TextUtils.isEmpty(deviceModel)) {
            outState.putString(KEY_CUR_RECOVERY_DEVICE_NAME, deviceModel);
        }
        if (deviceEntity != null) {
            outState.putSerializable(KEY_BACKUP_DATA, deviceEntity);
        }
    }

    @Override
    public void initContent() {
        registerRecoveryCallback();
        backupHeader = findPreferenceByKey("key_backup_header");
        backupInfoCategory = findPreferenceByKey("key_backup_info_list_category");
        // The bottom navigation bar is built in code and added to the floating content layout at
        // full width and wrapped height.
        FrameLayout floatLayout = (FrameLayout) findViewById(R.id.content_float_layout);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        NearBottomNavigationView bottomNav = new NearBottomNavigationView(this);
        bottomNav.inflateMenu(R.menu.nav_menu_restore_backup);
        bottomNav.setOnNavigationItemSelectedListener(new BackupDetailNavListener(this));
        floatLayout.addView(bottomNav, params);
        // runOnUiThread runs the check at once when initContent is already on the UI thread, and
        // queues it otherwise.
        runOnUiThread(new BackupDetailCheckRunnable(this));
    }

    /**
     * Holds the activity weakly through WeakStaticHandler; this page only posts runnables to it
     * and handles no message codes itself.
     */
    private class ActivityHandler extends WeakStaticHandler {
        public ActivityHandler(BackupDetailActivity outer) {
            super(outer);
        }

        @Override
        protected void onMessage(Message msg, Object outer) {
            super.onMessage(msg, (BackupDetailActivity) outer);
            final int what = msg.what;
        }
    }

    // Allows at most one click per second
    static boolean isClickIntervalPassed() {
        // lastClickTime moves on every call, passed or not, so each tap restarts the window: taps
        // at 0, 500 and 1200 ms return true (the field starts at 0), then false (500 ms gap), then
        // false (700 ms gap).
        long currentTimeMillis = System.currentTimeMillis();
        boolean passed = currentTimeMillis - lastClickTime >= 1000L;
        lastClickTime = currentTimeMillis;
        return passed;
    }

    /**
     * True only when this device has a non-empty encrypted IMEI equal to deviceSn, so a match
     * needs deviceSn in that same encrypted form; a null or empty IMEI always gives false.
     */
    private boolean isCurrentDevice(String deviceSn) {
        String currentDeviceSign = CloudDeviceInfo.getEncryptedImei(activityContext);
        if (!TextUtils.isEmpty(currentDeviceSign)) {
            return currentDeviceSign.equals(deviceSn);
        } else {
            return false;
        }
    }

    /**
     * Restore confirmation. recoveryStopped, an inherited flag, is created on first use and set to
     * false before every dialog, so each dialog starts with it cleared whatever an earlier run
     * left.
     */
    final void showDeviceDialog() {
        if (deviceEntity == null) {
            LogUtil2.debug(TAG, "page device backup data is null!");
            return;
        }
        if (recoveryStopped == null) {
            recoveryStopped = new AtomicBoolean(false);
        }
        recoveryStopped.set(false);

        GetUserDeviceResponse.DeviceEntity backupData = deviceEntity;
        if (backupData != null) {
            // The title is cloud_recover_all_message with the backup's device model filled in.
            String message = String.format(
                    activityContext.getString(R.string.cloud_recover_all_message),
                    backupData.getDeviceModel());

            // RecoveryConfirmListener receives the entity and handles the start button; cancel
            // goes to a no-op listener, and mForceDismiss is set directly on the builder params.
            RecoveryConfirmListener okListener = new RecoveryConfirmListener(this, backupData);
            BackupDetailNoOpListener cancelListener = new BackupDetailNoOpListener(this);
            NearAlertDialog.Builder builder = new NearAlertDialog.Builder(activityContext);
            builder.P.mTitle = message;
            builder.setNegativeButton(R.string.cloud_recover_cancel, cancelListener);
            builder.setPositiveButton(R.string.cloud_recover_start_recover, okListener);
            builder.P.mForceDismiss = true;
            builder.create().show();
        }
    }

    /**
     * Asks the server to delete the backup of deviceSn; true once the server confirms it.
     * Runs on a background thread (DeleteRestoreDataTask).
     */
    static boolean checkDeleteRestoreAllowed(BackupDetailActivity activity, String deviceSn) {
        return activity.requestDeleteDeviceBackupInfo(deviceSn);
    }

    /**
     * After a delete: whether the deleted backup was this device's own, so the local sync times
     * must be reset.
     */
    static boolean checkDeleteRestoreDone(BackupDetailActivity activity, String deviceSn) {
        return activity.isCurrentDevice(deviceSn);
    }

    /**
     * Succeeds only when the status is 200, the encrypted body decodes to a CommonResponse and
     * that response reports success. For example, a 200 carrying a server error code logs errCode
     * and errMsg and returns false, and a 403 returns false and posts the forbidden runnable.
     */
    private boolean requestDeleteDeviceBackupInfo(String deviceSn) {
        boolean isSuccessful = true;
        okhttp3.Response response = com.android.ex.chips.util.CloudUtils.requestDeleteDeviceBackupInfo(activityContext, deviceSn, true);
        if (response != null && response.code() == 200) {
            CommonResponse contentResult = CommonResponse.fromEncryptJson(response,
                    new CommonResponseTypeToken(this).getType());
            if (contentResult != null) {
                if (!contentResult.isSuccessful()) {
                    LogUtil2.warn(TAG, LogHelper.newMessage("requestDeleteDeviceBackupInfo() errorCode = ")
                            .append(contentResult.getErrCode())
                            .append(", errorMsg = ").append(contentResult.getErrMsg()).toString());
                    isSuccessful = false;
                }
            } else {
                isSuccessful = false;
            }
        } else {
            isSuccessful = false;
        }
        // Failures reach handleErrorResponse before the response is closed, because its 222 branch
        // still reads the body.
        if (!isSuccessful) {
            handleErrorResponse(response);
        }
        com.android.ex.chips.util.CloudUtils.closeQuietly(response);
        return isSuccessful;
    }

    /**
     * Delete confirmation. Without a connected network only the no-network toast appears;
     * otherwise dialogFlag is reset and a dialog titled with the device model opens, its delete
     * button going to BackupDetailClickListener with the entity.
     */
    void showBackupConfirmDialog() {
        if (!com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(activityContext)) {
            com.android.ex.chips.util.CloudUtils.showNoNetworkToast(activityContext);
        } else {
            if (dialogFlag == null) {
                dialogFlag = new AtomicBoolean(false);
            }
            dialogFlag.set(false);
            GetUserDeviceResponse.DeviceEntity backupData = deviceEntity;
            if (backupData == null) {
                LogUtil2.debug(TAG, "page device backup data is null!");
            } else {
                String message = String.format(activityContext.getString(R.string.oppo_cloud_device_backup_info_delete_title), backupData.getDeviceModel());
                BackupDetailClickListener okListener = new BackupDetailClickListener(this, backupData);
                NearAlertDialog.Builder builder = new NearAlertDialog.Builder(activityContext);
                AlertController.AlertParams alertParams = builder.P;
                alertParams.mTitle = message;
                alertParams.mForceDismiss = true;
                builder.setNegativeButton(R.string.cloud_recover_cancel, new BackupDetailNoOpListener(this));
                builder.setPositiveButton(R.string.oppo_cloud_device_backup_info_delete, okListener);
                NearAlertDialog dialog = builder.create();
                dialog.show();
                // The button is recolored after show(), once the dialog has created it, and uses
                // the warning color.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activityContext.getColor(R.color.color_alert_dialog_button_warning_color));
            }
        }
    }

    /**
     * Updates the header and rebuilds the module list from deviceEntity; removeAll runs first so
     * repeated calls replace the rows instead of appending duplicates.
     */
    void refreshBackupDetail() {
        GetUserDeviceResponse.DeviceEntity backupData = deviceEntity;
        if (backupData == null) {
            LogUtil2.debug(TAG, "page device backup data is null!");
        } else {
            CloudBackupDetailPreference header = backupHeader;
            if (header != null) {
                header.setDeviceInfo(backupData, isLatest);
            }
            PreferenceGroup category = backupInfoCategory;
            if (category != null) {
                category.removeAll();
                List<GetUserDeviceResponse.BackupDetailEntity> backupList = deviceEntity.getBackupList();
                if (backupList != null && !backupList.isEmpty()) {
                    // One converter serves every row, turning byte counts into display strings.
                    ColorUnitConversionUtils utils = new ColorUnitConversionUtils(this);
                    for (int i = 0; i < backupList.size(); i++) {
                        GetUserDeviceResponse.BackupDetailEntity entity = backupList.get(i);
                        // Null entries are skipped. Summary and size appear only when above zero,
                        // and the title stays unset when syncManager is null.
                        if (entity != null) {
                            CloudJumpPreference preference = new CloudJumpPreference(this);
                            SyncStateInfoManager manager = syncManager;
                            if (manager != null) {
                                // The title is the display name syncManager gives for the entry's
                                // title key.
                                preference.setTitle(manager.getModuleName(entity.title));
                            }
                            if (entity.summary > 0) {
                                // For example, a summary of 12 fills 12 into the cloud_item_format
                                // string.
                                preference.setSummary(String.format(getString(R.string.cloud_item_format),
                                        Integer.valueOf(entity.summary)));
                            }
                            long dataSize = entity.dataSize;
                            if (dataSize > 0L) {
                                preference.setStatusText(utils.getUnitValue(dataSize));
                            }
                            // Rows are display-only: the status view is hidden and the row cannot
                            // be selected.
                            preference.setStatusVisibility(View.GONE);
                            preference.setSelectable(false);
                            backupInfoCategory.addPreference(preference);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks run in this order: no network shows a toast, and a running restore shows the
     * "running" toast. On WLAN the confirmation opens and a restore event tagged connection_wifi
     * is reported; on mobile data a warning dialog opens first. A network that is neither WLAN nor
     * mobile data does nothing.
     */
    void onRecoveryClick() {
        if (!com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(activityContext)) {
            com.android.ex.chips.util.CloudUtils.showNoNetworkToast(activityContext);
        } else if (!isRestoring()) {
            if (com.android.ex.chips.util.CloudUtils.isWlanNetwork(activityContext)) {
                showDeviceDialog();
                Map<String, String> map = new HashMap<>();
                map.put("connection_type", "connection_wifi");
                com.android.ex.chips.util.CloudUtils.reportCommonEvent("restore_data_numbers", map);
            } else if (com.android.ex.chips.util.CloudUtils.isMobileDataNetwork(activityContext)) {
                // The dialog is built with this listener on its continue button only the first
                // time, then shown again on later clicks.
                RestoreDataClickListener listener = new RestoreDataClickListener(this);
                if (recoveryDialog == null) {
                    recoveryDialog = CloudDialogs.createThreeButtonDialog(this, false, null, getString(R.string.manual_recovery_use_mobile_data_dialog_title), null,
                            getString(R.string.manual_recovery_continue), listener, getString(R.string.find_phone_cancel_btn), null, null, null, null);
                }
                recoveryDialog.show();
                recoveryDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activityContext.getColor(R.color.color_alert_dialog_button_warning_color));
            }
        } else {
            Toast.makeText(this, R.string.backup_setting_manual_backup_is_running, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the recovery request for deviceSn with message, which is also tested as a module name
     * to pick the reply format, and returns true only when the server confirms.
     */
    boolean requestRecoveryDeviceInfo(final String deviceSn, final String message) {
        LogHelper.logInfo("requestRecoveryDeviceInfo. deviceSn = ", deviceSn, TAG);
        boolean isSuccessful = true;
        okhttp3.Response response = com.android.ex.chips.util.CloudUtils.requestRecoveryDeviceInfo(
                activityContext, deviceSn, message, true);
        // If the page was destroyed while the request ran, the response is closed and false is
        // returned without any error UI.
        if (isDestroyed()) {
            com.android.ex.chips.util.CloudUtils.closeQuietly(response);
            return false;
        }
        if (response != null) {
            final int code = response.code();
            LogHelper.logInfoValue("requestRecoveryDeviceInfo() response code = ", code, TAG);
            if (code != 200) {
                isSuccessful = false;
            } else {
                // Syncable modules reply in the protocol format, parsed into a ResponseBean; all
                // others reply with the encrypted CommonResponse, the same format the delete
                // request uses.
                if (RuntimeEnvironment.isSyncableModule(message)) {
                    okhttp3.ResponseBody body = response.body();
                    // A missing body returns false at once.
                    if (body == null) {
                        return false;
                    }
                    try {
                        ResponseBean responseResult = (ResponseBean) ProtocolResponse.parse(body.string());
                        isSuccessful = responseResult != null && responseResult.isSuccess();
                    } catch (IOException e) {
                        LogUtil2.error(TAG, LogHelper.newMessage("requestRecoveryDeviceInfo error = ").append(e.toString()).toString());
                        isSuccessful = false;
                    }
                } else {
                    Type type = new CommonResponseTypeToken(this).getType();
                    CommonResponse contentResult = CommonResponse.fromEncryptJson(response, type);
                    if (contentResult != null) {
                        if (!contentResult.isSuccessful()) {
                            isSuccessful = false;
                            LogUtil2.debug(TAG, LogHelper.newMessage("requestRecoveryDeviceInfo() contentResult = ")
                                    .append(contentResult.toString()).toString());
                        }
                    } else {
                        isSuccessful = false;
                    }
                }
            }
        } else {
            isSuccessful = false;
        }
        // Same error path as the delete request; closeQuietly comes last so the 222 branch can
        // still read the body.
        if (!isSuccessful) {
            handleErrorResponse(response);
        }
        com.android.ex.chips.util.CloudUtils.closeQuietly(response);
        return isSuccessful;
    }

    /**
     * Error UI goes through activityHandler, so it runs on the main thread and onDestroy can cancel it.
     * Nothing is posted once the page is destroyed.
     */
    private void handleErrorResponse(okhttp3.Response response) {
        if (isDestroyed()) {
            return;
        }
        // A null response posts BackupDetailToastRunnable; a non-null one is sorted by status
        // code.
        if (response == null) {
            activityHandler.post(new BackupDetailToastRunnable(this));
        } else {
            final int code = response.code();
            switch (code) {
                case HttpURLConnection.HTTP_FORBIDDEN:
                    // A 403 gets its own runnable, which also receives the code.
                    activityHandler.post(new ForbiddenErrorRunnable(this, code));
                    break;
                case 222:
                    // The response body carries a new public key
                    try {
                        // Only this branch reads the body, and it posts no UI; a read failure is
                        // only logged.
                        AesCipherUtils.decryptAndStore(activityContext, response.body().bytes());
                    } catch (IOException e) {
                        LogHelper.logException(e, LogHelper.newMessage("updatePublicKey failed. error = "), TAG);
                    }
                    break;
                default:
                    activityHandler.post(new BackupDetailErrorRunnable(this));
                    break;
            }
            // The code is logged for every non-null response, after its branch has run.
            LogHelper.logInfoValue("dealErrorResponse() code = ", code, TAG);
        }
    }

    @Override
    protected void onManualRecoveryAllComplete(String module, boolean result) {
        LogUtil2.info(TAG, "onManualRecoveryAllComplete module=" + module + " , isSuccess=" + result);
        // Acts only while the page is alive. Both texts are formatted with deviceModel, and
        // isCurrentDevice picks the same-device or the cross-device wording.
        if (isNotDestroyed()) {
            if (result) {
                final String title = String.format(isCurrentDevice(deviceSn)
                                ? getString(R.string.Cloud_restore_data_success)
                                : getString(R.string.Cloud_cross_device_hint_restore_data_success),
                        deviceModel);
                // The pending app tip is read and then cleared, so it appears with a single
                // success dialog only.
                final String notDownloadAppTips = PrefUtils.getRecoveryAppLayoutNotDownloadAppTips(this);
                PrefUtils.setRecoveryAppLayoutNotDownloadAppTips(this, "");
                showRecoveryResultDialog(title, notDownloadAppTips);
                com.android.ex.chips.util.CloudUtils.reportEvent("success_restore_data_numbers");
            } else {
                final String title = String.format(isCurrentDevice(deviceSn)
                                ? getString(R.string.Cloud_restore_data_fail)
                                : getString(R.string.Cloud_cross_device_hint_restore_data_faile),
                        deviceModel);
                showRecoveryResultTitle(title);
                com.android.ex.chips.util.CloudUtils.reportEvent("failed_restore_data_numbers");
            }
        }
    }
}
