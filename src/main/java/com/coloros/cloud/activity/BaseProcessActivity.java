/*
 * Shows smoothed progress for a multi-module sync. Listener callbacks store each module's latest
 * reported value and keep their sum in realProgress. A self-rescheduling PROGRESS_MESSAGE loop
 * moves currentProgress toward that sum one unit per tick, and updateSmoothProgress tunes the tick
 * delay and passes the per-module average to updateProgress. On creation the activity either
 * resumes from progress collected by SyncStateInfoManager or clears it and calls startSync.
 * Failures and stops reach subclasses through onSyncCompleted; listener and callback hold the
 * activity weakly and are unregistered in onDestroy.
 */
package com.coloros.cloud.activity;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.ISyncStateInfoListener;
import com.coloros.cloud.SyncStateInfoManager;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.scheduler.Finishable;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.web.BaseCommonActivity;

import text.LogHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseProcessActivity extends BaseCommonActivity implements Finishable {
    public static final String TAG = "BaseProcessActivity";
    private static final int PROGRESS_MESSAGE = 255;
    /**
     * realProgress is the sum of reported module values, currentProgress is the displayed sum, and
     * maxProgress, moduleCount times 100, is the end of the scale.
     */
    private int currentProgress = 0;
    private int realProgress = 0;
    /**
     * Delay in milliseconds between ticks; it starts at 100 and updateSmoothProgress keeps it
     * between 10 and 10000.
     */
    private int progressStep = 100;
    private int moduleCount = 0;
    private int maxProgress = 0;
    /**
     * Static, so it serialises progress updates across all instances.
     */
    private final static Object LOCK = new Object();
    /**
     * Latest reported value for each module and sync type, keyed by their concatenated string, so
     * a new report adds only its difference to realProgress.
     */
    private Map<String, Integer> moduleProgressMap;
    protected SyncStateInfoManager syncHelper;
    private ISyncStateInfoListener stateListener;
    private RecoveryCallback recoveryCallback;
    private String[] modules;

    public abstract int getModuleCount();

    public abstract String[] getModuleNames();

    public abstract int getDataCount();

    public abstract void onSyncCompleted(String module, int resultCode, SyncResult data);

    public abstract void updateProgress(int progress);

    public abstract void startSync();

    public void updateSmoothProgress(int org) {
        // The delay shrinks while the display lags realProgress (100, then 80, then 64), grows
        // while it leads (100 to 125), and returns to 100 when they match.
        if (currentProgress < realProgress) {
            progressStep = progressStep * 4 / 5;
        } else if (currentProgress > realProgress) {
            progressStep = progressStep * 5 / 4;
        } else if (currentProgress == realProgress) {
            progressStep = 100;
        }
        final int diff = realProgress - currentProgress;
        // When realProgress has reached the end and the display trails by more than 10,
        // currentProgress jumps through smoothValue and the delay shrinks further. For example, a
        // diff of 50 gives a step of 5, so a delay of 80 becomes 8 and is clamped to 10.
        if (realProgress == maxProgress
                && diff > 10) {
            currentProgress = LogHelper.smoothValue(maxProgress, currentProgress, 3, currentProgress);
            final int step = Math.max(1, diff / 10);
            progressStep = (progressStep / 2) / step;
        } else {
            // When the display leads by more than 10, the delay doubles, slowing it until the real
            // value catches up.
            if (diff < -10) {
                progressStep = progressStep * 2;
            }
        }
        if (progressStep < 10) {
            progressStep = 10;
        } else if (progressStep > 10000) {
            progressStep = 10000;
        }
        // Reports the per-module average: 150 of 300 with three modules reports 50. getDataCount
        // must therefore return more than zero.
        updateProgress(currentProgress / moduleCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // moduleCount comes from getDataCount, while getModuleCount is what the sync manager
        // queries receive.
        moduleCount = getDataCount();
        moduleProgressMap = new HashMap<>();
        maxProgress = moduleCount * 100;
        modules = getModuleNames();

        syncHelper = SyncStateInfoManager.getInstance(AppComponentImpl.getInstance());
        stateListener = new SyncStateInfoListener(this);
        recoveryCallback = new RecoveryCallback(this);

        // The local is true when syncHelper.isTaskFinished returns false. Saved per-module
        // progress is then summed into both counters so the display resumes where it was;
        // otherwise saved progress is cleared and startSync runs.
        boolean isTaskFinished = !syncHelper.isTaskFinished(this);
        if (isTaskFinished) {
            Map<String, Integer> progressModules =
                    syncHelper.collectMatchingProcesses(modules, getModuleCount());

            for (Map.Entry<String, Integer> entry : progressModules.entrySet()) {
                LogHelper.logDebug(
                        LogHelper.newMessage("calProcess entry:").append(entry.getValue()).append(
                                " "), entry.getKey(), TAG);
                realProgress += entry.getValue();
                moduleProgressMap.put(entry.getKey(), entry.getValue());
            }
            currentProgress = realProgress;
            LogHelper.logDebugValue(LogHelper.newMessage("calProcess mRealProcess:"), realProgress, TAG);
        } else {
            syncHelper.clearProcess(getModuleNames(), getModuleCount());
        }
        // Registration comes before startSync, so reports from the sync it starts already have a
        // listener.
        syncHelper.registerListener(stateListener);
        syncHelper.registerCallback(recoveryCallback);

        if (!isTaskFinished) {
            startSync();
        }
        // Starts the tick loop from currentProgress.
        handler.obtainMessage(PROGRESS_MESSAGE, currentProgress, 0).sendToTarget();

        CloudApplication.doNothing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        syncHelper.unregisterListener(stateListener);
        syncHelper.unregisterCallback(recoveryCallback);
    }

    @Override
    public boolean isFinished() {
        return true;
    }

    public void cancelProgressMessage() {
        handler.removeMessages(PROGRESS_MESSAGE);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case PROGRESS_MESSAGE:
                // Each tick raises currentProgress by 1 and requeues itself after progressStep ms.
                // removeMessages keeps a single pending tick, so a message sent by onProcess only
                // adds an immediate extra step. The loop stops without requeuing once maxProgress
                // is reached.
                if (currentProgress < maxProgress) {
                    int progress = currentProgress;
                    currentProgress += 1;
                    final Message message = handler.obtainMessage(PROGRESS_MESSAGE, progress, 0);
                    handler.removeMessages(PROGRESS_MESSAGE);
                    handler.sendMessageDelayed(message, progressStep);
                    updateSmoothProgress(message.arg1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binder stub that holds the activity through a WeakReference, so a pending remote callback
     * does not keep a finished activity alive.
     */
    private static class SyncStateInfoListener extends ISyncStateInfoListener.Stub {
        private WeakReference<BaseProcessActivity> activityRef;

        public SyncStateInfoListener(BaseProcessActivity activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onProcess(int process, Bundle bundle) throws RemoteException {
            LogUtil2.debug(TAG, "=================process:" + process);
            final String module = bundle.getString("MODULE");
            int request_source = bundle.getInt("REQUEST_SOURCE");
            int syncType = bundle.getInt("SYNC_TYPE");
            // Reports whose REQUEST_SOURCE is 65536 are ignored for progress.
            if (65536 != request_source) {
                final BaseProcessActivity activity = activityRef.get();
                if (activity != null) {
                    synchronized (BaseProcessActivity.LOCK) {
                        if (activity.syncHelper.isTaskFinished(activity)) {
                            activity.syncHelper.clearProcess(activity.getModuleNames(), activity.getModuleCount());
                        }
                        // The key joins module and syncType as strings, so "m" with 2 gives "m2".
                        // A first report of 40 adds 40 to realProgress; a later 70 under the same
                        // key adds only 30.
                        final Integer modulePro = activity.moduleProgressMap.get(module+syncType);
                        activity.moduleProgressMap.put(module+syncType, process);
                        if (modulePro == null) {
                            activity.realProgress += process;
                        } else {
                            activity.realProgress += (process - modulePro);
                        }
                        LogUtil2.info(TAG, "onProcess progress=" + activity.realProgress + " request_module=" + module
                                + " request_source=" + request_source + " sync type=" + syncType);
                        // Sends the new sum as a tick, which the loop turns into an immediate
                        // step.
                        activity.handler.obtainMessage(PROGRESS_MESSAGE, activity.realProgress, 0).sendToTarget();
                    }
                }
            }
        }

        @Override
        public void onAutoSyncModuleStart(String module, int syncType) throws RemoteException {
            LogUtil2.info(TAG, "onAutoSyncModuleStart module=" + module + " syncType=" + syncType);
        }

        @Override
        public void onAutoSyncModuleEnd(String module, int syncType, boolean isSuccess) throws RemoteException {
            LogUtil2.info(TAG, LogHelper.buildMessage("onAutoSyncModuleEnd module=", module,
                    " syncType=", syncType, " isSuccess=").append(isSuccess).toString());
        }

        @Override
        public void onManualBackupModuleStart(String module) throws RemoteException {
            LogHelper.logVerbose("onManualBackupModuleStart module=", module, TAG);
        }

        @Override
        public void onManualBackupModuleEnd(String module, int totalCount, int successCount, boolean isSuccess) throws RemoteException {
            LogUtil2.info(TAG, LogHelper.buildMessage("onManualBackupModuleEnd module=", module,
                    " totalDataCount=", totalCount, " completedDataCount=")
                    .append(successCount).append(" isSuccess=")
                    .append(isSuccess).toString());
        }

        @Override
        public void onManualBackupAllCompleted(int totalCount, int successCount) throws RemoteException {
            LogUtil2.info(TAG, "onManualBackupAllCompleted totalDataCount=" + totalCount + " completedDataCount=" + successCount);
        }

        @Override
        public void onManualBackupAutoRun(int autoType) throws RemoteException {
            LogHelper.logWarning("onManualBackupAutoRun progress=", autoType, TAG);
        }

        @Override
        public void onManualBackupAutoPause(int autoType) throws RemoteException {
            LogHelper.logWarning("onManualBackupAutoPause progress=", autoType, TAG);
        }

        @Override
        public void onManualBackupStop(SyncResult error, int flag) throws RemoteException {
            LogUtil2.info(TAG, "onManualBackupStop");
            final BaseProcessActivity activity = activityRef.get();
            if (activity != null) {
                // A stop reaches the subclass as a completion with no module and flag as the
                // result code.
                activity.onSyncCompleted(null, flag, error);
            }
        }
    }

    private static class RecoveryCallback implements SyncStateInfoManager.ManualSyncCallback {
        private WeakReference<BaseProcessActivity> activityRef;

        public RecoveryCallback(BaseProcessActivity activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onModuleStart(String module) {

        }

        /**
         * Only failed modules are passed to the subclass; successful ones are just logged.
         */
        @Override
        public void onModuleEnd(String module, int resultCode, boolean success, SyncResult data) {
            LogUtil2.info(TAG, "success : " + success + " onRecoveryComplete");
            if (!success) {
                final BaseProcessActivity activity = activityRef.get();
                if (activity != null) {
                    activity.onSyncCompleted(module, resultCode, data);
                }
            }
        }

        @Override
        public void onAllModulesEnd(String module, int resultCode, boolean success, SyncResult data) {
            LogUtil2.info(TAG, "success : " + success + " onRecoveryAllComplete");
            // Likewise, a run that ends in success passes nothing to the subclass.
            if (!success) {
                final BaseProcessActivity activity = activityRef.get();
                if (activity != null) {
                    activity.onSyncCompleted(module, resultCode, data);
                }
            }
        }

        @Override
        public void onStopped() {

        }
    }
}
