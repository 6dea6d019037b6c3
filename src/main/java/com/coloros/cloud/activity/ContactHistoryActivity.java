/*
 * Lists the contact backup points of the logged-in account and restores a chosen one, showing
 * progress and result dialogs. onCreate sets up the list, registers a sync-state listener and a
 * recovery callback with SyncStateInfoManager, and loads the timeline on a background thread;
 * handleMessage turns message 8193 (an okhttp Response) into adapter rows or an error state. A tap
 * on a point checks the network, then shows a confirm dialog wired to
 * ContactRecoveryConfirmListener. Binder callbacks and timeout messages are moved onto
 * messageHandler, and onDestroy unregisters what onCreate registered.
 */
package com.coloros.cloud.activity;

import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.ISyncStateInfoListener;
import com.coloros.cloud.R;
import com.coloros.cloud.SyncStateInfoManager;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.contacttimeline.ContactClickCallback;
import com.coloros.cloud.contacttimeline.ContactTimeLineAdapter;
import com.coloros.cloud.developer.util.MainThreadUtils;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.protocol.CommonResponse;
import com.coloros.cloud.protocol.timeline.GetContactTimeLinesResponse;
import com.coloros.cloud.status.DeviceStatusDispatcher;
import com.coloros.cloud.status.DeviceStatusListener;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.DisplayUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.SelfProtectUtils;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.util.WeakStaticHandler;
import com.heytap.nearx.uikit.widget.NearAppBarLayout;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.heytap.nearx.uikit.widget.NearToolbar;
import com.heytap.nearx.uikit.widget.dialog.AlertController;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.heytap.nearx.uikit.widget.dialog.NearRotatingSpinnerDialog;
import com.nearme.clouddisk.widget.common.ColorRotatingSpinnerDialog;
import okhttp3.Response;
import text.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Contact History
 **/
public class ContactHistoryActivity extends BaseActivity implements ContactClickCallback, DeviceStatusListener {
    private static final String TAG = "ContactHistoryActivity";

    private static final String CONNECTION_WIFI = "connection_wifi";
    private static final String CONNECTION_MOBILE = "connection_mobile";

    /**
     * Message code for a timeout cycle; MessageHandler reposts it after TIME_REMAINING_PERMISSION.
     */
    private static final int PIC_RECOVERY_TIMEOUT = 302;
    /**
     * 60 * 1000 = 60000 ms between timeout messages.
     */
    private static final int TIME_REMAINING_PERMISSION = 60 * 1000;

    NearRecyclerView recyclerView;
    View errorLayout;
    View loadingView;
    NearAppBarLayout appBarLayout;
    private ContactTimeLineAdapter contactAdapter;
    protected ColorRotatingSpinnerDialog spinnerDialog;
    private ISyncStateInfoListener syncStateListener = new SyncStateInfoListener();
    protected SyncStateInfoManager syncManager;
    private SyncStateInfoManager.ManualSyncCallback manualRecoveryListener;
    /**
     * Cleared in showRecoveryResultDialog; while it is true, a change in network status does not
     * dismiss the spinner.
     */
    protected AtomicBoolean manualRunning = new AtomicBoolean(false);
    private NearAlertDialog resultDialog;
    /**
     * Created the first time a restore dialog opens and reset to false for each new one; when it
     * is true, showRecoveryResultDialog still resets state but shows no result dialog.
     */
    protected AtomicBoolean recoveryCancelled;


    /**
     * Starts as an empty list handed to the adapter; loaded points are later passed in through
     * setPoints.
     */
    private List<GetContactTimeLinesResponse.ContactBackPoint> contactBackPoints;
    MessageHandler messageHandler = new MessageHandler(this);

    /**
     * Starts as Wi-Fi and is updated on each point click; recovery result events report its value.
     */
    private String connectionType;


    /**
     * Holds the activity through WeakStaticHandler's target reference. A PIC_RECOVERY_TIMEOUT
     * message calls onRecoveryTimeout, clears any queued copy and schedules the next one 60000 ms
     * later, so once one arrives it repeats every minute. All other messages go to the activity's
     * handleMessage.
     */
    static class MessageHandler extends WeakStaticHandler<ContactHistoryActivity> {
        public MessageHandler(ContactHistoryActivity contactHistoryActivity) {
            super(contactHistoryActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ContactHistoryActivity activity = target.get();
            if (msg.what == PIC_RECOVERY_TIMEOUT) {
                activity.onRecoveryTimeout();
                activity.messageHandler.removeMessages(PIC_RECOVERY_TIMEOUT);
                activity.messageHandler.sendEmptyMessageDelayed(PIC_RECOVERY_TIMEOUT, TIME_REMAINING_PERMISSION);
            } else {
                activity.handleMessage(msg);
            }
        }
    }

    public ContactHistoryActivity() {
        contactBackPoints = new ArrayList();
        connectionType = CONNECTION_WIFI;
    }

    /**
     * Package-level entry points that other classes in this package use to start a restore or
     * reload the list.
     */
    static void startRestore(ContactHistoryActivity activity, GetContactTimeLinesResponse.ContactBackPoint bp) {
        activity.restoreBackPoint(bp);
    }

    static void retryLoadHistory(ContactHistoryActivity activity) {
        // Shows the loading dialog again before the background load runs, just as onCreate does.
        activity.showLoadingDialog(false, 0);
        ThreadUtils.runInBackground(new ContactHistoryLoadRunnable(activity));
    }

    protected void registerRecoveryCallback() {
        // The listener is kept in a field so onDestroy can unregister this same instance.
        manualRecoveryListener = new ContactHistoryRecoveryListener(this);
        syncManager.registerCallback(manualRecoveryListener);
    }

    protected void onManualRecoveryStop() {
        LogUtil2.info(TAG, "onManualRecoveryStop.");
        showRecoveryResult(getString(R.string.toast_manual_restore_interrupt));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes before any view or listener is set up; onDestroy then finds syncManager null
        // and returns before unregistering anything.
        if (!AccountUtils.isLogin(getApplicationContext())) {
            LogUtil2.warning(TAG, "ContactHistoryActivity finish, not login");
            finish();
            return;
        }

        setContentView(R.layout.activity_contact_history);

        errorLayout = findViewById(R.id.rl_error);
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        contactAdapter = new ContactTimeLineAdapter(this, contactBackPoints, this);
        recyclerView.setAdapter(contactAdapter);

        syncManager = SyncStateInfoManager.getInstance(AppComponentImpl.getInstance());
        syncManager.registerListener(syncStateListener);

        // The state check is posted, so it runs after onCreate returns, on the handler's thread.
        messageHandler.post(new ContactHistoryStateRunnable(this));
        registerRecoveryCallback();

        // Without a network no load is started; the retry message is shown in the error layout
        // instead.
        if (com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(getApplicationContext())) {
            showLoadingDialog(false, 0);
            ThreadUtils.runInBackground(new ContactHistoryLoadRunnable(this));
        } else {
            showEmptyState(getString(R.string.error_retry));
        }

        NearToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ViewCompat.setNestedScrollingEnabled(recyclerView, true);
        appBarLayout = findViewById(R.id.appbar_layout);
        // Top padding equal to the status bar height keeps the toolbar below the transparent
        // status bar set a few lines further down.
        appBarLayout.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
        appBarLayout.post(new ContactHistoryHeaderRunnable(this));
        View decorView = getWindow().getDecorView();
        CloudUtils.setTransparentStatusBar(this);
        int option = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        DeviceStatusDispatcher.getInstance(mContext).registerListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The spinner is dismissed first, even when onCreate ended early.
        if (spinnerDialog != null) {
            spinnerDialog.dismiss();
        }
        if (syncManager == null) {
            return;
        }
        syncManager.unregisterListener(syncStateListener);
        if (manualRecoveryListener != null) {
            syncManager.unregisterCallback(manualRecoveryListener);
        }
        // Clears the contact process with the same arguments that stopManualRecovery uses.
        syncManager.clearProcess(
                new String[]{"contact"},
                172
        );
        DeviceStatusDispatcher.getInstance(mContext).unregisterListener(this);
    }

    @Override
    public void onNetworkChanged(int status) {
        LogHelper.logWithInt("onNetworkChanged  networkType= ", status, "ContactHistoryActivity");
        // Status 0 dismisses the spinner only while no manual recovery is running.
        if (status == 0 && !manualRunning.get() && spinnerDialog != null) {
            spinnerDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so turning off contact auto sync elsewhere closes this page on
        // return.
        if (!PrefUtils.isAgentAutoSyncEnabled(getApplicationContext(), "contact")) {
            finish();
        }
    }

    protected void checkRecoveryState() throws RemoteException {

    }

    protected void stopManualRecovery() {
        LogUtil2.info(TAG, "stopManualRecovery ");
        if (syncManager != null) {
            // Uses the same value that startManualRecovery passes as its second argument.
            syncManager.stopRecovery(
                    131072
            );
            syncManager.clearProcess(
                    new String[]{"contact"},
                    172
            );
        }
    }

    void restoreBackPoint(GetContactTimeLinesResponse.ContactBackPoint bp) {
        // The recovery task runs on a background thread with the chosen point.
        ThreadUtils.runInBackground(new ContactRecoveryTask(this, bp));
    }

    private void showRestoreDialog(final GetContactTimeLinesResponse.ContactBackPoint bp) {
        if (recoveryCancelled == null) {
            recoveryCancelled = new AtomicBoolean(false);
        }
        recoveryCancelled.set(false);

        ContactRecoveryConfirmListener confirmListener = new ContactRecoveryConfirmListener(this, bp);
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(this);
        // mUpdateTime is read as epoch milliseconds and formatted as year-month-day hour:minute in
        // the default time zone.
        String restoreDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(bp.mUpdateTime));
        builder.P.mTitle = getString(R.string.restore_contact_dialog_content, restoreDate);
        // Confirming hands the point to ContactRecoveryConfirmListener, while Cancel uses a
        // listener that takes no action of its own.
        builder.setPositiveButton(R.string.restore_contact, confirmListener);
        builder.setNegativeButton(R.string.itemCancel, new NoopContactHistoryDialogListener(this));
        builder.P.mForceDismiss = true;
        builder.create().show();
    }

    private void showEmptyState(String message) {
        errorLayout.setVisibility(View.VISIBLE);

        TextView tvErrWarn = errorLayout.findViewById(R.id.tv_err_warn);
        tvErrWarn.setText(message);
        // The error text also acts as the click target, handled by
        // ContactHistoryClearClickListener.
        tvErrWarn.setOnClickListener(new ContactHistoryClearClickListener(this));
    }


    /**
     * 0 sets the preparing title, 1 the started title and 2 the stopping title; other values and a
     * missing spinner change nothing.
     */
    protected void setDialogTitle(int titleType) {
        switch (titleType) {
            case 0:
                NearRotatingSpinnerDialog contactDialog = spinnerDialog;
                if (contactDialog != null) {
                    contactDialog.setTitle(getString(R.string.manual_recovery_preparing));
                }
                break;
            case 1:
                NearRotatingSpinnerDialog contactDialog1 = spinnerDialog;
                if (contactDialog1 != null) {
                    contactDialog1.setTitle(
                            getString(R.string.manual_recovery_started)
                    );
                }
                break;
            case 2:
                NearRotatingSpinnerDialog contactDialog2 = spinnerDialog;
                if (contactDialog2 != null) {
                    contactDialog2.setTitle(
                            getString(R.string.manual_recovery_stopping)
                    );
                }
                break;
        }
    }

    @Override
    protected void handleMessage(Message message) {
        switch (message.what) {

            case 8194: // module all complete
                // isSuccess is passed as false, so this message always shows the failure result
                // and reports the failed event.
                onManualRecoveryAllComplete("contact", false);
                break;
            case 8193:
                // The loading dialog is hidden before the response is checked, so every branch
                // below leaves it closed.
                hideLoadingDialog();
                Response httpResponse = (Response) message.obj;
                if (httpResponse == null) {
                    showEmptyState(getString(R.string.error_retry));
                    return;
                }
                int errorCode = httpResponse.code();
                if (200 == errorCode) {
                    // The body is decrypted and parsed into the type given by
                    // ContactTimeLinesTypeToken; a null result drops through to the error path
                    // below.
                    GetContactTimeLinesResponse response = (GetContactTimeLinesResponse) CommonResponse.fromEncryptJson(
                            httpResponse, new ContactTimeLinesTypeToken(this).getType());
                    if (response != null) {
                        if (response.isSuccessful()) {
                            List<GetContactTimeLinesResponse.ContactBackPoint> timeLines = response.mTimeLines;
                            if (timeLines != null && timeLines.size() != 0) {
                                contactAdapter.setPoints(timeLines);
                            } else {
                                showEmptyState(getString(R.string.contact_history_empty));
                            }
                            // The response is passed to CloudUtils.closeQuietly on both the success exit and the
                            // error path below.
                            com.android.ex.chips.util.CloudUtils.closeQuietly(httpResponse);
                            return;
                        }
                        LogUtil2.warning(TAG,
                                LogHelper.builder("dealHistoryResponse() errorCode = ").append(response.getErrCode())
                                        .append(", errorMsg = ").append(response.getErrMsg()).toString());
                    }
                }
                com.android.ex.chips.util.CloudUtils.closeQuietly(httpResponse);
                // Reached on a non-200 code, an unparsed body, or an unsuccessful response. For
                // example, 403 asks for re-sign-in and returns true, so no error state appears;
                // 500, or 200 with an unsuccessful body, returns false and shows the retry
                // message.
                Boolean isAuthError = handleErrorCode(errorCode);

                if (!isAuthError) {
                    showEmptyState(getString(R.string.error_retry));
                }
                break;
            default:
                break;
        }
    }

    protected void onManualRecoveryStart(String defaultTitle) {
        LogUtil2.info(TAG, "onManualRecoveryStart.");
        setDialogTitle(1);
    }

    protected void onManualRecoveryAllComplete(String type, boolean isSuccess) {
        LogUtil2.info(TAG, "onManualRecoveryAllComplete module=" + type + " , isSuccess=" + isSuccess);
        // Both branches show a result dialog and report an event carrying the connection type
        // chosen at click time.
        if (isSuccess) {
            showRecoveryResult(getString(R.string.restore_contact_success));
            Map<String, String> map = new HashMap();
            map.put("connection_type", connectionType);
            com.android.ex.chips.util.CloudUtils.reportCommonEvent("success_restore_contact_numbers", map);
        } else {
            showRecoveryResult(getString(R.string.restore_contact_failed));
            Map<String, String> map = new HashMap();
            map.put("connection_type", connectionType);
            com.android.ex.chips.util.CloudUtils.reportCommonEvent("failed_restore_contact_numbers", map);
        }
    }

    protected Boolean handleErrorCode(int errorCode) {
        // Off the main thread this returns false without asking for re-sign-in, so the caller
        // treats the failure as a non-auth error.
        if (!MainThreadUtils.isMainThread()) {
            LogUtil2.warning(TAG,
                    "dealErrorResponse() must be call in main thread.");
            return false;
        }
        boolean isAuthError = false;
        if (403 == errorCode) {
            isAuthError = true;
            LogUtil2.warning(TAG,
                    "dealErrorResponse() authError and reqReSignin.");
            AccountUtils.reqReSignin(getApplicationContext());
        }
        return isAuthError;
    }

    protected void onManualRecoveryComplete(String type, boolean isSuccess) {
        LogUtil2.info(TAG, "onManualRecoveryComplete module=" + type + ", isSuccess=" + isSuccess);
    }


    protected void showRecoveryResult(String result) {
        // With an empty message, only the title is set on the dialog.
        showRecoveryResultDialog(result, "");
    }

    /**
     * Binder callbacks only log and post work to messageHandler; the posted tasks do the handling.
     */
    class SyncStateInfoListener extends ISyncStateInfoListener.Stub {
        /**
         * Refers to the enclosing activity, which the posted tasks receive through this listener.
         */
        final ContactHistoryActivity owner = ContactHistoryActivity.this;

        private SyncStateInfoListener() {
        }

        @Override
        public void onProcess(int what, Bundle bundle) throws RemoteException {

        }

        @Override
        public void onAutoSyncModuleStart(String module, int type) throws RemoteException {
            LogUtil2.info(TAG, "onAutoSyncModuleStart module=" + module + " syncType=" + type);
            messageHandler.post(new SyncStateProgressRunnable(this, module, type));
        }

        @Override
        public void onAutoSyncModuleEnd(String module, int type, boolean isSuccess) throws RemoteException {
            LogUtil2.info(TAG, LogHelper.concatBuilder("onAutoSyncModuleEnd module=", module, " syncType=", type,
                    " isSuccess=").append(isSuccess).toString());
            messageHandler.post(new SyncStateFullRunnable(this,module,type,isSuccess));
        }

        @Override
        public void onManualBackupAllCompleted(int type, int successCount) throws RemoteException {
            LogUtil2.info(TAG, "onManualBackupAllCompleted totalDataCount=" + type + " completedDataCount=" + successCount);
            messageHandler.post(new SyncStateCallbackTask(this,type,successCount));
        }

        @Override
        public void onManualBackupModuleStart(String module) throws RemoteException {
            LogHelper.logWithString("onManualBackupModuleStart module=", module, TAG);
            messageHandler.post(new SyncStateStatusRunnable(this, module));
        }

        @Override
        public void onManualBackupAutoPause(int pauseCode) throws RemoteException {
            LogHelper.logWithInt("onManualBackupAutoPause progress=", pauseCode, TAG);
            messageHandler.post(new SyncEntryTask(this, pauseCode));
        }

        @Override
        public void onManualBackupAutoRun(int resumeCode) throws RemoteException {
            LogHelper.logWithInt("onManualBackupAutoRun progress=", resumeCode, TAG);
            messageHandler.post(new SyncEntryCallbackTask(this, resumeCode));
        }

        @Override
        public void onManualBackupModuleEnd(String module, int type, int successCount, boolean isSuccess) throws RemoteException {
            LogUtil2.info(TAG, LogHelper.concatBuilder("onManualBackupModuleEnd module=", module, " totalDataCount=", type,
                    " completedDataCount=").append(successCount).append(" isSuccess=").append(isSuccess).toString());
            messageHandler.post(new SyncInfoUpdateTask(this,module,type,successCount,isSuccess));
        }

        @Override
        public void onManualBackupStop(SyncResult stopType, int successCount) throws RemoteException {
            LogUtil2.info(TAG, "onManualRecoveryStop");
            // stopType and successCount are dropped; only the stop itself is posted.
            messageHandler.post(new ManualRecoveryStopTask(this));
        }
    }

    @Override
    public void onChargingStateChanged(boolean isCharging, int status) {

    }

    protected void onRecoveryProgress(int totalDataCount, int completedDataCount) {

    }

    protected void onRecoveryModuleStart(String module) {

    }

    protected void onRecoveryModuleProgress(String module, int status) {

    }

    protected void onRecoveryModuleEnd(String module, int totalDataCount, int completedDataCount, boolean isSuccess) {

    }


    /**
     * Hook with no body here, like the other recovery hooks around it.
     */
    protected void onRecoveryTick(int countDownSeconds) {

    }

    protected void onRecoveryStatus(int wearableStatus) {

    }

    @Override
    public void onContactClick(GetContactTimeLinesResponse.ContactBackPoint bp) {
        // Wi-Fi is checked first; mobile data is used only when there is no WLAN connection. The
        // event is reported when the dialog opens, before the user confirms.
        if (com.android.ex.chips.util.CloudUtils.isWlanNetwork(this)) {
            showRestoreDialog(bp);
            Map<String, String> map = new HashMap();
            map.put("connection_type", CONNECTION_WIFI);
            com.android.ex.chips.util.CloudUtils.reportCommonEvent("restore_contact_numbers", map);
            connectionType = CONNECTION_WIFI;
        } else if (com.android.ex.chips.util.CloudUtils.isMobileDataNetwork(this)) {
            if (syncManager != null) {
                // Allows network type 1 before the dialog opens, so a confirmed restore can run
                // over mobile data.
                syncManager.setAllowedNetworkType(
                        1
                );
            }
            showRestoreDialog(bp);
            Map<String, String> map = new HashMap();
            map.put("connection_type", CONNECTION_MOBILE);
            com.android.ex.chips.util.CloudUtils.reportCommonEvent("restore_contact_numbers", map);
            connectionType = CONNECTION_MOBILE;
        } else {
            // With neither network type, only a toast is shown and no dialog opens.
            com.android.ex.chips.util.CloudUtils.showNoNetworkToast(this);
        }
    }

    protected void startManualRecovery(int operator, String[] type) {
        LogUtil2.info(TAG, LogHelper.builder("startManualRecovery modules").append(Arrays.toString(type)).toString());
        // Does nothing when syncManager is null; 131072 matches the value passed to stopRecovery.
        if (syncManager != null) {
            syncManager.startRecovery(
                    operator,
                    131072,
                    type
            );
        }
    }

    protected void dismissModuleDialog(String module, int category, boolean isSuccess) {
        // Only the "contact" module closes the spinner; category and isSuccess are ignored.
        if ("contact".equals(module)) {
            NearRotatingSpinnerDialog contactDialog = spinnerDialog;
            if (contactDialog != null) {
                contactDialog.dismiss();
            }
        }
    }

    protected void showCancelableLoading(View.OnClickListener clickListener) {
        if (isFinishing()) {
            return;
        }
        // The dialog is built once and reused. Its Cancel button first gets a placeholder
        // listener, and the listener supplied by the caller replaces it after show().
        if (spinnerDialog == null) {
            spinnerDialog = new ColorRotatingSpinnerDialog(this);
            spinnerDialog.setButton(ColorRotatingSpinnerDialog.BUTTON_NEGATIVE,
                    getString(R.string.itemCancel), new NoopContactHistoryButtonListener(this));
            spinnerDialog.setCancelable(false);
        }

        setDialogTitle(0);


        spinnerDialog.show();

        // The button is looked up only after show(); the null check covers a dialog that has no
        // such button.
        Button cancelButton = spinnerDialog.getButton(ColorRotatingSpinnerDialog.BUTTON_NEGATIVE);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(clickListener);
            cancelButton.setEnabled(true);
        }
    }

    protected void showRecoveryResultDialog(String dialogTitle, String dialogMessage) {
        // Returns early on a destroyed or finishing activity, before any state is reset.
        if (isDestroyed() || isFinishing()){
            return;
        }
        if (spinnerDialog != null) {
            spinnerDialog.dismiss();
        }
        // The running flag and the self-protect entry are cleared before the cancel check, so a
        // cancelled recovery is also reset without showing a dialog.
        manualRunning.set(false);
        SelfProtectUtils.getInstance(this)
                .removeProtect("type_manual_recovrey");
        if (recoveryCancelled != null && recoveryCancelled.get()) {
            return;
        }

        if (isFinishing()) {
            return;
        }
        // Built on the first call only; later calls reuse the dialog and change just its title, so
        // a message given on a later call is not applied.
        if (resultDialog == null) {
            NearAlertDialog.Builder builder = new NearAlertDialog.Builder(this);
            AlertController.AlertParams params = builder.P;
            params.mForceDismiss = true;
            params.mTitle = dialogTitle;
            builder.setPositiveButton(R.string.done, new ContactHistoryDialogClickListener(this));
            if (!TextUtils.isEmpty(dialogMessage)) {
                builder.P.mMessage = dialogMessage;
            }
            resultDialog = builder.create();
        }
        LogHelper.logWithString("showRecoveryResultDialog() title = ", dialogTitle, TAG);
        resultDialog.setTitle(dialogTitle);

        resultDialog.show();
    }

    protected void onRecoveryPaused() {
    }

    /**
     * No body here; MessageHandler calls it on each 60000 ms cycle.
     */
    protected void onRecoveryTimeout() {

    }
}
