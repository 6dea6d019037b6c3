/*
 * Forms an abstract preference activity base that links subclasses to SyncStateInfoManager for
 * manual backup and recovery. onCreate registers a binder listener whose callbacks log and post
 * onto handler, where they reach overridable hooks; onDestroy unregisters it and closes the
 * dialogs. Manual commands forward to syncManager with the fixed value 131072 and do nothing while
 * it is null. While resumed, handler runs onPeriodicTick every 60 seconds through message 302. A
 * recovery ends in showRecoveryResultDialog, which drops the spinner, clears manualRunning and
 * removes the "type_manual_recovrey" protection before any result dialog appears.
 */
package com.coloros.cloud.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.ISyncStateInfoListener;
import com.coloros.cloud.R;
import com.coloros.cloud.SyncStateInfoManager;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.status.DeviceStatusDispatcher;
import com.coloros.cloud.status.DeviceStatusListener;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.SelfProtectUtils;
import com.coloros.cloud.util.WeakStaticHandler;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.nearme.clouddisk.widget.common.ColorRotatingSpinnerDialog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SyncStatePreferenceActivity extends BaseSupportPreferenceActivity implements DeviceStatusListener{

    private static final String TAG = "SyncStatePreferenceFragment";

    /**
     * Spinner built lazily by showRetryDialog. setManualDialogTitle, dismissManualDialog and
     * showRecoveryResultDialog check it for null before use, and onDestroy cancels it.
     */
    protected ColorRotatingSpinnerDialog manualDialog;
    /**
     * Set true while a manual recovery runs. showRecoveryResultDialog clears it on every call.
     */
    protected AtomicBoolean manualRunning = new AtomicBoolean(false);
    /**
     * Assigned in onCreate. The manual command and count methods null-check it, but onDestroy and
     * registerRecoveryCallback call it directly and so need onCreate to have run.
     */
    protected SyncStateInfoManager syncManager;
    /**
     * Built on the first showRecoveryResultDialog call that gets past its early returns, then
     * reused, so only its title changes on later calls.
     */
    private NearAlertDialog recoveryResultDialog;
    /**
     * One binder stub for the activity's lifetime; onDestroy passes this same instance to
     * unregisterListener.
     */
    private ISyncStateInfoListener syncStateListener = new SyncStateInfoListener();
    /**
     * Never assigned in this class, so it stays null unless a subclass sets it.
     * showRecoveryResultDialog checks for null before reading it.
     */
    protected AtomicBoolean recoveryStopped;
    /**
     * Null until registerRecoveryCallback runs; onDestroy unregisters it only when set.
     */
    private SyncStateInfoManager.ManualSyncCallback recoveryCallback;

    /**
     * Acts only on message 302, after super.handleMessage has run for every message.
     */
    class PeriodicSyncHandler extends WeakStaticHandler<SyncStatePreferenceActivity> {

        public PeriodicSyncHandler(SyncStatePreferenceActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 302) {
                onPeriodicTick();
                // Removing pending 302 messages before sending again keeps at most one tick
                // queued, so the next onPeriodicTick runs 60000 ms after this one.
                handler.removeMessages(302);
                handler.sendEmptyMessageDelayed(302, 60000L);
            }
        }
    }

    /**
     * Created with the activity, so it exists before onCreate posts SyncIdleTask and before any
     * listener callback posts here.
     */
    PeriodicSyncHandler handler = new PeriodicSyncHandler(this);
    /**
     * Each callback logs and posts a lambda to handler, so the hooks run on handler's thread
     * rather than on the calling thread; onProcess alone does nothing.
     */
    class SyncStateInfoListener extends ISyncStateInfoListener.Stub{
        final SyncStatePreferenceActivity activity = SyncStatePreferenceActivity.this;

        @Override
        public void onProcess(int type, Bundle data) throws RemoteException {

        }

        @Override
        public void onManualBackupStop(SyncResult result, int reason) throws RemoteException {
            LogUtil2.info(TAG, "onManualRecoveryStop");
            // The SyncResult and reason are dropped; any stop report ends in
            // onManualRecoveryStopped, which shows the cancel-recovery result dialog.
            handler.post(() -> onManualRecoveryStopped());
        }
        @Override
        public void onManualBackupModuleStart(String module) throws RemoteException {
            LogUtil2.info(TAG, "onManualBackupModuleStart module=" + module);
            // A module start retitles the manual spinner to the recovering text through
            // onManualRecoveryStart.
            handler.post(() -> onManualRecoveryStart(module));
        }

        @Override
        public void onManualBackupModuleEnd(String module, int reason,
                                            int result, boolean mergeSyncTask) throws RemoteException {
            LogUtil2.info(TAG, "onManualBackupModuleEnd module=" + module + " totalDataCount="
                    + reason + " completedDataCount=" + result + " isSuccess=" + mergeSyncTask);
            // The four values pass in order into the module, syncType, count and result parameters
            // of onModuleResult.
            handler.post(() -> onModuleResult(module, reason, result, mergeSyncTask));
        }

        @Override
        public void onManualBackupAutoRun(int reason) throws RemoteException {
            LogUtil2.info(TAG, "onManualBackupAutoRun progress=" + reason);
            handler.post(() -> onBackupAutoRun(reason));
        }

        @Override
        public void onManualBackupAutoPause(int reason) throws RemoteException {
            LogUtil2.info(TAG, "onManualBackupAutoPause progress=" + reason);
            handler.post(() -> onBackupAutoPause(reason));
        }

        @Override
        public void onManualBackupAllCompleted(int totalDataCount, int completedDataCount) throws RemoteException {
            LogUtil2.info(TAG, "onManualBackupAllCompleted totalDataCount=" + totalDataCount + " completedDataCount=" + completedDataCount);
            // The two counts reach onManualBackupProgress as total and completed.
            handler.post(() -> onManualBackupProgress(totalDataCount, completedDataCount));
        }

        @Override
        public void onAutoSyncModuleStart(String module, int reason) throws RemoteException {
            LogUtil2.debug(TAG, "onAutoSyncModuleStart module=" + module + " syncType=" + reason);
            // The syncType argument is logged but not passed on.
            handler.post(() -> onModuleStart(module));
        }

        @Override
        public void onAutoSyncModuleEnd(String module, int reason, boolean mergeSyncTask) throws RemoteException {
            LogUtil2.info(TAG, "onAutoSyncModuleEnd module=" + module + " syncType=" + reason + " isSuccess=" + mergeSyncTask);
            handler.post(() -> onModuleEndNotice(module, reason, mergeSyncTask));
        }
    }
    /**
     * Runs on handler every 60 seconds while the activity is resumed. It is empty here, as are the
     * hooks below, for subclasses to override.
     */
    protected void onPeriodicTick() {

    }
    protected void onModuleEndNotice(String module, int syncType, boolean isSuccess) {

    }

    protected void onModuleStart(String module) {

    }
    protected void onManualBackupProgress(int total, int completed) {

    }

    protected void onBackupAutoRun(int reason) {

    }

    protected void onBackupAutoPause(int reason) {

    }
    protected void onModuleProgress(String module, int progress) {

    }

    /**
     * Has a visible effect only after showRetryDialog has created manualDialog.
     */
    protected void onManualRecoveryStart(String module) {
        LogUtil2.debug(TAG, "onManualRecoveryStart.");
        setManualDialogTitle(1);
    }

    /**
     * Going through showRecoveryResultDialog also dismisses the manual dialog and clears
     * manualRunning.
     */
    protected void onManualRecoveryStopped() {
        LogUtil2.debug(TAG, "onManualRecoveryStop.");
        showRecoveryResultTitle(getString(R.string.str_cancel_recover_dialog_title));
    }

    protected void onManualRecoveryComplete(String module, boolean isSuccess) {
        LogUtil2.debug(TAG, "onManualRecoveryComplete module=" + module + ", isSuccess=" + isSuccess);
    }

    protected void onModuleResult(String module, int syncType, int count, boolean result) {

    }

    /**
     * The result flag picks the title; for example, false shows str_recover_dialog_failed_title.
     */
    protected void onManualRecoveryAllComplete(String module, boolean result) {

        LogUtil2.debug(TAG, "onManualRecoveryAllComplete module=" + module + " , isSuccess=" + result);

        showRecoveryResultTitle(result ?
                getString(R.string.str_recover_dialog_complete_title) :
                getString(R.string.str_recover_dialog_failed_title));
    }

    /**
     * Passes an empty message, which TextUtils.isEmpty rejects, so a result dialog first built
     * from here gets no message.
     */
    protected void showRecoveryResultTitle(String title) {
        showRecoveryResultDialog(title, "");
    }
    /**
     * Each manual backup and recovery command passes the fixed value 131072 to syncManager and
     * silently does nothing when syncManager is null.
     */
    protected void startManualBackup(int syncType, String[] modules) {

        LogUtil2.info(TAG, "startManualBackup modules" +  Arrays.toString(modules));


        if (syncManager != null) {
            syncManager.startBackup(syncType, 131072, modules);
        }
    }

    protected void pauseManualBackup() {
        LogUtil2.info(TAG, "pauseManualBackup ");
        if (syncManager != null) {
            syncManager.pauseBackup(131072);
        }
    }


    protected void continueManualBackup() {
        LogUtil2.info(TAG, "continueManualBackup ");
        if (syncManager != null) {
            syncManager.continueBackup(131072);
        }
    }

    protected void stopManualBackup() {
        LogUtil2.info(TAG, "stopManualBackup ");
        if (syncManager != null) {
            syncManager.stopBackup(131072);
        }
    }

    protected void startManualRecovery(int syncType, String[] modules) {
        LogUtil2.info(TAG, "startManualRecovery modules" + Arrays.toString(modules));
        if (syncManager != null) {
            syncManager.startRecovery(syncType, 131072, modules);
        }
    }

    protected void stopManualRecovery() {
        LogUtil2.info(TAG, "stopManualRecovery ");
        if (syncManager != null) {
            syncManager.stopRecovery(131072);
        }
    }

    /**
     * The count and state getters return 0 when syncManager is null, so a 0 alone does not show
     * whether a manager exists; isManagerReady tells the two apart.
     */
    protected int getManualBackupTotalCount() {
        LogUtil2.info(TAG, "getManualBackupAllDataCount ");
        if (syncManager != null) {
            return syncManager.getTotalDataCount();
        }
        return 0;
    }

    protected int getManualBackupState() {
        LogUtil2.info(TAG, "getManualBackupState ");
        if (syncManager != null) {
            return syncManager.getManualState();
        }
        return 0;
    }

    protected int getManualBackupCompletedCount() {
        LogUtil2.info(TAG, "getManualBackupCompletedDataCount ");
        if (syncManager != null) {
            return syncManager.getCompletedDataCount();
        }
        return 0;
    }

    protected boolean isManagerReady(){
        return syncManager != null;
    }

    /**
     * Uses the application context for the toast and only logs a warning once the activity is
     * destroyed; showToastMessage does the same with raw text.
     */
    protected void showToast(int resId) {

        if (isNotDestroyed()) {
            Toast.makeText(CloudApplication.appContext, getString(resId), Toast.LENGTH_LONG).show();
        } else {
            LogUtil2.warning(TAG, "BackupSettingsFragment not attached to Activity");
        }

    }


    protected void showToastMessage(String message) {

        if (isNotDestroyed()) {
            Toast.makeText(CloudApplication.appContext, message, Toast.LENGTH_LONG).show();
        } else {
            LogUtil2.warning(TAG, "BackupSettingsFragment not attached to Activity");
        }

    }

    protected boolean isNotDestroyed() {


        return isDestroyed() ? false:true;
    }
    /**
     * Builds the spinner once as non-cancelable with a Cancel button. It retitles the spinner to
     * the download text and shows it on every call.
     */
    protected void showRetryDialog(View.OnClickListener clickListener) {
        // A finishing activity gets no dialog, and manualDialog stays unbuilt if this is the first
        // call.
        if(isFinishing()) return;
        if (manualDialog == null) {

            manualDialog = new ColorRotatingSpinnerDialog(activityContext);

            manualDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.str_cancel),
                    new EmptySyncDialogListener(this));
            manualDialog.setCancelable(false);
        }

        setManualDialogTitle(0);

        manualDialog.show();
        // The button is looked up after show(). setOnClickListener replaces the Button's existing
        // OnClickListener, and re-enabling undoes a listener that disabled it, as
        // ContactRecoveryStopListener does.
        Button button = manualDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button != null) {
            button.setOnClickListener(clickListener);
            button.setEnabled(true);
        }
    }
    /**
     * A value of 0 gives the download title, 1 the recovering title and 2 the stopping title; any
     * other value, or a null manualDialog, leaves the title unchanged.
     */
    protected void setManualDialogTitle(int from) {
        switch (from) {
            case 0:
                if (manualDialog != null) {
                    manualDialog.setTitle(this.getString(R.string.str_download_dialog_title));
                }
                break;
            case 1:
                if (manualDialog != null) {
                    manualDialog.setTitle(this.getString(R.string.str_recover_dialog_title));
                }
                break;

            case 2:
                if (manualDialog != null) {
                    manualDialog.setTitle(this.getString(R.string.str_dialog_stop_recovering));
                }
                break;
        }
    }

    protected void showRecoveryResultDialog(String title, String message) {
        // These three cleanup steps run before either early return, so a stopped or finishing
        // activity still loses the spinner, clears manualRunning and drops the self-protection.
        if (manualDialog != null) {
            manualDialog.dismiss();
        }
        manualRunning.set(false);
        SelfProtectUtils.getInstance(activityContext).removeProtect("type_manual_recovrey");
        // A set stop flag suppresses only the result dialog, because the cleanup above has already
        // run.
        if (recoveryStopped != null && recoveryStopped.get()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        // Title, message and forced dismiss go straight into builder.P only on first creation, and
        // later calls change just the title. For example, a first call with "" and a later call
        // with text gives a dialog that never shows a message.
        if (recoveryResultDialog == null) {
            NearAlertDialog.Builder builder = new NearAlertDialog.Builder(activityContext);
            builder.P.mTitle = title;

            builder.setPositiveButton(R.string.finish,
                    new EmptySyncStateDialogListener(this));
            builder.P.mForceDismiss = true;
            if (!TextUtils.isEmpty(message)) {
                builder.P.mMessage = message;
            }

            recoveryResultDialog = builder.create();
        }
        LogUtil2.info(TAG, "showRecoveryResultDialog() title = " + title);
        recoveryResultDialog.setTitle(title);
        recoveryResultDialog.show();
    }

    /**
     * A cancel listener is attached on every call, including the first creation.
     */
    @Override
    public void showLoadingDialog(boolean isCancel, int resId) {
        if (isFinishing()) return;
        if (syncLoadingDialog == null) {
            syncLoadingDialog = new ColorRotatingSpinnerDialog(activityContext);
            syncLoadingDialog.setCancelable(isCancel);
            syncLoadingDialog.setOnCancelListener(new SyncCancelListener(this, isCancel));
        } else {
            syncLoadingDialog.setCancelable(isCancel);
            syncLoadingDialog.setOnCancelListener(new SyncCancelListener(this, isCancel));
        }
        // A resId of 0 or below falls back to str_germany_site_refresh.
        if (resId > 0) {
            syncLoadingDialog.setTitle(getString(resId));
        } else {
            syncLoadingDialog.setTitle(getString(R.string.str_germany_site_refresh));
        }

        // show() runs only when the dialog is not already showing, and an exception from it is
        // logged rather than thrown.
        if (!syncLoadingDialog.isShowing()) {
            try {
                syncLoadingDialog.show();
            } catch (Exception e) {
                LogUtil2.error(TAG, "showLoadingDialog failed. error = " + e);
            }
        }
    }
    @Override
    public void hideLoadingDialog() {

        // Dismissal is skipped while finishing, and any exception from dismiss is logged.
        if (isLoadingDialogShowing() && !isFinishing()) {
            try {
                syncLoadingDialog.dismiss();
            } catch (Exception e) {
                LogUtil2.error(TAG, "hideLoadingDialog failed. error = " + e);
            }
        }
    }

    @Override
    public boolean isLoadingDialogShowing() {
        return syncLoadingDialog != null && syncLoadingDialog.isShowing();

    }
    /**
     * The disconnect toast appears only when manualDialog was built, whether or not it was
     * showing.
     */
    public void dismissManualDialog() {
        if (manualDialog != null) {
            manualDialog.dismiss();
            showToastMessage(getString(R.string.network_disconnect));
        }
    }

    /**
     * Created on the first showLoadingDialog call and reused; onDestroy dismisses it if it is
     * showing.
     */
    private ColorRotatingSpinnerDialog syncLoadingDialog;

    /**
     * syncManager is obtained and the listener registered before SyncIdleTask is posted, so the
     * task runs with the manager in place; the DeviceStatusDispatcher registration pairs with
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        syncManager = SyncStateInfoManager.getInstance(AppComponentImpl.getInstance());
        syncManager.registerListener(syncStateListener);
        handler.post(new SyncIdleTask(this));
        DeviceStatusDispatcher.getInstance(activityContext).registerListener(this);
    }

    @Override
    public void onDestroy() {
        // Teardown follows super.onDestroy(). The registrations made in onCreate and
        // registerRecoveryCallback are undone, and any built dialogs are cancelled or dismissed.
        super.onDestroy();
        syncManager.unregisterListener(syncStateListener);
        if (recoveryCallback != null) {
            syncManager.unregisterCallback(recoveryCallback);
        }
        if (manualDialog != null) {
            manualDialog.cancel();
        }
        if (recoveryResultDialog != null) {
            recoveryResultDialog.cancel();
        }
        if (isLoadingDialogShowing()) {
            syncLoadingDialog.dismiss();
        }
        DeviceStatusDispatcher.getInstance(activityContext).unregisterListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every queued message and runnable, including the 302 tick and listener events
        // posted but not yet run; events that arrive later still post and run.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps a single pending tick even when onResume repeats, and the first
        // tick comes 60 seconds after resuming.
        handler.removeMessages(302);
        handler.sendEmptyMessageDelayed(302, 60000);
    }

    public ColorRotatingSpinnerDialog getLoadingDialog(){
        return syncLoadingDialog;
    }

    /**
     * Each call replaces recoveryCallback, so only the latest one is unregistered in onDestroy;
     * syncManager must already be set by onCreate.
     */
    protected void registerRecoveryCallback() {
        recoveryCallback = new SyncStateCallbackHandler(this);
        syncManager.registerCallback(recoveryCallback);
    }

    protected void onSyncIdle() {

    }

    protected void onSyncFailed() throws RemoteException {

    }

    /**
     * Device-status callbacks do nothing here unless a subclass overrides them.
     */
    @Override
    public void onChargingStateChanged(boolean isCharging, int state) {

    }

    @Override
    public void onNetworkChanged(int type) {

    }
}
