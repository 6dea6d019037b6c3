package com.coloros.cloud.policy;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.AppComponent;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.scheduler.SyncCallback;
import com.coloros.cloud.scheduler.SyncScheduler;
import com.coloros.cloud.status.DeviceStatusDispatcher;
import com.coloros.cloud.status.DeviceStatusListener;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PolicyCache;
import app.upload.crypto.FileUtil;
import text.LogHelper;
import com.oppo.ocloud.clouddisk.TaskExecutor;

import java.lang.ref.WeakReference;

/**
 * Sync scheduling coordinator that manages request lifecycle and execution policy.
 * <p>
 * Uses SyncTaskPoolsDbHelper for request queuing, SyncScheduler for execution and
 * SyncConfigManager for building requests. Handles network/charging state changes
 * and provides request lifecycle management APIs.
 * Singleton pattern with double-checked locking.
 */
public class SyncPolicyManager {
    private static final String TAG = "SyncPolicy";

    private final Context context;
    private final SyncConfigManager requestFactory;
    private final SyncTaskPoolsDbHelper requestQueue;
    private final SyncScheduler syncEngine;
    private Handler handler;

    private static volatile SyncPolicyManager instance;

    /**
     * Builds the single instance. It runs only from the first getInstance call, so
     * resetAllQueueing below runs once per process.
     */
    private SyncPolicyManager(AppComponent appComponent) {
        AppComponentImpl implAppComponent = (AppComponentImpl) appComponent;
        this.context = implAppComponent.getContext();
        this.requestQueue = SyncTaskPoolsDbHelper.getInstance(context);
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        this.requestFactory = SyncConfigManager.getInstance(context);

        this.syncEngine = new SyncScheduler(implAppComponent, this);
        // Resets queueing state on tasks already stored, before any status callback or submit can
        // start a scheduling pass.
        requestQueue.resetAllQueueing();

        // The dispatcher gets a StatusCallback that holds this policy only weakly, so the
        // registration alone does not keep it alive.
        DeviceStatusDispatcher.getInstance(context)
                .registerListener(new StatusCallback(this));
        // Dedicated thread for the SyncTask and DelayedSyncTask posts made by scheduleNextRequest.
        // It is started here and never quit.
        HandlerThread thread = new HandlerThread("delay_thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Only a successful putTask is reported and starts a scheduling pass. A rejected request is
     * logged and otherwise dropped.
     */
    private void dispatchRequest(SyncRequest request) {
        // put into regular task pools
        boolean ret = requestQueue.putTask(request);
        LogUtil2.warning(TAG, "-----SyncPolicy: SyncRequest["+request+"], putIntoTaskPoolsAndLoopTaskPools: "+ret);

        if (ret) {
            CloudUtils.reportTaskAddTask(context, request.getModule(), request.getSyncType());

            scheduleNextRequest();
        }
    }

    private void handleChargingChanged() {
        LogUtil2.verbose(TAG, "onChargingStateChanged");
        scheduleNextRequest();
    }

    private void handleNetworkChanged() {
        LogUtil2.verbose(TAG, "onNetworkChanged");
        scheduleNextRequest();
    }

    /**
     * replace origin task with new taskId.
     *
     * @param task   origin task request
     * @param taskId new task id
     */
    public void replaceRequest(SyncRequest task, int taskId) {
        // Removal uses the request as it was queued. equals compares requestId and the timing
        // fields, so the updated request may no longer match the stored entry.
        requestQueue.removeTask(task);
        SyncRequest newTask = requestFactory.updateSyncRequest(task, taskId);
        // Unlike retryRequest, this neither reports the task nor starts a scheduling pass.
        requestQueue.putTask(newTask);
    }

    /**
     * discard current task for some scene.
     *
     * @param request sync request
     */
    public void discardRequest(SyncRequest request) {
        requestQueue.resetTask(request);
    }

    /**
     * handle time sync request
     */
    public void handleTimedSync() {
        LogUtil2.verbose(TAG, "onTimedSyncRequest");
        scheduleNextRequest();
    }

    public void startSync() {
        syncEngine.pause();
    }

    /**
     * stop sync task.
     */
    public void stopSync() {
        syncEngine.resetState();
    }

    /**
     * cancel sync task.
     */
    public void cancelSync() {
        syncEngine.cancel();
    }

    /**
     * get sync policy instance.
     *
     * @param appComponent {@link AppComponentImpl}
     * @return sync policy instance.
     */
    public static SyncPolicyManager getInstance(AppComponent appComponent) {
        // appComponent is used only when the instance is first created; later calls ignore it.
        if (instance == null) {
            synchronized (SyncPolicyManager.class) {
                if (instance == null) {
                    instance = new SyncPolicyManager(appComponent);
                }
            }
        }
        return instance;
    }

    public void removeRequest(SyncRequest request) {
        LogHelper.LOGD("remove request = ", request, TAG);
        requestQueue.removeTask(request);
    }

    /**
     * execute loop task: hand qualified requests to the scheduler and schedule the earliest
     * remaining one.
     */
    public void scheduleNextRequest() {
        // The whole pass runs on TaskExecutor, so callers return before any queue work. Every
        // trigger re-reads the full queue.
        Runnable loopRunnable = () -> {
            // check login state and storage before running any task.

            if (!AccountUtils.isLogin(context)) {
                LogUtil2.warning(TAG, "loopTaskPools: account not login, do nothing.");
                return;
            } else if (!CloudUtils2.hasEnoughStorage()) {
                LogUtil2.warning(TAG, "hasEnoughStorageForSync, do nothing.");
                return;
            }
            // Expired files are deleted only when the account is logged in and storage suffices.
            FileUtil.deleteExpiredFiles();

            SyncRequest[] qualifiedRequests = requestQueue.takeQualifiedTasks();
            if (qualifiedRequests.length > 0) {
                LogUtil2.verbose(TAG, "size = " + qualifiedRequests.length);
                for (SyncRequest sr : qualifiedRequests) {
                    LogHelper.LOGD("execute :", sr, TAG);
                    // A request the engine refuses is reset in the queue rather than removed, so a
                    // later pass can take it again.
                    boolean pushed = syncEngine.pushRequest(sr);
                    if (!pushed) {
                        requestQueue.resetTask(sr);
                    }
                }
            } else {
                LogUtil2.warning(TAG, "loopTaskPools qualifiedRequests is empty");
            }
            SyncRequest earliestRequest = requestQueue.getEarliestTask();
            LogHelper.LOGW("setNextRequestAlarm: req =", earliestRequest, TAG);
            if (earliestRequest != null) {
                // Only the earliest remaining task decides the next wakeup, so one pass arms at
                // most one timer.
                PolicyCache.evictExpired();
                final long commitMills = earliestRequest.getCommitTime();

                // Due time is commit time plus execute delay. For example, 1,000,000 + 30,000
                // gives 1,030,000 ms.
                long alarmTime = commitMills + earliestRequest.getExecuteDelay();
                final String module = earliestRequest.getModule();
                // When CloudUtils.hasConnectedNetwork returns false, no wakeup is scheduled. The code-4 call is made only
                // if album tasks exist, and it passes the earliest request's module even when that
                // module is not album.
                if (!com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(CloudApplication.appContext)) {
                    if (requestQueue.hasTasksForModule("album")) {
                        com.android.ex.chips.util.CloudUtils.setMetaDataCode(CloudApplication.appContext, module, 4);
                    }
                    return;
                }
                final int networkType = earliestRequest.getNetworkType();
                if (com.android.ex.chips.util.CloudUtils.isNetworkTypeMismatch(CloudApplication.appContext, networkType)) {
                    // Pushes the due time back one hour (3,600,000 ms) when CloudUtils.isNetworkTypeMismatch accepts the
                    // request's network type.
                    alarmTime += 1000 * 60L * 60L;
                }
                long delay = alarmTime - System.currentTimeMillis();
                if (delay > 0) {
                    long calcDelay = alarmTime - System.currentTimeMillis();
                    // Under 5 s, the in-process handler also fires, once per cached request. The
                    // job below is scheduled either way. For example, a 4,000 ms delay gives both
                    // a handler post and a job at 4,000 ms.
                    if (delay < 5000 && !PolicyCache.isCached(earliestRequest)) {
                        LogUtil2.warning(TAG, "setNextRequestAlarm delay:" + calcDelay +
                                " req =" + earliestRequest);
                        PolicyCache.put(earliestRequest);
                        handler.postDelayed(new DelayedTaskRunnable(this), calcDelay);
                    }
                    CloudAutoSyncJobService.scheduleSyncDelayed(context, calcDelay);
                } else {
                    // The request is already due or overdue, so SyncTask is posted at once and no
                    // job is scheduled.
                    LogUtil2.info(TAG, "setNextRequestAlarm: req =" + earliestRequest);
                    PolicyCache.put(earliestRequest);
                    handler.post(new TaskRunnable(this));
                }
            }

        };

        TaskExecutor.execute(loopRunnable);
    }

    /**
     * switch TaskPools state from pause to resume.
     */
    public void initSync() {
        syncEngine.resume();
    }

    /**
     * @param syncCallback callback used to notify status.
     */
    public void registerCallback(SyncCallback syncCallback) {
        syncEngine.addListener(syncCallback);
    }

    /**
     * @param module     module id
     * @param syncType   sync type
     * @param sourceType source type
     */
    public boolean hasPendingRequest(String module, int syncType, int sourceType) {
        return requestQueue.updateNetworkType(module, syncType, sourceType);
    }

    public void submitRequest(int taskId, String module, int syncType, int sourceType) {
        SyncRequest syncRequest = requestFactory.createSyncRequest(taskId, module, syncType,
                sourceType);
        LogUtil2.warning(TAG, "handleSyncRequest(), module=" + module
                + ", syncType=" + syncType + ", executeDelay="
                + syncRequest.getExecuteDelay() + ", isManualSource = "
                + syncRequest.isManualSource());

        // Only the exact value 131072 (no low source bits) with module note, in any letter case,
        // skips the queue. It is pushed straight to the engine: not stored, not reported, no
        // scheduling pass, and the push result is ignored.
        if ("note".equalsIgnoreCase(module) && sourceType == 131072) {
            syncEngine.pushRequest(syncRequest);
        } else {
            dispatchRequest(syncRequest);
        }
    }

    /**
     * handle sync request.
     *
     * @param module     module id
     * @param syncType   sync type
     * @param sourceType source type
     */
    public void submitRequest(String module, int syncType, int sourceType) {
        // Same routing as the taskId overload, with taskId fixed at 0.
        SyncRequest syncRequest = requestFactory.createSyncRequest(0, module, syncType,
                sourceType);
        LogUtil2.warning(TAG, "handleSyncRequest(), module=" + module + ", syncType=" + syncType +
                ", executeDelay=" + syncRequest.getExecuteDelay() + ", isManualSource = "
                + syncRequest.isManualSource());
        if ("note".equalsIgnoreCase(module) && sourceType == 131072) {
            syncEngine.pushRequest(syncRequest);
        } else {
            dispatchRequest(syncRequest);
        }
    }

    public void submitRequest(String module, int syncType, int sourceType, long delay) {
        // Same routing, but the request is built with the caller's delay.
        SyncRequest syncRequest = requestFactory.createDelayedSyncRequest(0, module, syncType,
                sourceType, delay);
        LogUtil2.warning(TAG, "handleSyncRequest(), module=" + module
                + ", syncType=" + syncType + ", executeDelay="
                + syncRequest.getExecuteDelay() + ", isManualSource = "
                + syncRequest.isManualSource());
        if ("note".equalsIgnoreCase(module) && sourceType == 131072) {
            syncEngine.pushRequest(syncRequest);
        } else {
            dispatchRequest(syncRequest);
        }
    }

    /**
     * retry sync request associated with taskId.
     *
     * @param syncRequest sync request which to retry.
     * @param taskId      task id associated with sync request.
     */
    public void retryRequest(SyncRequest syncRequest, int taskId) {
        // Removal has to use the old request before it is updated, for the same equality reason as
        // in replaceRequest.
        requestQueue.removeTask(syncRequest);
        SyncRequest request = requestFactory.updateSyncRequest(syncRequest, taskId);

        // Going through dispatchRequest reports the task and starts a scheduling pass.
        dispatchRequest(request);
    }

    /**
     * cancel request task by module and syncType.
     *
     * @param module   module tag
     * @param syncType sync type
     */
    public void cancelRequest(String module, int syncType) {
        LogUtil2.warning(TAG, "remove request = " + syncType + "  module = " + module);
        requestQueue.removeModuleTasks(module, syncType);
    }

    public boolean isRequestCurrent(SyncRequest request) {
        String module = request.getModule();
        int syncType = request.getSyncType();
        int sourceType = request.getRequestSource();
        int currentSyncFlags = requestFactory.getSyncFlags(module, syncType, sourceType);
        // True only when the stored retry count equals the flags the factory now returns for the
        // same module, sync type and source.
        return request.getRetryTimes() == currentSyncFlags;
    }

    /**
     * @param syncCallback sync callback instance.
     */
    public void unregisterCallback(SyncCallback syncCallback) {
        syncEngine.removeListener(syncCallback);
    }

    /**
     * release policy resource
     */
    public void clearRequests() {
        requestQueue.close();
    }

    private static class StatusCallback implements DeviceStatusListener {

        /**
         * Weak so the dispatcher's registration does not pin the policy. Events after it has been
         * collected are ignored.
         */
        private final WeakReference<SyncPolicyManager> managerRef;

        public StatusCallback(SyncPolicyManager manger) {
            managerRef = new WeakReference<>(manger);
        }

        @Override
        public void onChargingStateChanged(boolean connected, int status) {
            SyncPolicyManager manager = managerRef.get();
            if (manager != null) {
                manager.handleChargingChanged();
            }
        }

        @Override
        public void onNetworkChanged(int networkType) {
            SyncPolicyManager manager = managerRef.get();
            if (manager != null) {
                manager.handleNetworkChanged();
            }
        }
    }
}
