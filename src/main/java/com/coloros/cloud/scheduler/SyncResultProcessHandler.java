/*
 * Turns the outcome of one sync request into queue changes. Each failing result is matched against
 * an ordered chain of checks and the request is removed, retried with a code, replaced, discarded
 * or resubmitted; success stamps the last sync time and, for backups, starts file sync. Manual
 * recoveries follow their own path and return without the final report. Other paths, except two
 * early returns in the retryable branch, end by reporting the result as backup or recovery
 * according to the request's sync type at that moment. Album results also store a metadata code,
 * and a backup-fail counter in PrefUtils links auth-backup errors with later album successes.
 */
package com.coloros.cloud.scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.ActivityLifecycleTracker;
import com.coloros.cloud.AppComponent;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.R;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.activity.BaseProcessActivity;
import com.coloros.cloud.agent.remote.NoteDbUtil;
import com.coloros.cloud.cover.CoverPrefUtils;
import com.coloros.cloud.file.CloudSyncFilesManager;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.policy.SyncPolicyManager;
import com.coloros.cloud.policy.SyncRequest;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.sdk.SyncResultHelper;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PolicyCache;
import com.coloros.cloud.util.PrefUtils;

public class SyncResultProcessHandler {
    private static final String TAG = "SyncResultProcessHandler";
    /**
     * These mirror SchedulerManager's constants and must stay equal to them.
     */
    private static final int SYNC_TYPE_BACKUP = 0;
    private static final int SYNC_TYPE_RECOVERY = 1;
    private static final int REQUEST_SOURCE_AUTO = 65536;
    private static final int REQUEST_SOURCE_MANUAL = 131072;
    /**
     * Package-private so ResultMessageHandler can resolve string resources through it.
     */
    final Context context;
    private final SyncPolicyManager policyManager;
    private CloudSyncFilesManager fileManager;
    private final Handler handler;
    private final AppComponent host;

    public SyncResultProcessHandler(Context context, AppComponent syncService,
                                    SyncPolicyManager policyManager) {
        this.policyManager = policyManager;
        this.context = context;
        this.host = syncService;
        this.fileManager = ((AppComponentImpl) host).getFileSyncManager();
        // Bound to the main looper, so the messages posted below are handled on the main thread
        // whatever thread delivers the result.
        this.handler = new ResultMessageHandler(this, this.context.getMainLooper());
    }

    /**
     * Removes the request, then tells the host's sync manager it finished. Used on success, on
     * exhausted retries and before a full-backup restart.
     */
    private void finishRequest(SyncRequest request) {
        policyManager.removeRequest(request);
        ((AppComponentImpl)host).getSyncManager().onRequestFinished();
    }


    /**
     * Precondition: syncRequest must be non-null; a null request throws before any cache or queue
     * change.
     */
    public void handleSyncResult(SyncRequest syncRequest, SyncResult syncResult) {
        LogUtil2.i(TAG, "currentTimeMillis = " + System.currentTimeMillis());
        if (syncRequest == null) {
            throw new NullPointerException("syncRequest is null");
        }
        // The cache entry is dropped before branching, so it goes on every path, including the
        // manual-recovery return.
        PolicyCache.remove(syncRequest);
        String module = syncRequest.getModule();
        // Read once; a value of 0 later means retries are used up, and that check ranks below the
        // first three failure cases.
        int retryCount = syncRequest.getRetryTimes();
        // Album only, when a result exists. A code of 0 is stored as 15 and other codes as they
        // are, so 0 becomes 15 and 7 stays 7; recovery and backup differ only in the log line.
        if ("album".equals(module)) {
            if (syncResult != null) {
                String modules = syncRequest.getModule();
                int resultCodes = SyncResultHelper.getSyncResultCode(
                        SyncResultHelper.getSyncResultMsg(syncResult));
                if (syncRequest.getSyncType() == SYNC_TYPE_RECOVERY) {
                    if (resultCodes == 0) {
                        resultCodes = 15;
                    }
                    com.android.ex.chips.util.CloudUtils.setMetaDataCode(CloudApplication.appContext, modules, resultCodes);
                    LogUtil2.i(TAG, "performRecovery result code = " + resultCodes);
                } else {
                    if (resultCodes == 0) {
                        resultCodes = 15;
                    }
                    com.android.ex.chips.util.CloudUtils.setMetaDataCode(CloudApplication.appContext, modules, resultCodes);
                    LogUtil2.i(TAG, "performRecovery backup result code = " + resultCodes);
                }
            }
        }

        if (syncRequest.getRequestSource() == REQUEST_SOURCE_MANUAL &&
                syncRequest.getSyncType() == SYNC_TYPE_RECOVERY) { // 手动恢复逻辑
            LogUtil2.i(TAG, "REQUEST_SOURCE_MANUAL isSuccess\uff0c module = " + module);
            // Removed up front, so neither outcome here calls finishRequest or onRequestFinished.
            policyManager.removeRequest(syncRequest);
            // isEmpty marks success; only setting and app_layout also record a cover restore flag.
            if (syncResult.isEmpty()) {
                if (!TextUtils.isEmpty(module)) {
                    if (TextUtils.equals(module, "setting")) {
                        CoverPrefUtils.setRestoreSettingSuccess(CloudApplication.appContext);
                    } else if (TextUtils.equals(module, "app_layout")) {
                        CoverPrefUtils.setRestoreDesktopSuccess(CloudApplication.appContext);
                    }
                }
                // 记录请求成功的上次同步时间
                PrefUtils.putSyncLastTime(context, module, syncRequest.getSyncType(),
                        System.currentTimeMillis());
                LogUtil2.d(BaseProcessActivity.TAG, "processResult loop the pools");
                // Success asks the policy directly to schedule the next request, in place of
                // finishRequest.
                policyManager.scheduleNextRequest();
            } else {
                policyManager.cancelRequest(syncRequest.getModule(), syncRequest.getRequestSource());
                // On failure, MANUAL requests for the module are cancelled; for a basic module,
                // MANUAL requests of every configured sync module are cancelled, so one failed
                // basic restore stops the whole manual run.
                boolean isBasicModule = SyncConfigManager.isBasicModule(syncRequest.getModule());
                if (isBasicModule) {
                    for (String modules : SyncConfigManager.getSyncModules()) {
                        policyManager.cancelRequest(modules, REQUEST_SOURCE_MANUAL);
                    }
                } else {
                    policyManager.cancelRequest(syncRequest.getModule(), syncRequest.getRequestSource());
                }
            }
            // Returns before the final report, so manual recoveries never reach
            // reportRecoveryResult.
            return;
        } else { // 自动备份，手动备份和指定时间备份逻辑
            if (syncResult.isEmpty()) {
                LogUtil2.i(TAG, "REQUEST_SOURCE_AUTO isSuccess\uff0c module = " + module);
                PrefUtils.putSyncLastTime(context, module, syncRequest.getSyncType(),
                        System.currentTimeMillis());
                // The request is finished before file sync starts, and backups start it with true
                // for success.
                finishRequest(syncRequest);
                if (syncRequest.getSyncType() == SYNC_TYPE_BACKUP) {
                    fileManager.startSyncFiles(module, true);
                }
                // Album success uses the backup-fail counter: a recovery with a non-zero counter
                // resubmits an AUTO backup, and a successful backup resets the counter to 0.
                if (module.equals("album")) {
                    if (syncRequest.getSyncType() == SYNC_TYPE_RECOVERY) {
                        int times = PrefUtils.getBackupFailTryTimes(context);
                        if (times > 0) {
                            LogUtil2.i(TAG, "getBackupRetryTimes isSuccess times = " + times);
                            policyManager.submitRequest(syncRequest.getExtraFlags(), module, SYNC_TYPE_BACKUP, REQUEST_SOURCE_AUTO);
                        }
                    } else if (syncRequest.getSyncType() == SYNC_TYPE_BACKUP) {
                        PrefUtils.setBackupFailTryTimes(context, 0);
                    }
                }
            } else {
                // These first three cases are checked before retryCount, so they apply even once
                // the retries are used up. The isImeiAbsent case only posts a message and leaves
                // the request in the queue.
                if (syncResult.isUserCancel()) {
                    LogUtil2.w(TAG, "isUserCancel");
                    // A user cancel is removed without retry but still reported at the end.
                    policyManager.removeRequest(syncRequest);
                } else if (syncResult.isAuthError()) {
                    LogUtil2.w(TAG, "isAuthError.");
                    // Re-sign-in is requested only while the app is visible, but the request is
                    // retried either way.
                    if (ActivityLifecycleTracker.isAppVisible()) {
                        LogUtil2.w(TAG, "processResult() authError and reqReSignin.");
                        AccountUtils.reqReSignin(context);
                    }
                    policyManager.retryRequest(syncRequest, 4099);
                } else if (syncResult.isImeiAbsent()) {
                    LogUtil2.w(TAG, "isImeiAbsent");
                    Message message = Message.obtain();
                    // what 1 is the only value ResultMessageHandler acts on; arg1 carries the
                    // string resource id.
                    message.what = 1;
                    message.arg1 = R.string.imei_num_error;
                    handler.sendMessage(message);
                } else if (retryCount == 0) {
                    // 达到最大重试次数
                    LogUtil2.w(TAG, "reachMaxRetryCount");
                    // Exhausted retries finish the request as a success does, but without the last
                    // sync time, and a backup starts file sync with false.
                    this.finishRequest(syncRequest);
                    if (syncRequest.getSyncType() == SYNC_TYPE_BACKUP) {
                        fileManager.startSyncFiles(module, false);
                    }
                } else if (syncResult.isWaitServerMigrateData()) {
                    LogUtil2.w(TAG, "isWaitServerMigrateData");
                    policyManager.retryRequest(syncRequest, 8196);
                } else if (syncResult.isNetworkDisconnected()) {
                    LogUtil2.w(TAG, "isNetworkDisconnet or isNetworkTypeMismatch");
                    // Network disconnection is the only case that replaces the request instead of
                    // retrying it.
                    policyManager.replaceRequest(syncRequest, 8199);
                } else if (syncResult.isRequireFullBackup()) {
                    LogUtil2.w(TAG, "isRequireFullBackup");
                    ((AppComponentImpl) host).getAnchorManager().clearAnchors(module);
                    if (module.equals("note")) {
                        NoteDbUtil.deleteSyncStateForNote(context);
                    }
                    this.finishRequest(syncRequest);
                    // The same object is switched to recovery after finishRequest and then
                    // retried, so a backup needing a full backup returns as a recovery, and the
                    // final report below goes to reportRecoveryResult.
                    syncRequest.setSyncType(SYNC_TYPE_RECOVERY);
                    policyManager.retryRequest(syncRequest, 8193);
                } else if (syncResult.isRetryable()) {
                    LogUtil2.w(TAG, "hasSoftError");
                    LogUtil2.w(TAG, "hasSoftError syncRequest= " + syncRequest.toString());
                    // The isNetworkBadRequest retry applies only while the request is current. Both
                    // early returns here skip the result report.
                    if (syncResult.isNetworkBadRequest() && policyManager.isRequestCurrent(syncRequest)) {
                        LogUtil2.w(TAG, "isNetworkBadRequest");
                        policyManager.retryRequest(syncRequest, 8195);
                        return;
                    }
                    if (syncResult.isNetworkOtherException()) {
                        LogUtil2.w(TAG, "isNetworkOtherException");
                        policyManager.retryRequest(syncRequest, 8199);
                        return;
                    }
                    policyManager.retryRequest(syncRequest, 8197);
                } else if (syncResult.isAccountLoginError()) {
                    LogUtil2.w(TAG, "isAccountLoginError");
                    Message message = Message.obtain();
                    message.what = 1;
                    message.arg1 = R.string.cloud_login_error;
                    handler.sendMessage(message);
                    // The login error string is posted and the request is retried, unlike the IMEI
                    // case, which leaves the request untouched.
                    policyManager.retryRequest(syncRequest, 8194);
                } else if (syncResult.isLocalRetryable()) {
                    LogUtil2.i(TAG, "hasHardError syncResult = " + syncResult);
                    policyManager.retryRequest(syncRequest, 8197);
                } else if (syncResult.isAuthBackupError() || syncResult.isWaitFullRecovery()) {
                    LogUtil2.w(TAG, "isAuthBackupError or isWaitFullRecovery");
                    policyManager.removeRequest(syncRequest);
                    // The counter cycles: stored 0, 1 and 2 become 1, 2 and 3 and resubmit, while
                    // 3 wraps to 0 and nothing is resubmitted. After three resubmissions in a row,
                    // the fourth such failure only removes the request.
                    int times = PrefUtils.getBackupFailTryTimes(context);
                    if (times >= 3) {
                        times = 0;
                    } else {
                        times++;
                    }
                    PrefUtils.setBackupFailTryTimes(context, times);
                    if (times > 0) {
                        if (syncResult.isAuthBackupError()) {
                            LogUtil2.w(TAG, "times = " + times + ", sync module = " + module + " result code is 2030 and sync again.");
                            // isAuthBackupError resubmits recovery then backup; isWaitFullRecovery resubmits
                            // backup only.
                            policyManager.submitRequest(syncRequest.getExtraFlags(), module, SYNC_TYPE_RECOVERY, REQUEST_SOURCE_AUTO);
                            policyManager.submitRequest(syncRequest.getExtraFlags(), module, SYNC_TYPE_BACKUP, REQUEST_SOURCE_AUTO);
                        } else if (syncResult.isWaitFullRecovery()) {
                            LogUtil2.w(TAG, "times = " + times + ", sync module = " + module + " result code is LOCAL_WAIT_FULL_RECOVERY");
                            policyManager.submitRequest(syncRequest.getExtraFlags(), module, SYNC_TYPE_BACKUP, REQUEST_SOURCE_AUTO);
                        }
                    }

                } else if (syncResult.isPermissionDenied()) { // 没有权限
                    LogUtil2.w(TAG, "isPermissionDenied");
                    // Permission denial removes the request with no retry.
                    policyManager.removeRequest(syncRequest);
                } else {
                    LogUtil2.w(TAG, "no deal result :" + syncResult.toString());
                    // Any result no branch above matched is discarded.
                    policyManager.discardRequest(syncRequest);
                }
            }
        }

        // The sync type is read here, after a full-backup restart may have changed it to recovery.
        if (syncRequest.getSyncType() == SYNC_TYPE_BACKUP) { // 备份
            CloudUtils.reportBackupResult(module, syncResult.toString());
        } else { // 恢复
            CloudUtils.reportRecoveryResult(module, syncResult.toString());
        }
    }
}
