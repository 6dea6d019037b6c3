/*
 * Buffers statistics records on a background queue, writes each to the statistics database by its
 * data type, then decides whether to start an upload. addTask is the entry point: it checks the
 * caller's thread, refreshes oid registration under one host policy before Android Q, asks the
 * strategy whether the record is wanted and queues it on a singleton thread created on demand.
 * After each write, an upload starts when 30 records have been counted or the configured period
 * has passed since the last upload. The thread quits after three idle minutes, and release clears
 * the singleton so the next record starts a new thread.
 */
package com.heytap.statistics.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.coloros.cloud.util.CloudUtils3;
import com.heytap.statistics.StatisticsEntry;
import com.heytap.statistics.bean.ActionBean;
import com.heytap.statistics.bean.AppLogBean;
import com.heytap.statistics.bean.AppStartBean;
import com.heytap.statistics.bean.BaseEventBean;
import com.heytap.statistics.bean.CommonInfoBean;
import com.heytap.statistics.bean.DatabaseBean;
import com.heytap.statistics.bean.DownloadActionBean;
import com.heytap.statistics.bean.PageVisitBean;
import com.heytap.statistics.bean.SpecialAppStartBean;
import com.heytap.statistics.config.SwitchConfig;
import com.heytap.statistics.db.PreferenceStore;
import com.heytap.statistics.db.StatisticsDBHandler;
import com.heytap.statistics.net.NetExcuteHelper;
import com.heytap.statistics.strategy.OidConfig;
import com.heytap.statistics.strategy.StrategyManager;
import com.heytap.statistics.strategy.UploadManager;
import com.heytap.statistics.util.Logger;
import com.heytap.statistics.util.StatInit;

public class RecordThread extends QueueThread<DatabaseBean> {
    private static final String RECORD_TASK_TAG = "RecordThread";
    @SuppressLint({"StaticFieldLeak"})
    private static volatile RecordThread instance;
    private static final Object instanceLock = new Object();
    private Context appContext;

    private RecordThread(Context context) {
        super("RecordThread");
        this.appContext = context;
    }

    private void dispatch(Context context, DatabaseBean baseBean) throws Exception {
        // The data type selects both the database call and the cast, so a type that disagrees with
        // the bean's class throws ClassCastException, which processItem catches and logs; types
        // with no case are dropped without a write.
        switch (baseBean.getDataType()) {
            case 1:
                StatisticsDBHandler.addAppStart(context, (AppStartBean) baseBean);
                return;
            case 2:
                ActionBean actionBean = (ActionBean) baseBean;
                StatisticsDBHandler.addUserAction(context, actionBean.getActionId(), actionBean.getActionDate(), actionBean.getActionAmount(), actionBean);
                return;
            case 3:
                StatisticsDBHandler.addPageVisit(context, (PageVisitBean) baseBean);
                return;
            case 4:
                StatisticsDBHandler.addAppLog(context, (AppLogBean) baseBean);
                return;
            case 7:
                StatisticsDBHandler.addSpecialAppStart(context, (SpecialAppStartBean) baseBean);
                return;
            case 8:
                StatisticsDBHandler.addDownloadAction(context, (DownloadActionBean) baseBean);
                return;
            case 9:
                // Types 9 and 17 share the base-event call and 10 and 11 share the common-info
                // call; the flag is true for 17 and 11, the two types processItem uploads at once.
                StatisticsDBHandler.addBaseEvent(context, (BaseEventBean) baseBean, false);
                return;
            case 10:
                StatisticsDBHandler.addCommonInfo(context, (CommonInfoBean) baseBean, false);
                return;
            case 11:
                StatisticsDBHandler.addCommonInfo(context, (CommonInfoBean) baseBean, true);
                return;
            case 17:
                StatisticsDBHandler.addBaseEvent(context, (BaseEventBean) baseBean, true);
                return;
            default:
                return;
        }
    }

    @Override
    protected void processItem(DatabaseBean baseBean) {
        if (baseBean != null) {
            try {
                dispatch(this.appContext, baseBean);
                int type = baseBean.getDataType();
                // These immediate uploads do not return, so the count and period checks below
                // still run for the same record.
                if (type == 17 || type == 11) {
                    Logger.log(RECORD_TASK_TAG, "upload realTime data, startUploadCommonNow");
                    StatisticsEntry.uploadPending(this.appContext);
                }
                // The count rises on every record; reaching 30 starts an upload and returns before
                // the time check, so the last-upload time is not saved on this path.
                if (UploadManager.incrementRecordCount() >= 30) {
                    Logger.log(RECORD_TASK_TAG, "reach counts = 30, startUpload");
                    StatisticsEntry.startStatistics(this.appContext);
                    return;
                }
                long currentTime = System.currentTimeMillis();
                long lastTime = PreferenceStore.getLastUploadTime(this.appContext);
                // the upload period is configured in minutes
                long targetUploadperiodInMillis = ((long) StrategyManager.getInstance(this.appContext).getUploadPeriod()) * 60000L;
                // Example: a period of 5 gives 300000 ms, so a record written 301000 ms after the
                // saved time starts an upload; the time is saved first, so records within the next
                // period do not start another.
                if (currentTime - lastTime >= targetUploadperiodInMillis) {
                    Logger.log(RECORD_TASK_TAG, "reach 5 minutes, startUpload");
                    PreferenceStore.saveLastUploadTime(this.appContext);
                    StatisticsEntry.startStatistics(this.appContext);
                }
            } catch (Exception e) {
                Logger.log(RECORD_TASK_TAG, e);
            }
        }
    }

    @Override
    protected void release() {
        // Held under instanceLock so getInstance cannot return this quitting thread mid-clear; the
        // field is cleared only if it still points here, which leaves a newer instance in place.
        synchronized (instanceLock) {
            this.appContext = null;
            if (instance == this) {
                instance = null;
            }
        }
    }

    public static void addTask(Context context, DatabaseBean baseBean) {
        // Throws before any init or queueing, so callers must be on a background thread.
        if (CloudUtils3.isMainThread()) {
            throw new IllegalThreadStateException("You should not call add task on Main thread");
        }
        StatInit.init(context);
        StrategyManager strategyManager = StrategyManager.getInstance(context);
        if (strategyManager.isHostPolicyA()) {
            if (CloudUtils3.isAndroidQOrLater()) {
                Logger.log(RECORD_TASK_TAG, "androidQ not need oid, have openid already");
            } else {
                checkOidIfNeeded(context);
            }
        }
        // A result of 1 queues the record; -1 saves only types 10 and 11 through
        // addNotVerifyCommonInfo, bypassing the queue; any other value drops the record.
        int recordState = strategyManager.isDataNeeded(baseBean.getPriority(), baseBean.getDataType(), baseBean.getLabel(), baseBean.getCategory());
        if (recordState == 1) {
            try {
                getInstance(context).post(baseBean, 0);
            } catch (Exception e) {
                // post throws if the instance quit after getInstance returned it; the second
                // getInstance then sees the quit flag and builds a fresh thread.
                getInstance(context).post(baseBean, 0);
            }
        } else if (recordState == -1) {
            int type = baseBean.getDataType();
            if (type == 10 || type == 11) {
                StatisticsDBHandler.addNotVerifyCommonInfo(context, (CommonInfoBean) baseBean);
            }
        }
    }

    private static void checkOidIfNeeded(Context context) {
        OidConfig recorder = StrategyManager.getInstance(context).getRecorder();
        if (recorder == null) {
            return;
        }
        // With no recorder nothing happens, and without phone-state permission on M or later the
        // check only logs. Otherwise a missing oid registers with reason 0, and a locally fresh
        // oid stops here. A stale oid with a stored reason other than 100 re-registers with that
        // reason. Reason 100 asks the server (request 16) once the remote expiry also passes, and
        // re-registers with reason 3 if the refreshed recorder reports the oid invalid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            Logger.log(RECORD_TASK_TAG, "registerOid: no permission to read phone state!");
        } else if (!recorder.hasOid()) {
            Logger.log(RECORD_TASK_TAG, "checkOidIfNeeded: register new oid, reason = 0");
            registerOid(context, 0);
        } else if (!recorder.isExpired(true)) {
            Logger.log(RECORD_TASK_TAG, "checkOidIfNeeded: not expired(local)");
        } else {
            int reason = recorder.getRegisterReason();
            if (reason != 100) {
                Logger.log(RECORD_TASK_TAG, "checkOidIfNeeded: register new oid, reason = %s", Integer.valueOf(reason));
                registerOid(context, reason);
            } else if (recorder.isExpired(false)) {
                Logger.log(RECORD_TASK_TAG, "checkOidIfNeeded: check oid if oid valid from server");
                OidConfig oid = StrategyManager.getInstance(context).getRecorder();
                if (NetExcuteHelper.updateOidConfig(context, 16, -1) && oid != null && !oid.isValid()) {
                    registerOid(context, 3);
                }
            } else {
                Logger.log(RECORD_TASK_TAG, "checkOidIfNeeded: not expired(remote)");
                Logger.log(RECORD_TASK_TAG, "checkOidIfNeeded: ok");
            }
        }
    }

    private static void registerOid(Context context, int reason) {
        OidConfig oid = StrategyManager.getInstance(context).getRecorder();
        // Nothing is sent unless the recorder allows registration and both SwitchConfig flags are
        // set.
        if (oid == null || !oid.shouldRegister() || !SwitchConfig.switchOn || !SwitchConfig.ctaPassed) {
            return;
        }
        // Request 15 carries the reason; the request is marked on the recorder whichever way the
        // call returns.
        if (NetExcuteHelper.updateOidConfig(context, 15, reason)) {
            oid.markRegisterRequested();
        } else {
            oid.markRegisterRequested();
        }
    }

    private static RecordThread getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null || instance.isQuit()) {
                // The application context is stored, so the long-lived singleton does not keep the
                // caller's context; the thread is started before return because post needs its
                // handler.
                instance = new RecordThread(context.getApplicationContext());
                instance.start();
            }
            return instance;
        }
    }

    @Override
    protected long getIdleDelay() {
        // Three minutes without new records before the looper quits.
        return 180000;
    }
}
