/*
 * Front door for sync scheduling. One process-wide instance wraps the SyncPolicyManager and checks
 * backup and recovery requests against the user's switches in PrefUtils before submitting them. It
 * also turns switch changes into reports, stored preferences, cancelled queued requests and new
 * requests. Every request path ends in one of three submitRequest overloads: plain, with extra
 * flags, or with a time. The switch setters store the preference before issuing any request. The
 * lifecycle methods each forward a single call to the policy manager, and the target is noted at
 * each method because it is not always the one its name suggests.
 */
package com.coloros.cloud.scheduler;

import android.text.TextUtils;

import com.coloros.cloud.AppComponent;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.agent.InwardBaseSyncAgent;
import com.coloros.cloud.agent.OutwardBaseSyncAgent;
import com.coloros.cloud.agent.SyncAgent;
import com.coloros.cloud.agent.remote.RemoteNoteSyncAgent;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.policy.SyncPolicyManager;
import com.coloros.cloud.policy.SyncRequest;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;

/**
 * Entry point for scheduling module syncs. Every request method here first applies the
 * backup-switch and auto-sync-switch checks, then hands the request to SyncPolicyManager.
 */
public class SchedulerManager {
    private static final String TAG = "SchedulerManager";
    /**
     * Sync type values; SyncResultProcessHandler declares the same 0 and 1.
     */
    private static final int SYNC_TYPE_BACKUP = 0;
    private static final int SYNC_TYPE_RECOVERY = 1;
    /**
     * Request sources passed to the policy manager; SyncResultProcessHandler declares identical
     * AUTO and MANUAL values, so both classes must change together.
     */
    private static final int REQUEST_SOURCE_AUTO = 65536;
    private static final int REQUEST_SOURCE_MANUAL = 131072;
    private static final int REQUEST_SOURCE_TIMED_AUTO = 1114112;
    private final SyncPolicyManager policyManager;
    /**
     * Cast to AppComponentImpl wherever an Android Context or the agent manager is needed, so
     * another AppComponent implementation fails with ClassCastException on those paths.
     */
    private final AppComponent context;
    private static volatile SchedulerManager instance;

    private SchedulerManager(AppComponent context) {
        this.policyManager = SyncPolicyManager.getInstance(context);
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field. The first caller's context builds the instance
     * and the policy manager, and contexts passed later are ignored.
     */
    public static SchedulerManager getInstance(AppComponent context) {
        if (instance == null) {
            synchronized (SchedulerManager.class) {
                if (instance == null) {
                    instance = new SchedulerManager(context);
                }
            }
        }
        return instance;
    }

    public void registerListener(SyncCallback cb) {
        policyManager.registerCallback(cb);
    }

    /**
     * Forwards to the policy's handleTimedSync, the same call that onRequestFinished and
     * startAutoSync make.
     */
    public void stopAll() {
        policyManager.handleTimedSync();
    }

    /**
     * pauseAll, resumeAll, startAll, restartAll and cancelPending each forward one call:
     * scheduleNextRequest, startSync, stopSync, cancelSync and initSync respectively.
     */
    public void pauseAll() {
        if (policyManager != null) {
            policyManager.scheduleNextRequest();
        }
    }

    public void resumeAll() {
        if (policyManager != null) {
            policyManager.startSync();
        }
    }

    /**
     * setManualSyncEnabled calls this first, so a manual switch change runs the policy's stopSync
     * before anything else.
     */
    public void startAll() {
        if (policyManager != null) {
            policyManager.stopSync();
        }
    }

    public void restartAll() {
        if (policyManager != null) {
            policyManager.cancelSync();
        }
    }

    /**
     * True only when all three hold: the source passes SyncRequest.isValidSourceType, the module
     * is a configured sync module, and the timing-backup preference is off. Callers apply it to
     * backup requests only, so recovery ignores the timing switch.
     */
    private boolean isTimingBackupRequestRejected(String module, int requestSource) {
        return SyncRequest.isValidSourceType(requestSource) && SyncConfigManager.isInSyncModules(module)
                && !PrefUtils.isTimingBackupEnabled(((AppComponentImpl) context).getContext());
    }

    public void cancelPending() {
        if (policyManager != null) {
            policyManager.initSync();
        }
    }

    /**
     * Answers from the policy's hasPendingRequest for this module, type and source, and false when
     * no policy manager is held.
     */
    public boolean canSync(String module, int syncType, int requestSource) {
        if (policyManager != null) {
            return policyManager.hasPendingRequest(module, syncType, requestSource);
        }
        return false;
    }

    /**
     * Applies to both sync types, but only to soft-delete modules whose per-module auto-sync
     * preference is off. For example, a recovery from a valid source for such a module with its
     * switch off is dropped.
     */
    private boolean isAutoSyncRequestRejected(String module, int requestSource) {
        return SyncRequest.isValidSourceType(requestSource) && SyncConfigManager.isSoftDeleteModule(module)
                && !PrefUtils.isAgentAutoSyncEnabled(((AppComponentImpl) context).getContext(), module);
    }

    /**
     * Same filtering as requestSync, but submits through the overload that carries extraFlags;
     * setManualSyncEnabled uses this path.
     */
    public void handleSyncRequest(int extraFlags, String module, int syncType, int requestSource) {
        // The checks run in order, timing-backup rejection for backups and then auto-sync
        // rejection. The first match logs and returns without submitting.
        if (SYNC_TYPE_BACKUP == syncType && isTimingBackupRequestRejected(module, requestSource)) {
            LogUtil2.w(TAG, "isTimingBackupRequestRejected module:" + module
                    + " requestSource:" + requestSource);
            return;
        }
        if (isAutoSyncRequestRejected(module, requestSource)) {
            LogUtil2.w(TAG, "isAutoSyncRequestRejected module:" + module
                    + " requestSource:" + requestSource);
            return;
        }
        policyManager.submitRequest(extraFlags, module, syncType, requestSource);
    }

    public void requestSync(String module, int syncType, int requestSource) {
        if (SYNC_TYPE_BACKUP == syncType && isTimingBackupRequestRejected(module, requestSource)) {
            LogUtil2.w(TAG, "isTimingBackupRequestRejected module:" + module
                    + " requestSource:" + requestSource);
            return;
        }
        if (isAutoSyncRequestRejected(module, requestSource)) {
            LogUtil2.w(TAG, "isAutoSyncRequestRejected module:" + module
                    + " requestSource:" + requestSource);
            return;
        }
        policyManager.submitRequest(module, syncType, requestSource);
    }

    /**
     * Logs before filtering, so even a rejected timed request leaves this line; time goes
     * unchanged to the timed submitRequest overload.
     */
    public void requestSyncAtTime(String module, int syncType, int requestSource, long time) {
        LogUtil2.w(TAG, "handleSyncRequestAtTime module:" + module
                + " requestSource:" + requestSource);
        if (SYNC_TYPE_BACKUP == syncType && isTimingBackupRequestRejected(module, requestSource)) {
            LogUtil2.w(TAG, "isTimingBackupRequestRejected module:" + module
                    + " requestSource:" + requestSource);
            return;
        }
        if (isAutoSyncRequestRejected(module, requestSource)) {
            LogUtil2.w(TAG, "isAutoSyncRequestRejected module:" + module
                    + " requestSource:" + requestSource);
            return;
        }
        policyManager.submitRequest(module, syncType, requestSource, time);
    }

    /**
     * A null module is ignored; any other module is requested as a recovery with the given source
     * and passes requestSync's filters.
     */
    public void requestSyncForSource(String module, int requestSource) {
        if (module == null) {
            return;
        }
        requestSync(module, SYNC_TYPE_RECOVERY, requestSource);
    }

    /**
     * Skips the policy queue and the switch checks and asks the module's agent for an auto sync
     * with argument 0. Outward and inward agents are skipped while a backup is in progress, the
     * remote note agent has no such guard, and a missing agent or any other agent type does
     * nothing.
     */
    public void doBackup(String module) {
        if (module == null) {
            return;
        }
        SyncAgent syncAgent = ((AppComponentImpl) context).getAgentManager().getAgent(module);
        if (syncAgent != null) {
            if (syncAgent instanceof OutwardBaseSyncAgent) {
                OutwardBaseSyncAgent outwardAgent = (OutwardBaseSyncAgent) syncAgent;
                if (!outwardAgent.isInBackupProgress()) {
                    outwardAgent.sendAutoSyncRequest(0);
                    LogUtil2.i(TAG, "doBackup module:" + module);
                }
            } else if (syncAgent instanceof InwardBaseSyncAgent) {
                InwardBaseSyncAgent inwardAgent = (InwardBaseSyncAgent) syncAgent;
                if (!inwardAgent.isInBackupProgress()) {
                    inwardAgent.sendAutoSyncRequest(0);
                    LogUtil2.i(TAG, "doBackup module:" + module);
                }
            } else if (syncAgent instanceof RemoteNoteSyncAgent) {
                ((RemoteNoteSyncAgent) syncAgent).requestAutoSync(0);
                LogUtil2.i(TAG, "doBackup module:" + module);
            }
        }
    }

    /**
     * 设置备份开关
     *
     * @param module       module名
     * @param enable       开关状态
     */
    public void setAutoSyncEnabled(String module, boolean enable, boolean showReminder) {
        LogUtil2.w(TAG, "setAutoSyncEnabled module = " + module + " enable = " + enable);
        // An empty or null module returns before anything is reported or stored.
        if (TextUtils.isEmpty(module)) {
            return;
        }
        CloudUtils.reportSwitchChange(((AppComponentImpl) context).getContext(), module,
                "SchedulerManager_setAutoSyncEnabled", enable);
        PrefUtils.setAutoSyncEnabled(((AppComponentImpl) context).getContext(), module, enable, showReminder);
        // Disabling cancels only the AUTO and TIMED_AUTO sources; queued MANUAL requests for the
        // module stay.
        if (!enable) {
            policyManager.cancelRequest(module, REQUEST_SOURCE_AUTO);
            policyManager.cancelRequest(module, REQUEST_SOURCE_TIMED_AUTO);
            return;
        }
        if (!SyncConfigManager.isModuleSupported(((AppComponentImpl) context).getContext(), module)) {
            return;
        }
        // Enabling a supported module passes this manager and the module to SyncTaskRunnable on a
        // background thread instead of requesting here.
        ThreadUtils.runInBackground(new SyncTaskRunnable(this, module));
    }

    /**
     * 设置手动触发模块同步开关（手动恢复与手动备份）
     */
    public void setManualSyncEnabled(int extraFlags, String module, boolean enable,
                                     boolean showReminder) {
        LogUtil2.w(TAG, "setManuSyncEnable module = " + module + " enable = " + enable);
        if (TextUtils.isEmpty(module)) {
            return;
        }
        this.startAll();
        CloudUtils.reportSwitchChange(((AppComponentImpl) context).getContext(), module,
                "SchedulerManager_setManuSyncEnable", enable);
        // Stored through the same PrefUtils.setAutoSyncEnabled that setAutoSyncEnabled uses.
        PrefUtils.setAutoSyncEnabled(((AppComponentImpl) context).getContext(), module, enable, showReminder);
        // Unlike setAutoSyncEnabled, disabling here cancels all three sources, MANUAL included.
        if (!enable) {
            policyManager.cancelRequest(module, REQUEST_SOURCE_MANUAL);
            policyManager.cancelRequest(module, REQUEST_SOURCE_AUTO);
            policyManager.cancelRequest(module, REQUEST_SOURCE_TIMED_AUTO);
            return;
        }
        if (!SyncConfigManager.isModuleSupported(((AppComponentImpl) context).getContext(), module)) {
            return;
        }
        // 先请求恢复，再请求备份
        handleSyncRequest(extraFlags, module, SYNC_TYPE_RECOVERY, REQUEST_SOURCE_MANUAL);
        // The backup still goes through the timing-backup check. If isValidSourceType accepts the
        // manual source and the module is a sync module with timing backup off, only the recovery
        // is submitted.
        handleSyncRequest(extraFlags, module, SYNC_TYPE_BACKUP, REQUEST_SOURCE_MANUAL);
    }

    /**
     * 指定时间设置备份开关
     *
     * @param module 模块名称
     * @param enable 是否开关
     * @param time   时间
     */
    public void setSyncEnabledAtTime(String module, boolean enable, long time) {
        // Nothing is reported or stored here, unlike the other setters; this method only cancels
        // or schedules.
        if (TextUtils.isEmpty(module)) {
            return;
        }
        if (!enable) {
            policyManager.cancelRequest(module, REQUEST_SOURCE_AUTO);
            policyManager.cancelRequest(module, REQUEST_SOURCE_TIMED_AUTO);
            return;
        }
        if (!SyncConfigManager.isModuleSupported(((AppComponentImpl) context).getContext(), module)) {
            return;
        }
        // Recovery, then backup, at the same time, both with the AUTO source and both filtered in
        // requestSyncAtTime.
        requestSyncAtTime(module, SYNC_TYPE_RECOVERY, REQUEST_SOURCE_AUTO, time);
        requestSyncAtTime(module, SYNC_TYPE_BACKUP, REQUEST_SOURCE_AUTO, time);
    }

    /**
     * 指定时间触发备份
     */
    public void setTimingBackupEnabledAtTime(boolean enable, long time, boolean showReminder) {
        CloudUtils.reportSwitchChange(((AppComponentImpl) context).getContext(), "timing_backup_enabled",
                "SchedulerManager_setTimingBackupEnabledAtTime", enable);
        // Stored before any request is issued, so the later requestSyncAtTime calls run
        // isTimingBackupRequestRejected after this write.
        PrefUtils.setTimingBackupEnabled(((AppComponentImpl) context).getContext(), enable, showReminder);
        String[] supportedModules = SyncConfigManager.getSyncModules();

        // Disabling cancels AUTO, MANUAL and TIMED_AUTO for every configured sync module.
        if (!enable) {
            for (String module : supportedModules) {
                policyManager.cancelRequest(module, REQUEST_SOURCE_AUTO);
                policyManager.cancelRequest(module, REQUEST_SOURCE_MANUAL);
                policyManager.cancelRequest(module, REQUEST_SOURCE_TIMED_AUTO);
            }
            return;
        }
        // Enabling schedules backups only, with no recovery, all at the same time; the formatted
        // time is logged once per module.
        for (String item : supportedModules) {
            LogUtil2.i(TAG, "=========== time " + com.android.ex.chips.util.CloudUtils.formatDateTime(time));
            requestSyncAtTime(item, SYNC_TYPE_BACKUP, REQUEST_SOURCE_AUTO, time);
        }
    }

    public void setTimingBackupEnabled(boolean enable, boolean showReminder) {
        CloudUtils.reportSwitchChange(((AppComponentImpl) context).getContext(), "timing_backup_enabled",
                "SchedulerManager_setTimingBackupEnabled", enable);
        PrefUtils.setTimingBackupEnabled(((AppComponentImpl) context).getContext(), enable, showReminder);
        String[] supportedModules = SyncConfigManager.getSyncModules();
        SyncAgent agent;
        // Each module's agent learns the new state before any cancel or request, on enable and on
        // disable alike; modules without an agent are skipped.
        for (String types : supportedModules) {
            agent = ((AppComponentImpl) context).getAgentManager().getAgent(types);
            if (agent != null) {
                agent.onAutoSyncEnabled(enable);
            }
        }
        if (!enable) {
            for (String module : supportedModules) {
                policyManager.cancelRequest(module, REQUEST_SOURCE_AUTO);
                policyManager.cancelRequest(module, REQUEST_SOURCE_MANUAL);
                policyManager.cancelRequest(module, REQUEST_SOURCE_TIMED_AUTO);
            }
            return;
        }
        // Enabling submits an immediate AUTO backup for each module, still through requestSync's
        // filters.
        for (String item : supportedModules) {
            requestSync(item, SYNC_TYPE_BACKUP, REQUEST_SOURCE_AUTO);
        }
    }

    /**
     * A module restore: a recovery request for the module from the given source.
     */
    public void triggerBackup(String module, int requestSource) {
        requestSyncForSource(module, requestSource);
    }

    /**
     * A module whose data changed: an automatic backup request.
     */
    public void triggerBackup(String module) {
        if (module == null) {
            return;
        }
        // Data-change trigger: always a backup with the AUTO source, unlike the two-argument
        // overload, which requests recovery.
        requestSync(module, SYNC_TYPE_BACKUP, REQUEST_SOURCE_AUTO);
    }

    /**
     * A finished request lets the policy take the next due one.
     */
    public void onRequestFinished() {
        policyManager.handleTimedSync();
    }

    /**
     * Run by the auto sync job: the policy takes the due requests and arms the next wakeup.
     */
    public void startAutoSync() {
        policyManager.handleTimedSync();
    }

    public void unregisterListener(SyncCallback cb) {
        policyManager.unregisterCallback(cb);
    }

    /**
     * Forwards to the policy's clearRequests; without a policy manager it does nothing.
     */
    public void reset() {
        if (policyManager != null) {
            policyManager.clearRequests();
        }
    }
}
