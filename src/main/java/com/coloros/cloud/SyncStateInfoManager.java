/*
 * Tracks a single shared manual backup and recovery run and relays its progress to listeners.
 * Start, stop, pause and continue calls go to the SchedulerManager, and manual starts also launch
 * a worker task on a new thread. Backup modules are handed to the scheduler one at a time from the
 * head of undoneBackupModules. Each module carries a weight toward a total and completed pair that
 * gives the progress percentage. When a network type other than 2 is reported during a running
 * backup, the undone modules, percentage and completed count are saved to PrefUtils, and a later
 * type 2 report rebuilds the run from them. Recovery modules follow the same head-first chain but
 * report to ManualSyncCallback listeners.
 */
package com.coloros.cloud;

import android.app.NotificationManager;
import android.content.Context;
import android.os.RemoteException;
import android.widget.Toast;

import com.coloros.cloud.activity.BaseProcessActivity;
import com.coloros.cloud.agent.SyncAgentManager;
import com.coloros.cloud.agent.SyncAgentProxy;
import com.coloros.cloud.policy.SyncRequest;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.scheduler.Finishable;
import com.coloros.cloud.scheduler.SchedulerManager;
import com.coloros.cloud.scheduler.SyncCallback;
import com.coloros.cloud.status.DeviceStatusDispatcher;
import com.coloros.cloud.status.DeviceStatusListener;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import text.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks manual backup and recovery progress and notifies the registered listeners.
 */
public class SyncStateInfoManager {
    private static final String TAG = "SyncStateInfoManager";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile SyncStateInfoManager instance = null;
    Context context;
    SyncAgentManager syncAgentManager;
    private SchedulerManager syncTaskManager;
    /**
     * Backup progress and auto sync listeners, kept in a concurrent queue so that registering or
     * unregistering while a notify loop iterates is allowed.
     */
    final ConcurrentLinkedQueue<ISyncStateInfoListener> stateListeners;
    /**
     * Recovery listeners, called by the recovery methods and by notifyManualRecoveryStop.
     */
    final ConcurrentLinkedQueue<ManualSyncCallback> manualCallbacks;
    /**
     * Weight of each module in the current backup run, added to completedDataCount when that
     * module ends without a network failure.
     */
    ConcurrentHashMap<String, Integer> moduleDataCounts = new ConcurrentHashMap<>();
    /**
     * Backup modules still to run, in request order. The head is the one given to the scheduler,
     * and it stays here until its end is reported.
     */
    CopyOnWriteArrayList<String> undoneBackupModules = new CopyOnWriteArrayList<>();
    /**
     * Recovery modules still to run, in the same head-first order. stopRecovery empties it.
     */
    final CopyOnWriteArrayList<String> undoneRecoveryModules = new CopyOnWriteArrayList<>();
    /**
     * Network type a manual backup requires. It starts at 2 and goes back to 2 on reset, logout, a
     * network failure or a type 2 report. isNetworkTypeMismatch compares against it.
     */
    AtomicInteger allowedNetworkType = new AtomicInteger(2);
    /**
     * Sum of the weights in the run. Progress percent is completed times 100 divided by this.
     */
    AtomicInteger totalDataCount = new AtomicInteger(0);
    AtomicInteger completedDataCount = new AtomicInteger(0);
    /**
     * Manual backup state. initManualBackupInfo and autoRunManualBackup set 1,
     * autoPauseManualBackup sets 2, stopBackup sets 3 when modules remain, and reset, logout or
     * the last module ending set 0.
     */
    AtomicInteger manualState = new AtomicInteger(0);
    /**
     * Set by stopBackup when modules remain, and cleared by init, auto-run, reset and logout.
     */
    AtomicBoolean stopPending = new AtomicBoolean(false);
    /**
     * Set when stopRecovery finds modules still undone, and cleared by initRecoveryInfo.
     */
    AtomicBoolean recoveryStopPending = new AtomicBoolean(false);
    /**
     * A plain HashMap, so every access shown here holds the SyncStateInfoManager.class lock.
     */
    Map<String, Integer> processCounts = new HashMap<>();
    /**
     * Registered with the scheduler in the constructor and removed by destroy. It is final so that
     * both calls use the same object.
     */
    private final SyncCallback taskListener = new SyncStateCallback(this);

    private NetworkChangeAdapter networkListener = new NetworkChangeAdapter(this);

    /**
     * Forwards network changes through a weak reference, so the dispatcher holding this adapter
     * does not by itself keep the manager reachable. Events that arrive after the manager is
     * collected are dropped.
     */
    private static class NetworkChangeAdapter implements DeviceStatusListener {
        private final WeakReference<SyncStateInfoManager> managerRef;

        public NetworkChangeAdapter(SyncStateInfoManager syncStateInfoManager) {
            this.managerRef = new WeakReference(syncStateInfoManager);
        }

        /**
         * Charging changes are ignored.
         */
        @Override
        public void onChargingStateChanged(boolean isCharging, int chargeType) {
        }

        @Override
        public void onNetworkChanged(int deviceNetworkType) {
            SyncStateInfoManager syncStateInfoManager = managerRef.get();
            if (syncStateInfoManager != null) {
                syncStateInfoManager.onNetworkChanged(deviceNetworkType);
            }
        }
    }

    /**
     * Reads the task's finished flag under the same class-wide lock that guards processCounts.
     */
    public boolean isTaskFinished(Finishable task) {
        boolean isFinished;
        synchronized (SyncStateInfoManager.class) {
            isFinished = task.isFinished();
        }
        return isFinished;
    }

    /**
     * For a manual source, it cancels pending scheduler work. It then reports completion at once
     * when no backup modules remain, or calls the scheduler's pauseAll otherwise. Other sources
     * are only logged.
     */
    public void continueBackup(int sourceType) {
        if (SyncRequest.isManualSourceType(sourceType)) {
            LogUtil2.info(TAG, LogHelper.builder("continueBackup manual mManualBackupUndoneModule.size() = ").append(this.undoneBackupModules.size()).toString());
            this.syncTaskManager.cancelPending();
            if (this.undoneBackupModules.size() == 0) {
                notifyManualBackupAllCompleted();
            } else {
                LogUtil2.info(TAG, " had undone module loop task pools");
                this.syncTaskManager.pauseAll();
            }
        } else {
            LogUtil2.error(TAG, "continueBackup from " + sourceType + " unsupported.");
        }
    }

    /**
     * Manual source only. It calls the scheduler's resumeAll and changes no state kept here.
     */
    public void pauseBackup(int sourceType) {
        if (SyncRequest.isManualSourceType(sourceType)) {
            LogUtil2.info(TAG, "pauseBackup manual");
            this.syncTaskManager.resumeAll();
            return;
        }
        LogUtil2.error(TAG, "pauseBackup from " + sourceType + " unsupported.");
    }

    /**
     * With no modules left, the stop goes to listeners at once with an empty SyncResult and a
     * count of 0. Otherwise only state 3 and stopPending are recorded, and listeners are not told
     * here.
     */
    public void stopBackup(int sourceType) {
        if (SyncRequest.isManualSourceType(sourceType)) {
            LogUtil2.info(TAG, "stopBackup manual");
            this.syncTaskManager.restartAll();
            LogUtil2.info(TAG, "undone size = " + this.undoneBackupModules.size());
            if (this.undoneBackupModules.size() == 0) {
                notifyManualBackupStop(new SyncResult(), 0);
            } else {
                this.manualState.set(3);
                this.stopPending.set(true);
            }
        } else {
            LogUtil2.error(TAG, "stopBackup from " + sourceType + " unsupported.");
        }
    }

    /**
     * For a manual source, it starts the scheduler and runs SyncModuleListTask on a new thread
     * without waiting for it, then cancels notification 100. Any other source queues one auto
     * request per module with act 0, which is backup.
     */
    public void startBackup(int userId, int sourceType, String[] moduleList) {
        if (SyncRequest.isManualSourceType(sourceType)) {
            LogUtil2.info(TAG, "startBackup manual");
            this.syncTaskManager.startAll();
            new Thread(new SyncModuleListTask(this, moduleList, userId)).start();
            ((NotificationManager) this.context.getSystemService("notification")).cancel(100);
        } else {
            LogUtil2.info(TAG, "startBackup auto");
            createAutoRequest(0, moduleList);
        }
    }

    /**
     * Same split as startBackup. SyncModulesTask handles the manual case and act 1 the auto case,
     * and no notification is cancelled.
     */
    public void startRecovery(int userId, int sourceType, String[] moduleList) {
        if (SyncRequest.isManualSourceType(sourceType)) {
            LogUtil2.info(TAG, "startRecovery manual");
            this.syncTaskManager.startAll();
            new Thread(new SyncModulesTask(this, moduleList, userId)).start();
            return;
        }
        LogUtil2.info(TAG, "startRecovery auto");
        createAutoRequest(1, moduleList);
    }

    /**
     * The size check runs before the list is cleared. An empty list reports the stop to recovery
     * callbacks at once, while a non-empty one only sets recoveryStopPending. Each undone module's
     * agent then gets cancelManualRecovery, modules without an agent are skipped, and the list is
     * emptied.
     */
    public void stopRecovery(int sourceType) {
        if (SyncRequest.isManualSourceType(sourceType)) {
            LogUtil2.info(TAG, "stopRecovery manual");
            this.syncTaskManager.restartAll();
            if (this.undoneRecoveryModules.size() == 0) {
                notifyManualRecoveryStop();
            } else {
                this.recoveryStopPending.set(true);
            }
            for (String module : this.undoneRecoveryModules) {
                SyncAgentProxy agent = (SyncAgentProxy) SyncAgentManager.getInstance(AppComponentImpl.getInstance()).getAgent(module);
                if (agent != null) {
                    agent.cancelManualRecovery();
                }
            }
            this.undoneRecoveryModules.clear();
            return;
        }
        LogUtil2.error(TAG, "stopRecovery from " + sourceType + " unsupported.");
    }

    /**
     * Hands only the head module to the scheduler with act 0 and source value 131072. The next
     * module is requested from setManualBackupModuleEnd once this one ends. sourceType is passed
     * through as the first handleSyncRequest argument. An empty list requests nothing.
     */
    final void createManualBackupRequest(int sourceType) {
        LogHelper.appendAndLog(LogHelper.builder("createManualBackupRequest mManualBackupUndoneModule = "), this.undoneBackupModules, TAG);
        if (this.undoneBackupModules != null && this.undoneBackupModules.size() > 0) {
            String module = this.undoneBackupModules.get(0);
            LogHelper.concatAndLog("createManualBackupRequest module=", module, TAG);
            this.syncTaskManager.handleSyncRequest(sourceType, module, 0, 131072);
        }
    }

    /**
     * Listeners get the total and completed counts first. A listener that throws RemoteException
     * is logged and the rest are still called. Saved error modules then decide the outcome. None
     * reports a success event. Otherwise a backup error notification names the first module in the
     * set's array, but only when getModuleName knows that module.
     */
    final void notifyManualBackupAllCompleted() {
        LogHelper.appendAndLog(LogHelper.builder("onManualBackupAllCompleted totalCount=").append(this.totalDataCount).append(" completedCount="), this.completedDataCount, TAG);
        int totalCount = this.totalDataCount.get();
        int completedCount = this.completedDataCount.get();
        Iterator it = this.stateListeners.iterator();
        while (it.hasNext()) {
            try {
                LogUtil2.debug(TAG, "onManualBackupAllCompleted");
                ((ISyncStateInfoListener) it.next()).onManualBackupAllCompleted(totalCount, completedCount);
            } catch (RemoteException exp) {
                LogUtil2.error(TAG, exp.toString());
            }
        }
        Set<String> errorModules = PrefUtils.getManualBackupErrorModules(this.context);
        if (errorModules == null || errorModules.size() <= 0) {
            LogUtil2.debug(TAG, "Manual Backup Completed OK!");
            com.android.ex.chips.util.CloudUtils.reportEvent("do_manual_backup_success");
            return;
        }
        String[] moduleNames = new String[errorModules.size()];
        errorModules.toArray(moduleNames);
        String moduleName = getModuleName(moduleNames[0]);
        if (moduleName != null) {
            CloudUtils.showBackupErrorNotification(this.context, moduleName);
        }
        LogUtil2.debug(TAG, "showBackupErrorNotification");
    }

    /**
     * Reports the switch change, then enables manual contact sync for this user through the
     * scheduler.
     */
    public void startManualContactSync(int userId) {
        LogUtil2.warning(TAG, "setManuSyncEnable module = contact enable = true");
        CloudUtils.reportSwitchChange(this.context, "contact", "SyncStateInfoManager_startContactSync", true);
        this.syncTaskManager.setManualSyncEnabled(userId, "contact", true, false);
    }

    /**
     * Same as startManualContactSync but enables auto sync, with no user id.
     */
    public void startAutoContactSync() {
        LogUtil2.warning(TAG, "startAutoContactSync module = contact enable = true");
        CloudUtils.reportSwitchChange(this.context, "contact", "SyncStateInfoManager_startAutoContactSync", true);
        this.syncTaskManager.setAutoSyncEnabled("contact", true, false);
    }

    /**
     * Recovery counterpart of createManualBackupRequest. It requests the head of
     * undoneRecoveryModules with act 1 and passes userId as the first argument. An empty list
     * requests nothing.
     */
    final void createNextManualRecoveryRequest(int userId) {
        LogHelper.appendAndLog(LogHelper.builder("createNextManualRecoveryRequest mManualBackupUndoneModule = "), this.undoneRecoveryModules, TAG);
        if (this.undoneRecoveryModules != null && this.undoneRecoveryModules.size() > 0) {
            String module = this.undoneRecoveryModules.get(0);
            LogHelper.concatAndLog("createNextManualRecoveryRequest module=", module, TAG);
            this.syncTaskManager.handleSyncRequest(userId, module, 1, 131072);
        }
    }

    /**
     * Creates the single instance lazily with double-checked locking. Only the first call's
     * appComponent is used, and later arguments are ignored.
     */
    public static SyncStateInfoManager getInstance(AppComponent appComponent) {
        if (instance == null) {
            synchronized (SyncStateInfoManager.class) {
                if (instance == null) {
                    instance = new SyncStateInfoManager(appComponent);
                }
            }
        }
        return instance;
    }

    /**
     * Requires an AppComponentImpl, since each use casts to it. Registering both listeners here
     * means the instance receives callbacks from the moment it is built, and destroy undoes both
     * registrations.
     */
    private SyncStateInfoManager(AppComponent appComponent) {
        this.context = ((AppComponentImpl) appComponent).getContext();
        this.syncAgentManager = SyncAgentManager.getInstance((AppComponentImpl) appComponent);
        this.syncTaskManager = SchedulerManager.getInstance((AppComponentImpl) appComponent);
        // The listener queues are created before the registrations below, so callbacks that arrive
        // right after registering find them set.
        this.stateListeners = new ConcurrentLinkedQueue();
        this.manualCallbacks = new ConcurrentLinkedQueue();
        LogUtil2.debug(TAG, "init");
        this.syncTaskManager.registerListener(this.taskListener);
        DeviceStatusDispatcher.getInstance(this.context).registerListener(this.networkListener);
    }

    /**
     * Module counts, the undone list and the network type are cleared only when state is not 0.
     * State and stopPending are reset every time, while totalDataCount and completedDataCount keep
     * their values.
     */
    public void resetBackupState() {
        LogUtil2.debug(TAG, "resetBackupState by turn off backup button");
        if (this.manualState.get() != 0) {
            this.moduleDataCounts.clear();
            this.undoneBackupModules.clear();
            this.allowedNetworkType.set(2);
        }
        this.manualState.set(0);
        this.stopPending.set(false);
    }

    /**
     * Like resetBackupState, but an active run also gets the scheduler's restartAll and a recovery
     * stop through stopRecovery with 131072. Recovery callbacks may therefore receive onStopped.
     */
    public void onAccountLogout() {
        LogUtil2.debug(TAG, LogHelper.builder("onAccountLogout  mManualBackupState =").append(this.manualState.get()).toString());
        if (this.manualState.get() != 0) {
            this.syncTaskManager.restartAll();
            this.moduleDataCounts.clear();
            this.undoneBackupModules.clear();
            this.allowedNetworkType.set(2);
            stopRecovery(131072);
        }
        this.manualState.set(0);
        this.stopPending.set(false);
    }

    /**
     * Removes both listeners added by the constructor. The singleton field is not cleared, so
     * getInstance keeps returning this object.
     */
    public void destroy() {
        LogUtil2.debug(TAG, "destroy");
        this.syncTaskManager.unregisterListener(this.taskListener);
        DeviceStatusDispatcher.getInstance(this.context).unregisterListener(this.networkListener);
    }

    /**
     * Only type 2 is treated as the isWifi case. For example, type 1 while state is 1 auto-pauses
     * the backup, and a later type 2 while state is 2 resumes it through autoRunManualBackup.
     * isPaused is read before any pause, so one call never both pauses and resumes.
     */
    public void onNetworkChanged(int deviceNetworkType) {
        boolean isWifi = true;
        if (deviceNetworkType != 2) {
            isWifi = false;
        }
        boolean isPaused;
        if (this.manualState.get() == 2) {
            isPaused = true;
        } else {
            isPaused = false;
        }
        LogUtil2.debug(TAG, "onNetworkChanged isWifiNetwork=" + isWifi + " isAutoPause=" + isPaused);
        if (isWifi) {
            this.allowedNetworkType.set(2);
        }
        if (!isWifi && this.manualState.get() == 1) {
            autoPauseManualBackup();
        }
        if (isWifi && isPaused) {
            autoRunManualBackup();
        }
    }

    /**
     * Rebuilds a paused run from preferences, and does nothing when no paused modules are saved.
     * Each saved module with an agent gets weight 10 and rejoins undoneBackupModules. For example,
     * two paused modules, a saved completed count of 30 and one error module give a total of 20 +
     * 30 + 10 = 60 with 30 completed.
     */
    public void autoRunManualBackup() {
        Set<String> moduleSet = PrefUtils.getManualBackupAutoPauseModules(this.context);
        if (moduleSet != null) {
            LogUtil2.debug(TAG, LogHelper.builder("setManualBackupAutoRun moduleSet =").append(moduleSet.toString()).toString());
            int errorCounts;
            if (moduleSet.size() > 0) {
                String[] modules = new String[moduleSet.size()];
                moduleSet.toArray(modules);
                ArrayList<Integer> moduleDataCountsList = buildModuleWeights(modules);
                int totalCount = 0;
                int moduleCount = modules.length;
                this.moduleDataCounts.clear();
                this.undoneBackupModules.clear();
                this.manualState.set(1);
                this.stopPending.set(false);
                // The persisted type is read before that preference is reset to 2 below, so this
                // resumed run keeps the chosen type in memory.
                this.allowedNetworkType.set(PrefUtils.getManualBackupRequiredNetworkType(this.context));
                for (int i = 0; i < moduleCount; i++) {
                    String module = modules[i];
                    int moduleDataCount = moduleDataCountsList.get(i).intValue();
                    if (this.syncAgentManager.getAgent(module) != null) {
                        this.moduleDataCounts.put(module, Integer.valueOf(moduleDataCount));
                        this.undoneBackupModules.add(module);
                        totalCount += moduleDataCount;
                    }
                }
                // Modules that failed before the pause still count toward the total, so the total
                // keeps their share as it had before.
                Set<String> errorModuleSet = PrefUtils.getManualBackupErrorModules(this.context);
                if (errorModuleSet == null || errorModuleSet.size() <= 0) {
                    errorCounts = 0;
                } else {
                    LogUtil2.info(TAG, LogHelper.builder("setManualBackupAutoRun has error module, moduleSet = ").append(errorModuleSet.toString()).toString());
                    errorCounts = 0;
                    String[] errorModules = new String[errorModuleSet.size()];
                    errorModuleSet.toArray(errorModules);
                    ArrayList<Integer> errorModuleDataCountsList = buildModuleWeights(errorModules);
                    moduleCount = errorModules.length;
                    for (int i = 0; i < moduleCount; i++) {
                        String errorModule = errorModules[i];
                        int errorModuleDataCount = errorModuleDataCountsList.get(i).intValue();
                        if (this.syncAgentManager.getAgent(errorModule) != null) {
                            errorCounts += errorModuleDataCount;
                        }
                    }
                }
                // The saved progress is only passed to listeners. The counts come from the saved
                // completed count.
                int currentProgress = PrefUtils.getManualBackupAutoPauseProgress(this.context);
                int completedCount = PrefUtils.getManualBackupAutoPauseCompleteCount(this.context);
                totalCount += completedCount + errorCounts;
                this.completedDataCount.set(completedCount);
                this.totalDataCount.set(totalCount);
                LogUtil2.info(TAG, "setManualBackupAutoRun mManualBackupTotalDataCount = " + totalCount + ", mManualBackupCompletedDataCount = " + completedCount + ", pauseProgress =" + currentProgress);
                // Saved pause data is cleared only after being read, so a second call finds no
                // modules and returns without change.
                PrefUtils.clearManualBackupAutoPauseModules(this.context);
                PrefUtils.clearManualBackupAutoPauseProgress(this.context);
                PrefUtils.clearManualBackupAutoPauseCompleteCount(this.context);
                PrefUtils.setManualBackupRequiredNetworkType(this.context, 2);
                // Requests the head module, with 0 passed as the first handleSyncRequest argument.
                createManualBackupRequest(0);
                for (ISyncStateInfoListener listener : this.stateListeners) {
                    try {
                        listener.onManualBackupAutoRun(currentProgress);
                    } catch (RemoteException exp) {
                        LogUtil2.error(TAG, exp.toString());
                    }
                }
                // Cancels notification 101, which is separate from the 100 that startBackup
                // cancels.
                LogUtil2.debug("NotificationHelper", "cancelBackupAutoPauseNotification");
                ((NotificationManager) this.context.getSystemService("notification")).cancel(101);
            }
        }
    }

    /**
     * Returns the raw state code described at the field, with no mapping applied.
     */
    public int getManualState() {
        return this.manualState.get();
    }

    public int getCompletedDataCount() {
        return this.completedDataCount.get();
    }

    public int getTotalDataCount() {
        return this.totalDataCount.get();
    }

    public int getAllowedNetworkType() {
        return this.allowedNetworkType.get();
    }

    /**
     * Also persists the type, so a run resumed by autoRunManualBackup picks it up.
     */
    public void setAllowedNetworkType(int networkType) {
        this.allowedNetworkType.set(networkType);
        PrefUtils.setManualBackupRequiredNetworkType(this.context, networkType);
    }

    /**
     * The network type allowed for the manual backup (see setAllowedNetworkType).
     */
    public int getNetworkType() {
        return this.allowedNetworkType.get();
    }

    /**
     * Null is ignored. Remove drops one occurrence of the listener.
     */
    public void unregisterListener(ISyncStateInfoListener listener) {
        if (listener != null) {
            this.stateListeners.remove(listener);
        }
    }

    /**
     * Null is ignored. The queue allows duplicates, so adding the same listener twice makes it get
     * each event twice.
     */
    public void registerListener(ISyncStateInfoListener listener) {
        if (listener != null) {
            this.stateListeners.add(listener);
        }
    }

    /**
     * Null is ignored, and duplicates are kept as in registerListener.
     */
    public void registerCallback(ManualSyncCallback listener) {
        if (listener != null) {
            this.manualCallbacks.add(listener);
        }
    }

    public void unregisterCallback(ManualSyncCallback listener) {
        if (listener != null) {
            this.manualCallbacks.remove(listener);
        }
    }

    /**
     * Called by stopBackup only when no modules remain.
     */
    private void notifyManualBackupStop(SyncResult result, int moduleCount) {
        Iterator it = this.stateListeners.iterator();
        while (it.hasNext()) {
            try {
                ((ISyncStateInfoListener) it.next()).onManualBackupStop(result, moduleCount);
            } catch (RemoteException exp) {
                LogUtil2.error(TAG, exp.toString());
            }
        }
    }

    /**
     * Compares the current device network type with the allowed one numerically. A smaller current
     * value is a mismatch, so allowed 2 with current 1 gives true and current 2 gives false. A
     * null context returns false.
     */
    public boolean isNetworkTypeMismatch(Context context) {
        if (context == null) {
            LogUtil2.error(TAG, "isNetworkTypeMismatch,context is null.return it.");
            return false;
        } else if (com.android.ex.chips.util.CloudUtils.getNetworkType(context) < this.allowedNetworkType.get()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves the run so that autoRunManualBackup can rebuild it: each undone module, the percentage
     * and the completed count go to preferences. State then becomes 2 and listeners get the
     * percentage. For example, 30 completed of 50 gives 3000 / 50 = 60. It returns early when
     * already paused, when no modules remain, or at 100 percent. totalDataCount must be nonzero,
     * because integer division by zero throws ArithmeticException.
     */
    final void autoPauseManualBackup() {
        if (this.manualState.get() == 2) {
            LogUtil2.info(TAG, "setManualBackupAutoPause state already is AUTO_PAUSE, just return");
            return;
        }
        int undoneModuleSize = this.undoneBackupModules.size();
        if (undoneModuleSize > 0) {
            int totalCount = this.totalDataCount.get();
            int currentProgress = (this.completedDataCount.get() * 100) / totalCount;
            if (currentProgress < 100) {
                LogUtil2.info(TAG, LogHelper.builder("setManualBackupAutoPause mManualBackupUndoneModule: ").append(this.undoneBackupModules).append(", currentProgress =").append(currentProgress).toString());
                Iterator it = this.undoneBackupModules.iterator();
                while (it.hasNext()) {
                    PrefUtils.addManualBackupAutoPauseModule(this.context, (String) it.next());
                }
                PrefUtils.setManualBackupAutoPauseProgress(this.context, currentProgress);
                PrefUtils.setManualBackupAutoPauseCompleteCount(this.context, this.completedDataCount.get());
                this.manualState.set(2);
                Iterator it2 = this.stateListeners.iterator();
                while (it2.hasNext()) {
                    try {
                        ((ISyncStateInfoListener) it2.next()).onManualBackupAutoPause(currentProgress);
                    } catch (RemoteException exp) {
                        LogUtil2.error(TAG, exp.toString());
                    }
                }
                return;
            }
            LogUtil2.info(TAG, "setManualBackupAutoPause currentProgress:" + currentProgress + " more than 100 , just return");
            return;
        }
        LogUtil2.info(TAG, LogHelper.builder("setManualBackupAutoPause mManualBackupUndoneModule:").append(this.undoneBackupModules).append(" size not right , just return").toString());
    }

    /**
     * Builds the text as module, source word, action word, an optional retry word and the outcome.
     * Sources that are neither manual nor valid add no source word, and acts other than 0 and 1
     * add no action word. The toast shows only in LogUtil2 debug mode; otherwise the text is built
     * and dropped.
     */
    public void showResultToast(String module, int act, int source, boolean isSuccess) {
        StringBuilder result = LogHelper.builder(module);
        if (SyncRequest.isManualSourceType(source)) {
            result.append("手动");
        } else if (SyncRequest.isValidSourceType(source)) {
            result.append("自动");
        }
        if (act == 0) {
            result.append("备份");
        } else if (act == 1) {
            result.append("恢复");
        }
        // any bit in the low 16 bits of the source marks a retry
        if ((0xffff & source) != 0) {
            result.append("重试");
        }
        if (isSuccess) {
            result.append("成功！");
        } else {
            result.append("失败！");
        }
        String logMsg = result.toString();
        if (LogUtil2.debugMode) {
            Toast.makeText(this.context, logMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tells every recovery callback that the run stopped. These callbacks declare no
     * RemoteException, so no catch is needed.
     */
    final void notifyManualRecoveryStop() {
        LogUtil2.info(TAG, "onManualRecoveryStop just return!");
        for (ManualSyncCallback listener : this.manualCallbacks) {
            if (listener != null) {
                listener.onStopped();
            }
        }
    }

    /**
     * Appends each module that has an agent to undoneRecoveryModules and logs the rest. It does
     * not clear the list first. The flag reset and the appends run while holding the flag's
     * monitor.
     */
    void initRecoveryInfo(String[] moduleList) {
        int moduleCount = moduleList.length;
        synchronized (this.recoveryStopPending) {
            this.recoveryStopPending.set(false);
            for (int i = 0; i < moduleCount; i++) {
                String module = moduleList[i];
                if (this.syncAgentManager.getAgent(module) != null) {
                    this.undoneRecoveryModules.add(module);
                } else {
                    LogUtil2.error(TAG, "initManualRecoveryInfo agent == null. module = " + module);
                }
            }
        }
    }

    /**
     * Maps the fixed module keys to resource strings. Any other key, including null, returns null,
     * and notifyManualBackupAllCompleted then shows no notification.
     */
    public String getModuleName(String module) {
        if ("contact".equals(module)) {
            return this.context.getString(R.string.module_contact);
        }
        if ("note".equals(module)) {
            return this.context.getString(R.string.module_note);
        }
        if ("calendar".equals(module)) {
            return this.context.getString(R.string.module_calendar);
        }
        if ("bookmark".equals(module)) {
            return this.context.getString(R.string.module_bookmark);
        }
        if ("calllogs".equals(module)) {
            return this.context.getString(R.string.module_calllogs);
        }
        if ("sms".equals(module)) {
            return this.context.getString(R.string.module_sms);
        }
        if ("setting".equals(module)) {
            return this.context.getString(R.string.module_setting);
        }
        if ("app_layout".equals(module)) {
            return this.context.getString(R.string.module_app_layout);
        }
        return null;
    }

    /**
     * Gives modules weight 10 when an agent exists and 0 otherwise, in input order, so a known and
     * an unknown module give [10, 0]. Callers read the result by position, so it has the same
     * length as the input.
     */
    ArrayList<Integer> buildModuleWeights(String[] modules) {
        ArrayList<Integer> result = new ArrayList();
        int moduleCount = modules.length;
        for (int i = 0; i < moduleCount; i++) {
            if (this.syncAgentManager.getAgent(modules[i]) != null) {
                result.add(Integer.valueOf(10));
            } else {
                result.add(Integer.valueOf(0));
            }
        }
        return result;
    }

    /**
     * Sends one scheduler request per module with source value 65536. No module list is tracked
     * here.
     */
    private void createAutoRequest(int act, String[] moduleList) {
        LogUtil2.debug(TAG, "createAutoRequest");
        for (String module : moduleList) {
            this.syncTaskManager.requestSync(module, act, 65536);
        }
    }

    /**
     * Sets the network type required by the module's queued manual requests of this act; true when
     * a queued request was changed.
     */
    public boolean setModuleNetworkType(String module, int act, int networkType) {
        // Returns the scheduler's canSync result for the same three arguments.
        return this.syncTaskManager.canSync(module, act, networkType);
    }

    /**
     * Copies every processCounts entry whose key starts with a module name directly followed by
     * the user id. For example, module sms and user 0 match any key beginning with sms0. A key
     * that matches several modules is stored once.
     */
    public Map<String, Integer> collectMatchingProcesses(String[] moduleList, int userId) {
        Map<String, Integer> result = new HashMap();
        synchronized (SyncStateInfoManager.class) {
            int moduleCount = moduleList.length;
            for (int i = 0; i < moduleCount; i++) {
                for (Map.Entry<String, Integer> entry : this.processCounts.entrySet()) {
                    if (((String) entry.getKey()).startsWith(moduleList[i] + userId)) {
                        result.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Removes the entries collectMatchingProcesses would return. It removes through the iterator
     * so that the map can change while being walked.
     */
    public void clearProcess(String[] moduleList, int userId) {
        synchronized (SyncStateInfoManager.class) {
            int moduleCount = moduleList.length;
            for (int i = 0; i < moduleCount; i++) {
                Iterator<Map.Entry<String, Integer>> it = this.processCounts.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Integer> entry = it.next();
                    if (((String) entry.getKey()).startsWith(moduleList[i] + userId)) {
                        LogUtil2.info(BaseProcessActivity.TAG, "clearProcess remove :" + ((String) entry.getKey()));
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Handles one ended backup module. Modules not in the undone list are ignored, so a repeated
     * end report does nothing. Listeners then get the counts. Unless the failure was network
     * related, the module is removed and the new head is requested.
     */
    void setManualBackupModuleEnd(int userId, String module, SyncRequest request, SyncResult result, boolean isSuccess) {
        if (!this.undoneBackupModules.contains(module)) {
            LogUtil2.info(TAG, "setManualBackupModuleEnd module [" + module + "] not in UndoneModule List, just return!");
            return;
        }
        LogUtil2.info(TAG, "setManualBackupModuleEnd manual  [" + module + "], isSuccess=" + isSuccess);
        boolean isNetworkTypeMismatch;
        // A failure with a null or ignorable result takes the else branch and counts toward
        // completed like a success.
        if (!isSuccess && result != null && !result.isIgnorable()) {
            if (result.isNetworkTypeMismatch() || result.isNetworkUnavailable()) {
                isNetworkTypeMismatch = true;
            } else {
                PrefUtils.setManualBackupErrorTips(this.context, result.getErrorMessage(request.getRequestSource()));
                PrefUtils.addManualBackupErrorModule(this.context, module);
                isNetworkTypeMismatch = false;
            }
        } else {
            Integer moduleDataCount = this.moduleDataCounts.get(module);
            if (moduleDataCount != null) {
                LogUtil2.info(TAG, "setManualBackupModuleEnd completed count incr=" + moduleDataCount);
                this.completedDataCount.addAndGet(moduleDataCount);
            }
            isNetworkTypeMismatch = false;
        }
        int completedCount = this.completedDataCount.get();
        int totalCount = this.totalDataCount.get();
        // Clamps completed to total, so completed 30 with total 20 is stored as 20 and progress
        // never passes 100 percent.
        if (completedCount > totalCount) {
            this.completedDataCount.set(totalCount);
            completedCount = totalCount;
        }
        LogUtil2.info(TAG, LogHelper.joinBuilder("setManualBackupModuleEnd completedCount: ", completedCount, " totalCount:", totalCount, ", isNetworkTypeMismatch: ").append(isNetworkTypeMismatch).toString());
        for (ISyncStateInfoListener listener : this.stateListeners) {
            try {
                listener.onManualBackupModuleEnd(module, totalCount, completedCount, isSuccess);
            } catch (RemoteException exp) {
                LogUtil2.error(TAG, exp.toString());
            }
        }
        // Error failures still drop the module so that the run moves on. Only network failures
        // keep it queued for the pause.
        if (!isNetworkTypeMismatch) {
            this.undoneBackupModules.remove(module);
            if (this.undoneBackupModules.size() == 0) {
                this.manualState.set(0);
                notifyManualBackupAllCompleted();
                LogUtil2.info(TAG, "setManualBackupModuleEnd all done");
            }
            // With an empty list this requests nothing. userId goes through as the first
            // handleSyncRequest argument.
            createManualBackupRequest(userId);
        } else {
            // The required type goes back to 2 before pausing. The module stays in the list, so
            // the pause saves it.
            this.allowedNetworkType.set(2);
            autoPauseManualBackup();
        }
    }

    /**
     * The module is removed whatever the outcome, so a failed recovery module is not requested
     * again. The last module triggers onAllModulesEnd and no further request; earlier ones trigger
     * onModuleEnd and a request for the new head. request must be non-null, because its source is
     * read on both paths.
     */
    void setManualRecoveryModuleEnd(int userId, String module, SyncRequest request, SyncResult result, boolean isSuccess) {
        this.undoneRecoveryModules.remove(module);
        if (this.undoneRecoveryModules.size() == 0) {
            LogUtil2.info(TAG, "setManualRecoveryModuleEnd all done, last module = " + module + ", isSuccess = " + isSuccess);
            int sourceType = request.getRequestSource();
            for (ManualSyncCallback callback : this.manualCallbacks) {
                if (callback != null) {
                    callback.onAllModulesEnd(module, sourceType, isSuccess, result);
                }
            }
        } else {
            LogUtil2.info(TAG, "setManualRecoveryModuleEnd , module = " + module + ", isSuccess = " + isSuccess);
            int sourceType = request.getRequestSource();
            for (ManualSyncCallback callback : this.manualCallbacks) {
                if (callback != null) {
                    callback.onModuleEnd(module, sourceType, isSuccess, result);
                }
            }
            createNextManualRecoveryRequest(userId);
        }
    }

    /**
     * Starts are reported only for modules still in the recovery list, so a start after
     * stopRecovery cleared it is ignored.
     */
    void onManualRecoveryModuleStart(String module) {
        if (!this.undoneRecoveryModules.contains(module)) {
            LogUtil2.info(TAG, "onManualRecoveryModuleStart module [" + module + "] not in UndoneModule List, just return!");
        } else {
            for (ManualSyncCallback callback : this.manualCallbacks) {
                if (callback != null) {
                    callback.onModuleStart(module);
                }
            }
        }
    }

    /**
     * Starts a fresh run by clearing the counters and lists and setting state 1. Only modules with
     * an agent are kept, each adding its weight to the total, so weights [10, 10] for two known
     * modules give 20. moduleWeights is read by position and needs at least as many entries as
     * moduleList. Saved error and pause data are cleared so that an old pause cannot be resumed.
     */
    void initManualBackupInfo(String[] moduleList, ArrayList<Integer> moduleWeights) {
        this.moduleDataCounts.clear();
        this.undoneBackupModules.clear();
        this.totalDataCount.set(0);
        this.completedDataCount.set(0);
        this.manualState.set(1);
        this.stopPending.set(false);
        for (int i = 0; i < moduleList.length; i++) {
            String module = moduleList[i];
            int moduleDataCount = moduleWeights.get(i);
            if (this.syncAgentManager.getAgent(module) != null) {
                this.moduleDataCounts.put(module, moduleDataCount);
                this.undoneBackupModules.add(module);
                this.totalDataCount.addAndGet(moduleDataCount);
            } else {
                LogHelper.concatAndLogError("initManualBackupInfo agent == null. module = ", module, TAG);
            }
        }
        PrefUtils.clearManualBackupErrorModules(this.context);
        PrefUtils.clearManualBackupAutoPauseModules(this.context);
        PrefUtils.clearManualBackupAutoPauseProgress(this.context);
        PrefUtils.clearManualBackupAutoPauseCompleteCount(this.context);
        LogUtil2.info(TAG, "initManualBackupInfo mManualBackupUndoneModule.size()=" + this.undoneBackupModules.size() + " mManualBackupDataTotalCount=" + this.totalDataCount);
    }

    /**
     * A RemoteException from one listener is logged and the remaining listeners still get the
     * start.
     */
    void onAutoSyncModuleStart(String module, int act) {
        for (ISyncStateInfoListener listener : this.stateListeners) {
            try {
                listener.onAutoSyncModuleStart(module, act);
            } catch (RemoteException exp) {
                LogUtil2.error(TAG, exp.toString());
            }
        }
    }

    /**
     * Same fan-out as onAutoSyncModuleStart, carrying the act and outcome.
     */
    void onAutoSyncModuleEnd(String module, int act, boolean isSuccess) {
        for (ISyncStateInfoListener listener : this.stateListeners) {
            try {
                listener.onAutoSyncModuleEnd(module, act, isSuccess);
            } catch (RemoteException exp) {
                LogUtil2.error(TAG, exp.toString());
            }
        }
    }

    /**
     * Same fan-out for a manual backup module start. There is no undone-list check here, unlike
     * the recovery start.
     */
    void onManualBackupModuleStart(String module) {
        for (ISyncStateInfoListener listener : this.stateListeners) {
            try {
                listener.onManualBackupModuleStart(module);
            } catch (RemoteException exp) {
                LogUtil2.error(TAG, exp.toString());
            }
        }
    }

    /**
     * onModuleStart fires for each listed module start, onModuleEnd for each module except the
     * last, and onAllModulesEnd for the last. onStopped fires when stopRecovery finds the list
     * already empty.
     */
    public interface ManualSyncCallback {
        void onAllModulesEnd(String module, int sourceType, boolean isSuccess, SyncResult result);

        void onModuleEnd(String module, int sourceType, boolean isSuccess, SyncResult result);

        void onModuleStart(String module);

        void onStopped();
    }
}
