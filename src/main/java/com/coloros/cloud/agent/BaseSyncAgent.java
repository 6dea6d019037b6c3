/*
 * Runs one module's cloud sync pass as an Android Service. onPerformSync checks the sync
 * conditions and confirms pending match ids. It then either backs up local data or recovers server
 * data, and reports progress to the caller's listener queue. Backup turns subclass metadata URIs
 * into batched requests and appends the accepted items to per-kind result files. Recovery pages
 * through the server into temp files, merges them into per-kind files, and hands their URIs and
 * MD5 values to the subclass. Each writer group is created, closed, then deleted, in that order.
 * build must run before onCreateAgent or any sync.
 */
package com.coloros.cloud.agent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponent;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.SyncStateInfoManager;
import com.coloros.cloud.account.AccountListener;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.agent.gallery.RecycleTimeCalibrater;
import com.coloros.cloud.anchor.AnchorDbHelper;
import com.coloros.cloud.anchor.Timestamped;
import com.coloros.cloud.data.Packet;
import com.coloros.cloud.data.PacketArray;
import com.coloros.cloud.data.PacketFactory;
import com.coloros.cloud.developer.DeveloperRuntime;
import com.coloros.cloud.directoryconfig.HasNewResult;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.error.CloudMessageException;
import com.coloros.cloud.policy.RecurrenceMatchIdDBHelper;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.policy.SyncRequest;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.HttpServiceProtocolAdapter;
import com.coloros.cloud.protocol.ProtocolAdapter;
import com.coloros.cloud.protocol.ProtocolDataGenerator;
import com.coloros.cloud.push.CloudMessage;
import com.coloros.cloud.response.CloudResponse;
import com.coloros.cloud.scheduler.SyncCallback;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.RuntimePermissionAlert;
import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.sdk.utils.FileProviderUtils;
import com.coloros.cloud.sdk.utils.JsonReaderHelper;
import com.coloros.cloud.sdk.utils.JsonWriterHelper;
import com.coloros.cloud.sdk.utils.MD5Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Response;
import text.LogHelper;

/**
 * Subclasses supply getModuleName and the abstract data hooks. Failures and cancellations are
 * recorded as codes on the SyncResult rather than thrown, so the outcome of a pass is read from
 * the SyncResult fields.
 */
public abstract class BaseSyncAgent extends Service
        implements SyncAgent, AgentBuilder, AccountListener {
    private static final String TAG = "BaseSyncAgent";

    protected AppComponent mCloudContext;
    protected AnchorDbHelper mAnchorDBHelper;
    protected RecurrenceMatchIdDBHelper mRecurrenceMatchIdDBHelper;
    protected ProtocolAdapter mProtocolAdapter;
    protected Context mContext;
    /**
     * Set by login and onAutoSyncEnabled, cleared by logout. isCanceled treats false as a cancel
     * for known modules, so a change in the middle of a run stops it at the next checkpoint.
     */
    protected boolean mSyncEnabled;
    /**
     * Reset to false at the start of each onPerformSync. isCanceled honours it only for recovery
     * runs of core modules.
     */
    protected boolean mIsManualRecoveryCanceled;

    /**
     * Recovery writers are created by initRecoveryJsonWriteHelper and opened lazily in
     * parseTempRecoveryFile. startRecovery then closes them, deletes their files and nulls them.
     */
    protected JsonWriterHelper mRecoveryAddJsonWriterHelper = null;
    protected JsonWriterHelper mRecoveryUpdateJsonWriterHelper = null;
    protected JsonWriterHelper mRecoveryDeleteJsonWriterHelper = null;
    protected JsonWriterHelper mRecoverySyncDeleteJsonWriterHelper = null;

    /**
     * Backup result writers are created by initBackupResultJsonWriteHelper and opened on the first
     * batch of each kind in writeBackupResultJsonArray. They are closed, then their files are
     * deleted after performBackup returns.
     */
    protected JsonWriterHelper mBackupAddResultJsonWriterHelper = null;
    protected JsonWriterHelper mBackupUpdateResultJsonWriterHelper = null;
    protected JsonWriterHelper mBackupDeleteResultJsonWriterHelper = null;
    protected JsonWriterHelper mBackupSyncDeleteResultJsonWriterHelper = null;

    /**
     * Null until onPerformSync stores the caller's queue. reportPress iterates it, so progress can
     * only be reported once a sync pass has started.
     */
    private ConcurrentLinkedQueue<SyncCallback> mSyncListeners;
    /**
     * One bundle is reused for every progress event. Each run overwrites its four keys, and
     * listeners receive the same object every time.
     */
    private Bundle mProcessBundle = new Bundle();

    /**
     * Copied from SYNC_TYPE in onPerformSync: 0 takes the backup branch and 1 the recovery branch.
     * isCanceled also reads it to scope the manual recovery cancel.
     */
    protected int mSyncType;

    /**
     * Anchor time from the last successful backup response. It stays -1 until one arrives and is
     * not reset between runs.
     */
    protected long mBackupAnchorFromServer = -1L;

    /**
     * Returns 0 unless a subclass overrides it; calcBackupDataCount below behaves the same way.
     */
    public int getNotSyncDataCount() {
        return 0;
    }

    public int calcBackupDataCount() {
        return 0;
    }

    /**
     * Returning null means clients cannot bind. The agent is driven through its SyncAgent methods
     * instead.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CloudUtils.startForegroundSync(this);
    }

    /**
     * Relies on build having set mContext and mCloudContext. Modules in the sync-module set follow
     * the shared timing-backup preference, and every other module reads its own auto-sync
     * preference. Registering as an account listener lets login, logout and auto-sync changes
     * update mSyncEnabled while a run is in progress.
     */
    @Override
    public void onCreateAgent() {
        if (SyncConfigManager.isInSyncModules(getModuleName())) {
            mSyncEnabled = PrefUtils.isTimingBackupEnabled(mContext);
        } else {
            mSyncEnabled = PrefUtils.isAgentAutoSyncEnabled(
                    ((AppComponentImpl) mCloudContext).getContext(), getModuleName());
        }
        LogUtil2.debug(TAG,
                "onCreateAgent mSyncEnabled = " + mSyncEnabled + ", module = " + getModuleName());

        ((AppComponentImpl) mCloudContext).getAccountHelper().addListener((AccountListener) this);
    }

    /**
     * Wires the agent to its component: the context, an HTTP protocol adapter built with the
     * default URL factory, the anchor store and the match-id store. It returns this, so the built
     * agent is the same service instance.
     */
    @Override
    public SyncAgent build(AppComponent cloudContext) {
        mCloudContext = cloudContext;
        mContext = ((AppComponentImpl) mCloudContext).getContext();
        mProtocolAdapter = new HttpServiceProtocolAdapter(mContext,
                DefaultURLFactory.getInstance());
        mAnchorDBHelper = ((AppComponentImpl) mCloudContext).getAnchorManager();
        mRecurrenceMatchIdDBHelper = RecurrenceMatchIdDBHelper.getInstance(mCloudContext);
        return this;
    }

    /**
     * Undoes the listener registration made in onCreateAgent.
     */
    @Override
    public void onDestroyAgent() {
        ((AppComponentImpl) mCloudContext).getAccountHelper().removeListener(this);
    }

    /**
     * Drives one run. REQUEST_SOURCE, SYNC_TYPE, INDICATOR and the module name are copied into
     * mProcessBundle before the first progress event, so listeners see them at every step.
     * Progress 100 is reported on every exit path, including the early ones after a failed check.
     */
    @Override
    public void onPerformSync(Bundle syncBundle, SyncResult syncResult,
                              ConcurrentLinkedQueue<SyncCallback> syncListeners) {
        this.mSyncListeners = syncListeners;
        mProcessBundle.putInt("REQUEST_SOURCE",
                syncBundle.getInt("REQUEST_SOURCE"));
        mProcessBundle.putInt("SYNC_TYPE",
                syncBundle.getInt("SYNC_TYPE"));
        mProcessBundle.putString("MODULE", getModuleName());
        mProcessBundle.putInt("INDICATOR",
                syncBundle.getInt("INDICATOR"));

        String module = getModuleName();
        // Cleared per run, so a cancel flag from an earlier run does not carry into this one.
        mIsManualRecoveryCanceled = false;
        mSyncType = syncBundle.getInt("SYNC_TYPE");
        int requestSource = syncBundle.getInt("REQUEST_SOURCE");
        // Subclass hook. It runs before the condition checks, so it executes even when the run is
        // then refused.
        onPreparePerformSync();

        // First progress event. Listeners receive the bundle filled just above.
        reportPress(5);

        // Of the calls inside this try, only onBackupEnd and onRecoveryEnd declare
        // ServiceConnectFailException. When one of them throws, the catch also ends the run.
        try {
            // When a check fails, the matching end hook still runs, with the failure code already
            // written into syncResult by checkSyncConditions.
            if (!checkSyncConditions(syncResult)) {
                if (mSyncType == 0) {
                    onBackupEnd(syncResult, false);
                } else {
                    onRecoveryEnd(syncResult);
                }

                reportPress(100);
                LogUtil2.warning(TAG,
                        "onPerformSync, checkSyncConditions = false");
                return;
            }
        } catch (ServiceConnectFailException e) {
            LogUtil2.error(TAG, "onPerformSync, checkSyncConditions failed.");
            reportPress(100);
            return;
        }

        // Pending match ids are confirmed before either backup or recovery, on every run that
        // passes the checks.
        performRecurrenceMatchId(syncResult);

        boolean result = true;
        if (mSyncType == 0) {
            LogUtil2.warning(TAG,
                    " ========================== start [ backup ]"
                            + ", module = " + module
                            + ", requestSource = " + requestSource
                            + " ==========================");

            // A backup request becomes a recovery when three things hold: the module has not
            // finished a recovery, the low 16 bits of the request source are not 8193, and the
            // module is outside the sync-module set. For example, a source of 0x12001 masks to
            // 0x2001, which is 8193, so that run backs up directly.
            if (!PrefUtils.isRecoveryDone(((AppComponentImpl) mCloudContext).getContext(),
                    module)
                    && !((requestSource
                    & 0xffff) == 8193)
                    && !SyncConfigManager.isInSyncModules(module)) {
                // Migration is skipped when the RuntimeEnvironment flag tested here is set, and
                // result then keeps its default of true.
                if (!RuntimeEnvironment.isOppoExp) {
                    result = migrateCloudDataOnPrevSystem(syncResult);
                }
                LogUtil2.warning(TAG,
                        "migrateCloudDataOnPrevSystem result: [" + result + "]");

                // After a successful migration, the backup request runs a recovery instead and
                // performBackup is not called on this run.
                if (result) {
                    startRecovery(syncBundle, syncResult);
                    // Set after startRecovery returns, so it replaces any localException the
                    // recovery itself recorded.
                    syncResult.localException = 11;
                } else {
                    // A failed migration skips both recovery and backup and leaves
                    // serverRspException at 4.
                    syncResult.serverRspException = 4;
                }
            } else {
                LogUtil2.warning(TAG, "performBackup:[" + module + "]");
                // The order matters. Writers must exist before performBackup writes results, and
                // they must be closed before their files are deleted.
                initBackupResultJsonWriteHelper();
                performBackup(syncBundle, syncResult);
                closeBackupResultJsonWriteHelper();
                deleteBackupResultData();
            }
        } else if (mSyncType == 1) {
            // The recovery branch always attempts migration first unless the flag is set. A
            // SYNC_TYPE other than 0 or 1 skips both branches but still runs the cleanup below.
            LogUtil2.warning(TAG,
                    " ========================== start [ recovery ]"
                            + ", module = " + module
                            + ", requestSource = " + requestSource
                            + " ==========================");

            if (!RuntimeEnvironment.isOppoExp) {
                result = migrateCloudDataOnPrevSystem(syncResult);
            }
            LogUtil2.warning(TAG,
                    "migrateCloudDataOnPrevSystem result: [" + result + "]");

            if (result) {
                LogUtil2.warning(TAG,
                        "performRecovery:[" + module + "]");
                startRecovery(syncBundle, syncResult);
            } else {
                syncResult.serverRspException = 4;
            }
        }

        // Outside developer mode, the module's sync_data working files are removed after every
        // run, whatever the outcome.
        if (!com.coloros.cloud.RuntimeEnvironment.isDeveloperMode()) {
            CloudUtils2.deleteSyncData(mContext, module, "sync_data");
        }
        // onPerformSyncDone runs only when the run was not cancelled. This isCanceled call may
        // also write a cancel code into syncResult.
        if (!isCanceled(syncResult)) {
            onPerformSyncDone(syncResult);
        }
        reportPress(100);
    }

    /**
     * The default completion step updates the daily usage statistics. A subclass that overrides it
     * without calling super drops them.
     */
    public void onPerformSyncDone(SyncResult syncResult) {
        doSyncWhenLogIn(mContext);
    }

    @Override
    public void performSyncFiles() {
        // Empty Method
    }

    public void onServerDataChanged() {
        // Empty Method
    }

    /**
     * Login re-enables syncing for this agent, regardless of the stored auto-sync preference.
     */
    @Override
    public void onAccountLogin(Account account) {
        mSyncEnabled = true;
        LogUtil2.debug(TAG, "onAccountLogin!");
    }

    @Override
    public void onAccountLogout(boolean isManualLogout, Account account) {
        // Logout disables syncing, so the next isCanceled call in a running pass cancels known
        // modules with code 15. isManualLogout is only logged here.
        mSyncEnabled = false;
        LogUtil2.debug(TAG, "onAccountLogout! module = " + getModuleName()
                + ", deleteData = " + isManualLogout);
    }

    @Override
    public void onAutoSyncEnabled(boolean enabled) {
        LogUtil2.debug(TAG, "onAutoSyncEnabled enabled = " + enabled);
        this.mSyncEnabled = enabled;
    }

    @Override
    public void processPushMessage(CloudMessage cloudMessage) {
        // Push messages are handed straight to CloudUtils.handlePushMessage; the agent keeps no
        // state from them.
        CloudUtils.handlePushMessage(cloudMessage);
    }

    /**
     * These are no-op defaults. A module that does not override performBackup or performRecovery
     * sends nothing, but onPerformSync still runs its setup and cleanup around the call.
     */
    public void performBackup(Bundle syncBundle, SyncResult syncResult) {
        // Empty Method
    }

    public void performRecovery(Bundle syncBundle, SyncResult syncResult) {
        // Empty Method
    }

    protected void onPreparePerformSync() {

    }

    protected void onBackupStart(Bundle bundle) throws ServiceConnectFailException {
        LogUtil2.warning(TAG,
                "onBackupStart module = " + getModuleName());
    }

    /**
     * onBackupEnd and onRecoveryEnd are called from onPerformSync when the condition checks fail.
     * A ServiceConnectFailException thrown by either one ends the run there.
     */
    protected void onBackupEnd(SyncResult syncResult, boolean isBackupSuccess)
            throws ServiceConnectFailException {
        LogUtil2.warning(TAG,
                "onBackupEnd module = " + getModuleName());
    }

    protected void onRecoveryStart(int recoveryType) throws ServiceConnectFailException {
        LogUtil2.warning(TAG,
                "onRecoveryStart module = " + getModuleName());
    }

    protected void onRecoveryEnd(SyncResult syncResult) throws ServiceConnectFailException {
        LogUtil2.warning(TAG,
                "onRecoveryEnd module = " + getModuleName());
    }

    /**
     * Reports two once-per-day events. If account_login_date equals today, the login event fires
     * and the stored date is moved back one day, so the equality fails on later runs today. The
     * sync event fires when statistics_last_sync_date differs from today, and today is then
     * stored, so it fires at most once per day.
     */
    private void doSyncWhenLogIn(Context context) {
        if (context == null) {
            LogUtil2.error(TAG, "doSyncWhenLogIn context is null");
            return;
        }
        String currentDate = CloudUtils.getCurrentDateString();
        String loginDeviceSum = PrefUtils.getString(context,
                "account_login_date", "");
        if (currentDate.equals(loginDeviceSum)) {
            CloudUtils.reportEvent("login_and_enable_cloud_service_device");
            Calendar c = Calendar.getInstance();
            // Calendar is lenient by default, so setting day 0 on the first of a month rolls back
            // to the last day of the previous month.
            c.set(Calendar.DATE, c.get(Calendar.DATE) - 1);
            PrefUtils.putString(context,
                    "account_login_date",
                    CloudUtils.formatDate(c));
        }
        String syncDeviceSum = PrefUtils.getString(context,
                "statistics_last_sync_date", "");
        if (!currentDate.equals(syncDeviceSum)) {
            CloudUtils.reportEvent("cloud_data_sync_occurred_device");
            PrefUtils.putString(context,
                    "statistics_last_sync_date", currentDate);
        }
    }

    /**
     * Modules in the sync-module set share the key Last_sync_date_backup_modules, so their daily
     * sync is scheduled once per day for the whole group. Any other module gets its own key; a
     * module named foo uses Last_sync_date_foo.
     */
    protected void doStatistics(String module) {
        if (SyncConfigManager.isInSyncModules(module)) {
            module = "backup_modules";
        }
        String lastSyncDateKey = "Last_sync_date_" + module;
        String currentDate = CloudUtils.getCurrentDateString();
        if (!currentDate.equals(PrefUtils.getString(mContext, lastSyncDateKey, ""))) {
            PrefUtils.putString(mContext, lastSyncDateKey, currentDate);
            CloudUtils.scheduleDailySync(module);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure. Missing permissions set
     * localException 21. A cancel sets whatever isCanceled records. No network sets
     * networkException 6. Low storage sets localException 17. Returns true only when all four
     * pass.
     */
    protected boolean checkSyncConditions(SyncResult syncResult) {
        if (!RuntimePermissionAlert.hasAllPermissions(mContext)) {
            LogUtil2.warning(TAG,
                    "onPerformSync, checkSelfPermissions denied.");
            syncResult.localException = 21;
            return false;
        }

        if (isCanceled(syncResult)) {
            LogUtil2.debug(TAG,
                    "onPerformSync, do nothing because this work should be cancel");
            return false;
        }

        if (!CloudUtils.hasConnectedNetwork(mContext)) {
            LogUtil2.warning(TAG,
                    "onPerformSync, network not connected");
            syncResult.networkException = 6;
            return false;
        }

        if (!CloudUtils2.hasEnoughStorage()) {
            LogUtil2.error(TAG,
                    "onPerformSync, hasEnoughStorageForSync is false");
            syncResult.localException = 17;
            return false;
        }
        return true;
    }

    /**
     * Asks the server whether this module has changes since anchorInMillis. A request exception,
     * failed response, blank body, unparsable JSON or missing entry for the module all give false.
     * Otherwise it returns the hasNewData flag of the first entry whose appName equals module.
     */
    protected boolean hasNewDataOnServer(String module, long anchorInMillis) {
        String token = AccountUtils.getToken(CloudApplication.appContext);
        CloudResponse checkResult = null;
        try {
            Bundle request = ProtocolDataGenerator.toServerChangeQueryBundle(
                    mContext, token, module, anchorInMillis);
            checkResult = mProtocolAdapter.execute(request);
        } catch (CloudMessageException e) {
            e.printStackTrace();
        } catch (CloudException e) {
            e.printStackTrace();
        }

        // Stays false on every path that does not find this module's entry.
        boolean hasNewData = false;
        if (checkResult != null && checkResult.isSuccess()) {
            String response = (String) checkResult.getResponseContent();
            if (LogUtil2.forceLog) {
                LogHelper.logInfo("hasNewDataOnServer, content: ",
                        response, TAG);
            }
            if (CloudUtils2.isBlank(response)) {
                return false;
            }
            try {
                // Gson maps the hasNewDataVOs array onto NewDataResult. For module m, a body of
                // {"hasNewDataVOs":[{"appName":"m","hasNewData":true}]} returns true.
                NewDataResult result = new Gson().fromJson(response, NewDataResult.class);
                if (result == null) {
                    return false;
                }
                ArrayList<ModuleAndNewData> hasNewDataResult = result.mHasNewDataResult;
                if (hasNewDataResult != null && !hasNewDataResult.isEmpty()) {
                    for (ModuleAndNewData data : hasNewDataResult) {
                        if (module.equals(data.mAppName)) {
                            hasNewData = data.mHasNewData;
                            break;
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                LogHelper.d("hasNewDataOnServer, e: ", e, TAG);
            }
        }

        LogUtil2.warning(TAG,
                "hasNewDataOnServer : " + hasNewData);
        return hasNewData;
    }

    /**
     * Recovery bracket. Writers are created before performRecovery so parseTempRecoveryFile can
     * open them, and closed afterwards. Then the writer files and the module's tmp_recovery page
     * files are deleted. The writer-file deletion is skipped in developer mode; the tmp_recovery
     * deletion is not.
     */
    private void startRecovery(Bundle syncBundle, SyncResult syncResult) {
        initRecoveryJsonWriteHelper();
        performRecovery(syncBundle, syncResult);
        closeRecoveryJsonWriteHelper();
        deleteRecoveryData();
        CloudUtils2.deleteRecoveryTmpFiles(
                mContext, getModuleName(), "tmp_recovery");
    }

    /**
     * Pulls recovery data page by page until the server marks a page final. Each successful page
     * body is saved to a temp file, whose path is appended to resultTmpFileList. The cursor parsed
     * from one page (itemIndex, totalItemCount, sessionId) is sent with the next request; the
     * first request sends -1, -1 and an empty session id. Returns the last response, or null after
     * a cancel that follows a success or an unreadable cursor.
     */
    protected CloudResponse<?> doRecoveryHttpExecute(String syncType,
                                                     Bundle bundle, int requestSource,
                                                     ArrayList<String> resultTmpFileList,
                                                     String module, SyncResult syncResult) {
        CloudResponse<?> resultRestore = null;
        Account account = ((AppComponentImpl) mCloudContext).getLoginAccount();
        PageInfo pageInfo = new PageInfo();
        pageInfo.setItemIndex(-1);
        pageInfo.setTotalItemCount(-1);
        pageInfo.setSessionId("");
        // Starts non-final so the loop runs at least once, because a new PageInfo defaults to
        // final.
        pageInfo.setFinal(false);

        PacketFactory packetFactory = ((AppComponentImpl) mCloudContext).getPacketFactory();
        reportPress(10);
        while (!pageInfo.isFinal()) {
            // Checked before each page, so a cancel between pages stops any further requests.
            if(isCanceled(syncResult)){
                return resultRestore;
            }
            bundle.putInt("itemIndex", pageInfo.getItemIndex());
            bundle.putInt("totalItemCount", pageInfo.getTotalItemCount());
            bundle.putString("sessionId", pageInfo.getSessionId());
            // For source 131072 with module setting, the stored IMEI preference is forwarded with
            // this request. It is then cleared, so the stored value is consumed by one request.
            if (requestSource == 131072
                    && "setting".equals(module)) {
                String needRecoveryImei = PrefUtils.getSettingManualRecoveryNeedImei(mContext);
                bundle.putString("needRecoveryIMEI", needRecoveryImei);
                LogUtil2.debug(TAG,
                        "needRecoveryImei = " + needRecoveryImei);
                PrefUtils.setSettingManualRecoveryNeedImei(mContext, "");
            }

            try {
                Bundle request = ProtocolDataGenerator.toBundle(mContext,
                        packetFactory, account, module, syncType, null, bundle);
                resultRestore = mProtocolAdapter.execute(request);
            } catch (CloudException e) {
                LogUtil2.error(TAG, "doRecoveryHttpExecute ConnectServerException e = " + e);
                int type = e.getErrorCode();
                // Maps the exception code onto syncResult: 400 gives networkException 7, 403 gives
                // serverRspException 3, and any other code gives networkException 9. If the
                // network is down, networkException is then set to 6 whatever the code was.
                switch (type) {
                    case 400:
                        syncResult.networkException = 7;
                        break;
                    case 403:
                        syncResult.serverRspException = 3;
                        break;
                    default:
                        syncResult.networkException = 9;
                        break;
                }
                if (!CloudUtils.hasConnectedNetwork(mContext)) {
                    syncResult.networkException = 6;
                }
                return resultRestore;
            } catch (CloudMessageException e) {
                LogHelper.e(
                        "doRecoveryHttpExecute IllegalImeiException e = ",
                        e, TAG);
                syncResult.localException = 10;
                return resultRestore;
            }

            // A null response ends paging with localException 16. The method then returns that
            // null response.
            if (resultRestore == null) {
                LogUtil2.debug(TAG,
                        "doRecoveryHttpExecute: resultRestore is null!");
                syncResult.localException = 16;
                break;
            }

            // The body is taken as a String. It is both what gets saved to the temp file and what
            // the cursor is parsed from.
            String recoveryResponse = (String) resultRestore.getResponseContent();
            if(LogUtil2.forceLog){
                LogHelper.logInfo("recover response:", recoveryResponse, TAG);
            }
            // A failed page ends paging. For error 2001, the server's anchor time is stored first
            // through updateLocalAnchorForRecovery. For album_share it is keyed by the bundle's
            // groupId turned into a string, otherwise by the module.
            if (!resultRestore.isSuccess()) {
                if(isCanceled(syncResult)) {
                    return resultRestore;
                }
                if(resultRestore.getErrCode() == 2001){
                    long anchor = resultRestore.getAnchorTime();
                    if("album_share".equals(module)){
                        updateLocalAnchorForRecovery(String.valueOf(bundle.getLong("groupId")), anchor);
                    }else {
                        updateLocalAnchorForRecovery(module, anchor);
                    }
                    LogUtil2.debug(TAG,
                            "doRecoveryHttpExecute: RSP_ANCHOR_ERROR Save Anchor:[" + module + "] " + anchor);
                }
                writeToSyncResult(resultRestore.getErrCode(), syncResult);
                break;
            }

            // After a successful page, a cancel returns null rather than the response.
            if(isCanceled(syncResult)) {
                return null;
            }

            long serverTime = resultRestore.getServerTime();
            // Every successful page updates the shared RecycleTimeCalibrater with the server's
            // time.
            RecycleTimeCalibrater.getInstance().setCurrentServerTime(serverTime);
            if (LogUtil2.forceLog) {
                LogUtil2.debug(TAG,
                        "doRecoveryHttpExecute, serverTime = " + serverTime
                                + "  responseContent = " + recoveryResponse);
            }

            // The new cursor replaces the old one. When a page has no final flag, the base
            // parsePageInfo returns a default PageInfo whose final is true, so the loop ends after
            // this page is saved.
            pageInfo = parsePageInfo(recoveryResponse);
            if (pageInfo == null) {
                LogUtil2.error(TAG, "parsePageInfo() failed");
                syncResult.localException = 5;
                return null;
            }

            try {
                // The temp file path is built from the module and the page's itemIndex. Any
                // failure while saving ends paging with localException 16, and the earlier pages
                // stay in the list.
                String tmpFileDir = CloudUtils2.getTmpRecoveryDirPath(mContext);
                String tmpRecoveryFilePath = CloudUtils2.createTmpRecoveryFilePath(
                        tmpFileDir, module, pageInfo.getItemIndex());
                CloudUtils2.saveStringToFile(recoveryResponse, tmpRecoveryFilePath);
                resultTmpFileList.add(tmpRecoveryFilePath);
                LogUtil2.debug(TAG,
                        "filePath = " + tmpRecoveryFilePath);
            } catch (Exception e) {
                LogHelper.e(
                        "doRecoveryHttpExecute saveString2File e = ",
                        e, TAG);
                syncResult.localException = 16;
                break;
            }
        }
        return resultRestore;
    }

    /**
     * Posts a body such as {"last":42} to the URL that the default factory builds for 9, 65536 and
     * the module. It returns the parsed data flag only when the result is successful, and false
     * otherwise, including after a CloudException.
     */
    protected boolean hasNewFileDataOnServer(long anchor, String module) {
        AppComponentImpl component = AppComponentImpl.getInstance();
        HasNewResult result = new HasNewResult();

        Response response = null;
        try {
            HashMap<String, String> header =
                    HttpClientHelper.buildHttpRequestHeadersNoEncypt(component);
            String url = DefaultURLFactory.getInstance().get(9,
                    65536, module);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("last", anchor);
            LogUtil2.debug("DirectoryManager",
                    "request body = " + jsonObject.toString());
            response = HttpClientHelper.getInstance().post(header,
                    url, jsonObject.toString());
            result = CloudUtils.parseResponse(response, HasNewResult.class);
        } catch (CloudException e) {
            LogHelper.e("applySpace e=", e,
                    "DirectoryManager");
        }
        // Closed outside the try, so it also runs when the post or the parsing threw a
        // CloudException.
        CloudUtils.closeQuietly(response);

        if (result != null && result.isSuccessful()) {
            LogUtil2.warning(TAG,
                    "hasNewFileDataOnServer = " + result.getData());
            return result.getData();
        } else {
            LogUtil2.warning(TAG,
                    "hasNewAlbumDataOnServer hasNewResult = "
                            + (result != null ? result.toString() : "null"));
            return false;
        }
    }

    /**
     * Sends the progress value and the shared mProcessBundle to every listener in the queue stored
     * by onPerformSync. This class reports 5, 10 and 100.
     */
    protected void reportPress(int progress) {
        for (SyncCallback callback : mSyncListeners) {
            callback.onSyncEvent(progress, mProcessBundle);
        }
    }

    /**
     * Sends any match ids stored for this account and module to the server, as the update data of
     * a confirm request. The stored rows are deleted once any response object comes back,
     * successful or not. A CloudException keeps them for a later run, and a CloudMessageException
     * records localException 10.
     */
    private void performRecurrenceMatchId(SyncResult syncResult) {
        CloudResponse<?> confirmResponse = null;
        final String module = getModuleName();
        Account account = ((AppComponentImpl) mCloudContext).getLoginAccount();

        // Requires a logged-in account, since its name is read directly. Null from loadMatchIds
        // means nothing is pending, and no request is sent.
        PacketArray<?> matchIdPacketArray =
                mRecurrenceMatchIdDBHelper.loadMatchIds(account.getName(), module);
        LogHelper.d("performRecurrenceMatchId matchIdPacketArray=",
                matchIdPacketArray, TAG);
        if (matchIdPacketArray == null) {
            return;
        }

        SyncData<PacketArray<?>> syncData = new SyncData<>();
        syncData.putUpdateData(matchIdPacketArray);
        try {
            AppComponentImpl component = ((AppComponentImpl) mCloudContext);
            PacketFactory packetFactory = component.getPacketFactory();
            Bundle bundle = ProtocolDataGenerator.toBundle(mContext,
                    packetFactory, account, module, "confirm", syncData);
            confirmResponse = mProtocolAdapter.execute(bundle);
        } catch (CloudMessageException e) {
            LogUtil2.error(TAG, "imei is empty");
            syncResult.localException = 10;
            return;
        } catch (CloudException e) {
            e.printStackTrace();
        }
        LogUtil2.info(TAG,
                "performRecurrenceMatchId confirmResponse=" + confirmResponse);

        if(confirmResponse != null) {
            mRecurrenceMatchIdDBHelper.deleteByModule(module);
        }
    }

    /**
     * Sends one module's dirty data in batches. Returns true when a batch call asked to stop (see
     * backupHttpExecute), and false when every batch went through or there was nothing to send.
     * All delete files are read first and merged into one request. The add, update and syncdelete
     * files follow, each read in chunks with one request per chunk.
     */
    protected boolean doBackupHttpExecute(String moduleName,
                                          HashMap<Uri, String> dataUriMap,
                                          Bundle dataBundleFromLocal,
                                          Bundle syncBundle,
                                          String syncType,
                                          HashMap<String, Uri> backupResultUriMap,
                                          SyncResult syncResult) {
        boolean result = false;
        // The do/while(false) lets break skip the remaining sections once a request signals stop.
        do {
            Account account = ((AppComponentImpl) mCloudContext).getLoginAccount();
            PacketFactory packetFactory = ((AppComponentImpl) mCloudContext).getPacketFactory();
            if (dataUriMap.size() > 0) {
                /* check delete_meta_data_file */
                JsonArray allJsonArray = null;
                for (Uri uri : dataUriMap.keySet()) {
                    JsonReaderHelper jsonReaderHelper = new JsonReaderHelper(mContext);
                    try {
                        String uriType = dataUriMap.get(uri);
                        if ("delete_metadata_uri".equals(uriType)) {
                            if (jsonReaderHelper.open(uri)) {
                                while (jsonReaderHelper.hasNext()) {
                                    // Each read is capped at getTransLimit() objects. Chunks from
                                    // every delete file accumulate in allJsonArray. An exception
                                    // while reading logs and skips the rest of that file, and the
                                    // reader is always closed.
                                    JsonArray jsonArray =
                                            jsonReaderHelper.readNextJsonObjects(getTransLimit());
                                    if (jsonArray != null && jsonArray.size() > 0) {
                                        if (allJsonArray == null) {
                                            allJsonArray = new JsonArray();
                                        }
                                        allJsonArray.addAll(jsonArray);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil2.error(TAG, "performBackup e = " + e);
                    } finally {
                        jsonReaderHelper.close();
                    }
                }

                if (allJsonArray != null) {
                    LogUtil2.warning(TAG,
                            "DELETE_METADATA_URI delJsonArray.size() = " + allJsonArray.size());
                    SyncData<PacketArray<?>> syncData = new SyncData<>();
                    // The merged deletes are parsed into one key-value array and sent as the
                    // deleted part of a single request, however many objects it holds.
                    PacketArray packetArray = packetFactory.newKvArray();
                    packetArray.parse(allJsonArray);
                    syncData.putDeletedData(packetArray);

                    result = backupHttpExecute(syncResult, moduleName, packetFactory,
                            account, syncType, syncData, dataBundleFromLocal,
                            syncBundle, backupResultUriMap);
                    // Deletes go out before any add or update batch, and a stop result here
                    // prevents every other upload.
                    if (result) {
                        break;
                    }
                }

                // Files other than deletes are visited in HashMap iteration order, so no order is
                // fixed among add, update and syncdelete. If the reader returns 1000, 1000 and
                // then 500 objects from an add file, three requests are sent.
                for (Uri uri : dataUriMap.keySet()) {
                    JsonReaderHelper jsonReaderHelper = new JsonReaderHelper(mContext);
                    try {
                        String uriType = dataUriMap.get(uri);
                        if ("delete_metadata_uri".equals(uriType)) {
                            continue;
                        }
                        if (jsonReaderHelper.open(uri)) {
                            while (jsonReaderHelper.hasNext()) {
                                JsonArray jsonArray =
                                        jsonReaderHelper.readNextJsonObjects(getTransLimit());
                                if (jsonArray != null && jsonArray.size() > 0) {
                                    SyncData<PacketArray<?>> syncData = new SyncData<>();
                                    PacketArray packetArray = packetFactory.newKvArray();
                                    packetArray.parse(jsonArray);
                                    switch (uriType) {
                                        case "add_metadata_uri":
                                            syncData.putAddData(packetArray);
                                            LogUtil2.warning(TAG,
                                                    "ADD_METADATA_URI");
                                            break;
                                        case "update_metadata_uri":
                                            syncData.putUpdateData(packetArray);
                                            LogUtil2.warning(TAG,
                                                    "UPDATE_METADATA_URI");
                                            break;
                                        case "syncdelete_metadata_uri":
                                            syncData.putSyncDeletedData(packetArray);
                                            LogUtil2.warning(TAG,
                                                    "SYNCDELETE_METADATA_URI");
                                            break;
                                        default:
                                            break;
                                    }

                                    result = backupHttpExecute(syncResult, moduleName,
                                            packetFactory, account, syncType, syncData,
                                            dataBundleFromLocal, syncBundle, backupResultUriMap);
                                    // This break leaves only the loop over chunks. The check after
                                    // finally then also leaves the loop over files.
                                    if (result) {
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil2.error(TAG, "performBackup e = " + e);
                    } finally {
                        jsonReaderHelper.close();
                    }
                    if (result) {
                        break;
                    }
                }
            } else {
                LogUtil2.warning(TAG, "performBackup dataUriMap is empty");
            }
        } while (false);
        return result;
    }

    /**
     * Returns true to tell the caller to stop sending batches, and false to continue. It stops for
     * a missing argument, a cancel, a CloudMessageException while building the request, a network
     * type mismatch, or server error 2030. Success, other server errors and a request exception
     * all return false.
     */
    protected boolean backupHttpExecute(SyncResult syncResult, String moduleName,
                                        PacketFactory packetFactory, Account account,
                                        String syncType, SyncData<PacketArray<?>> localData,
                                        Bundle dataBundleFromLocal, Bundle dataBundleFromServer,
                                        HashMap<String, Uri> backupResultUriMap) {
        if (syncResult == null) {
            LogUtil2.warning(TAG, "backupHttpExecute, syncResult is null");
            return true;
        }

        if (TextUtils.isEmpty(moduleName)) {
            LogUtil2.warning(TAG, "backupHttpExecute, moduleName is null");
            return true;
        }

        if (packetFactory == null) {
            LogUtil2.warning(TAG, "backupHttpExecute, packetFactory is null");
            return true;
        }

        if (account == null) {
            LogUtil2.warning(TAG, "backupHttpExecute, account is null");
            return true;
        }

        if (TextUtils.isEmpty(syncType)) {
            LogUtil2.warning(TAG, "backupHttpExecute, syncType is null");
            return true;
        }

        if (localData == null) {
            LogUtil2.warning(TAG, "backupHttpExecute, localData is null");
            return true;
        }

        if (isCanceled(syncResult)) {
            LogUtil2.warning(TAG,
                    "backupHttpExecute, intercept because this work should be cancel");
            return true;
        }

        Bundle bundle;
        try {
            // Modules accepted by isSyncableModule use the album bundle format, which also
            // receives the local data bundle.
            if (RuntimeEnvironment.isSyncableModule(moduleName)) {
                bundle = ProtocolDataGenerator.toAlbumBundle(mContext,
                        packetFactory, account, moduleName, syncType, localData,
                        dataBundleFromLocal);
            } else {
                bundle = ProtocolDataGenerator.toBundle(mContext,
                        packetFactory, account, moduleName, syncType, localData);
            }
            // REQUEST_SOURCE falls back to 65536 when the caller's bundle lacks it. The same
            // default decides between manual and automatic below.
            bundle.putInt("REQUEST_SOURCE", dataBundleFromServer.getInt(
                    "REQUEST_SOURCE", 65536));
        } catch (CloudMessageException e) {
            LogHelper.e("e=", e, TAG);
            syncResult.localException = 10;
            return true;
        }

        // Manual requests also stop when SyncStateInfoManager returns no instance. Both paths stop
        // with networkException 8 when the network does not match REQUIRED_NETWORK_TYPE, which
        // getInt reads as 0 when the key is absent.
        if (SyncRequest.isManualSourceType(
                dataBundleFromServer.getInt("REQUEST_SOURCE", 65536))) {
            if (null == SyncStateInfoManager.getInstance(mCloudContext) ||
                    CloudUtils.isNetworkTypeMismatch(mContext, dataBundleFromServer.getInt(
                            "REQUIRED_NETWORK_TYPE"))) {
                LogUtil2.warning(TAG,
                        "backupHttpExecute manualSource isNetworkTypeMismatch");
                syncResult.networkException = 8;
                return true;
            }
        } else {
            int networkType = dataBundleFromServer.getInt(
                    "REQUIRED_NETWORK_TYPE");
            if (CloudUtils.isNetworkTypeMismatch(
                    mContext, networkType)) {
                LogUtil2.warning(TAG,
                        "backupHttpExecute autoSource isNetworkTypeMismatch");
                syncResult.networkException = 8;
                return true;
            }
        }

        CloudResponse result = null;
        try {
            result = mProtocolAdapter.execute(bundle);
        } catch (CloudException e) {
            // Uses the same code mapping as doRecoveryHttpExecute. Here the failure does not stop
            // the batch loop, because result stays null and false is returned.
            int type = e.getErrorCode();
            LogUtil2.error(TAG, "ConnectServerException type : " + type);
            switch (type) {
                case 400:
                    syncResult.networkException = 7;
                    break;
                case 403:
                    syncResult.serverRspException = 3;
                    break;
                default:
                    syncResult.networkException = 9;
                    break;
            }
            if (!CloudUtils.hasConnectedNetwork(mContext)) {
                syncResult.networkException = 6;
            }
            LogHelper.logError("backupHttpExecute e = ", e, TAG);
        }

        // A cancel found after the request stops the loop even if the server accepted this batch,
        // and that batch's result is not recorded.
        if (isCanceled(syncResult)) {
            return true;
        }

        // On success, the accepted items are written to result files and the response anchor is
        // kept in mBackupAnchorFromServer.
        if (result != null) {
            boolean isSuccess = result.isSuccess();
            if (isSuccess) {
                dealSuccessBackupResult(result, localData, backupResultUriMap);
                mBackupAnchorFromServer = result.getAnchorTime();
            } else {
                LogUtil2.error(TAG,
                        "backupHttpExecute result.getErrCode()="
                                + result.getErrCode() + ", module = " + moduleName);
                writeToSyncResult(result.getErrCode(), syncResult);
                // Of the server error codes, only 2030 stops further batches. writeToSyncResult
                // has already mapped it to serverRspException 18.
                if (result.getErrCode() == 2030) {
                    return true;
                }
            }
        } else {
            LogUtil2.warning(TAG,
                    "backupHttpExecute result is null!");
        }
        return false;
    }

    /**
     * Chooses incremental backup when the anchor is non-null with a timestamp other than -1, and
     * full backup otherwise. Incremental first asks hasDirtyData and then fetches dirty data; full
     * fetches everything. On an MD5 mismatch the data is fetched once more and checked again, and
     * a second mismatch fails with localException 14. Returns null when there is nothing to send
     * or the check fails. Otherwise it returns a map from each present metadata URI to its kind
     * key.
     */
    protected HashMap<Uri, String> getBackupDataUriMap(String module,
                                                       Timestamped anchorContainer,
                                                       SyncResult syncResult)
            throws ServiceConnectFailException {
        HashMap<Uri, String> dataUriMap = new HashMap<>();

        Bundle localDirtyDataBundle;
        if (anchorContainer != null && anchorContainer.getTimestamp() != -1) {
            LogUtil2.warning(TAG,
                    "performBackup: --------incr backup:[" + module + "]--------");
            boolean hasDirtyData = hasDirtyData(module);
            if (!hasDirtyData) {
                LogUtil2.warning(TAG,
                        "performBackup hasDirtyData == false");
                return null;
            }

            localDirtyDataBundle = getDirtyData(module);
            if (localDirtyDataBundle == null || localDirtyDataBundle.isEmpty()) {
                LogUtil2.warning(TAG,
                        "performBackup getDirtyData bundle is empty");
                com.coloros.cloud.util.CloudUtils.reportDirtyDataFetch(mContext, -2, module,
                        "backup_incr");
                return null;
            }
            // checkDataMD5 validates the bundle's files. A mismatch triggers one fresh
            // getDirtyData call and a second check.
            boolean checkMD5Result = FileProviderUtils.checkDataMD5(mContext, localDirtyDataBundle);
            if (!checkMD5Result) {
                LogUtil2.error(TAG,
                        "performBackup BACKUP_INCR checkMD5 == false");
                localDirtyDataBundle = getDirtyData(module);
                checkMD5Result = FileProviderUtils.checkDataMD5(mContext, localDirtyDataBundle);
                if (!checkMD5Result) {
                    LogUtil2.error(TAG,
                            "performBackup BACKUP_INCR again checkMD5 == false");
                    syncResult.localException = 14;
                    com.coloros.cloud.util.CloudUtils.reportDirtyDataFetch(mContext, -1, module,
                            "backup_incr");
                    return null;
                }
            }
        } else {
            LogUtil2.warning(TAG,
                    "performBackup: --------full backup:[" + module + "]-------");
            localDirtyDataBundle = getAllData(module);
            if (localDirtyDataBundle == null || localDirtyDataBundle.isEmpty()) {
                LogUtil2.warning(TAG,
                        "performBackup hasDirtyData == false");
                com.coloros.cloud.util.CloudUtils.reportDirtyDataFetch(mContext, -2, module,
                        "backup_full");
                return null;
            }
            boolean checkMD5Result = FileProviderUtils.checkDataMD5(mContext, localDirtyDataBundle);
            if (!checkMD5Result) {

                LogUtil2.error(TAG,
                        "performBackup BACKUP_FULL checkMD5 == false");
                localDirtyDataBundle = getAllData(module);
                // When the second full fetch is null or empty, no second check runs. A null bundle
                // reaches the log branch below, and an empty one yields an empty map.
                if (localDirtyDataBundle != null && !localDirtyDataBundle.isEmpty()) {
                    checkMD5Result = FileProviderUtils.checkDataMD5(mContext,
                            localDirtyDataBundle);
                    if (!checkMD5Result) {
                        LogUtil2.error(TAG,
                                "performBackup BACKUP_FULL again checkMD5 == false");
                        syncResult.localException = 14;
                        com.coloros.cloud.util.CloudUtils.reportDirtyDataFetch(mContext, -1, module,
                                "backup_full");
                        return null;
                    }
                }
            }
            LogUtil2.debug(TAG, "performBackup: check md5 ok");
        }

        // Each of the four keys adds an entry only when its string is non-empty, so the map holds
        // zero to four URIs.
        if (localDirtyDataBundle != null) {
            String addDataUriString = localDirtyDataBundle.getString(
                    "add_metadata_uri");
            if (!TextUtils.isEmpty(addDataUriString)) {
                dataUriMap.put(Uri.parse(addDataUriString), "add_metadata_uri");
            }

            String updateDataUriString = localDirtyDataBundle.getString(
                    "update_metadata_uri");
            if (!TextUtils.isEmpty(updateDataUriString)) {
                dataUriMap.put(Uri.parse(updateDataUriString), "update_metadata_uri");
            }

            String deleteDataUriString = localDirtyDataBundle.getString(
                    "delete_metadata_uri");
            if (!TextUtils.isEmpty(deleteDataUriString)) {
                dataUriMap.put(Uri.parse(deleteDataUriString),
                        "delete_metadata_uri");
            }

            String syncDeleteDataUriString = localDirtyDataBundle.getString(
                    "syncdelete_metadata_uri");
            if (!TextUtils.isEmpty(syncDeleteDataUriString)) {
                dataUriMap.put(Uri.parse(syncDeleteDataUriString),
                        "syncdelete_metadata_uri");
            }
        } else {
            LogUtil2.warning(TAG,
                    "performBackup localDirtyDataBundle is null");
        }

        LogUtil2.warning(TAG,
                "performBackup dataUriMap size  = " + dataUriMap.size());
        // The map size is reported on every non-null return, with the backup_incr or backup_full
        // label from getBackupSyncType.
        com.coloros.cloud.util.CloudUtils.reportDirtyDataFetch(AppComponentImpl.getInstance().getContext(),
                dataUriMap.size(), module, getBackupSyncType(anchorContainer));

        return dataUriMap;
    }

    /**
     * Uses the same anchor test as getBackupDataUriMap: backup_incr when the anchor exists and its
     * timestamp is not -1, otherwise backup_full.
     */
    protected String getBackupSyncType(Timestamped anchorContainer) {
        String syncType;
        if (anchorContainer != null && anchorContainer.getTimestamp() != -1L) {
            syncType = "backup_incr";
        } else {
            syncType = "backup_full";
        }
        return syncType;
    }

    /**
     * These are the data hooks each subclass implements: full data, the dirty check, dirty data,
     * and handling of backup results and recovery data. Each returns or takes bundles, and each
     * may throw ServiceConnectFailException.
     */
    protected abstract Bundle getAllData(String module) throws ServiceConnectFailException;

    protected abstract boolean hasDirtyData(String module)
            throws ServiceConnectFailException;

    protected abstract Bundle getDirtyData(String module)
            throws ServiceConnectFailException;

    protected abstract void processBackupResultFromServer(Bundle bundle)
            throws ServiceConnectFailException;

    protected abstract Bundle processRecoveryDataFromServer(Bundle bundle)
            throws ServiceConnectFailException;

    /**
     * Creates unopened writers. writeBackupResultJsonArray opens each one on first use, so a kind
     * with no results never gets a file.
     */
    protected void initBackupResultJsonWriteHelper() {
        mBackupAddResultJsonWriterHelper = new JsonWriterHelper(mContext);
        mBackupUpdateResultJsonWriterHelper = new JsonWriterHelper(mContext);
        mBackupDeleteResultJsonWriterHelper = new JsonWriterHelper(mContext);
        mBackupSyncDeleteResultJsonWriterHelper = new JsonWriterHelper(mContext);
    }

    /**
     * Works out which of the sent items the server accepted. Add items are replaced by the
     * server's match ids for them. Ids listed in failIds are then removed by itemId from adds,
     * updates, deletes and syncdeletes. For example, with updates of itemId 1, 2 and 3 and failIds
     * [2], only items 1 and 3 reach the update result file.
     */
    protected void dealSuccessBackupResult(CloudResponse<?> responseContent,
                                           SyncData<PacketArray<?>> localData,
                                           HashMap<String, Uri> backupResultUriMap) {
        if (responseContent == null) {
            return;
        }

        String message = (String) responseContent.getResponseContent();
        LogUtil2.debug(TAG,
                "backupHttpExecute responseContent:" + message);

        // Adds come back as server match ids. Update, delete and syncdelete items are written as
        // they were sent, minus the failures.
        PacketArray<?> addOnes = localData.getAddData();
        PacketArray<?> updateOnes = localData.getUpdateData();
        PacketArray<?> deleteOnes = localData.getDeletedData();
        PacketArray<?> syncDeleteOnes = localData.getSyncDeletedData();

        PacketArray<?> resultOnes = parseGlobalIdsForBackup(addOnes, message);

        String[] failIds = responseContent.getFailIds();
        Set<String> failedIdSet = getFailedLocalIds(failIds);
        if (failedIdSet != null && !failedIdSet.isEmpty()) {
            LogUtil2.warning(TAG,
                    "backupHttpExecute skip failed ones.");
            resultOnes = removeFailedOnes(failedIdSet, resultOnes);
            updateOnes = removeFailedOnes(failedIdSet, updateOnes);
            deleteOnes = removeFailedOnes(failedIdSet, deleteOnes);
            syncDeleteOnes = removeFailedOnes(failedIdSet, syncDeleteOnes);
            if (resultOnes != null && resultOnes.toT() != null) {
                LogUtil2.debug(TAG,
                        "backupHttpExecute addOnes: " + resultOnes.toT().toString());
            }
            if (updateOnes != null && updateOnes.toT() != null) {
                LogUtil2.debug(TAG,
                        "backupHttpExecute updateOnes: " + updateOnes.toT().toString());
            }
            if (deleteOnes != null && deleteOnes.toT() != null) {
                LogUtil2.debug(TAG,
                        "backupHttpExecute deleteOnes: " + deleteOnes.toT().toString());
            }
            if (syncDeleteOnes != null && syncDeleteOnes.toT() != null) {
                LogUtil2.debug(TAG,
                        "backupHttpExecute syncDeleteOnes: " + syncDeleteOnes.toT().toString());
            }
        }

        // Accepted adds are written as the server's match-id entries, not as the original local
        // items.
        if (resultOnes != null && resultOnes.size() > 0) {
            LogUtil2.warning(TAG,
                    "backupHttpExecute writeBackupResultJsonArray: addOnes.size = "
                            + resultOnes.size());
            writeBackupResultJsonArray(resultOnes, getModuleName(),
                    "add", backupResultUriMap);
        }

        if (updateOnes != null && updateOnes.size() > 0) {
            LogUtil2.warning(TAG,
                    "backupHttpExecute writeBackupResultJsonArray: updateOnes.size = "
                            + updateOnes.size());
            writeBackupResultJsonArray(updateOnes, getModuleName(),
                    "update", backupResultUriMap);
        }
        if (deleteOnes != null && deleteOnes.size() > 0) {
            LogUtil2.warning(TAG,
                    "backupHttpExecute writeBackupResultJsonArray: deleteOnes.size = "
                            + deleteOnes.size());
            writeBackupResultJsonArray(deleteOnes, getModuleName(),
                    "delete", backupResultUriMap);
        }
        if (syncDeleteOnes != null && syncDeleteOnes.size() > 0) {
            LogUtil2.warning(TAG,
                    "backupHttpExecute writeBackupResultJsonArray: syncDeleteOnes.size = "
                            + syncDeleteOnes.size());
            writeBackupResultJsonArray(syncDeleteOnes, getModuleName(),
                    "syncdelete", backupResultUriMap);
        }
    }

    /**
     * Appends one batch to the result file of its kind: add, update, delete or syncdelete.
     * backupResultUriMap records which kinds already have an open file, so the first batch of a
     * kind creates and opens the file and later batches append to it. Any other kind string writes
     * nothing and logs an error. Missing arguments or an empty array return early.
     */
    protected void writeBackupResultJsonArray(PacketArray<?> jsonArray,
                                              String module, String addOrUpdateOrDelete,
                                              HashMap<String, Uri> backupResultUriMap) {
        if (TextUtils.isEmpty(module)) {
            LogUtil2.debug(TAG,
                    "writeBackupResultJsonArray moduleName is null");
            return;
        }
        if (TextUtils.isEmpty(addOrUpdateOrDelete)) {
            LogUtil2.debug(TAG,
                    "writeBackupResultJsonArray opt is null");
            return;
        }
        if (backupResultUriMap == null) {
            LogUtil2.debug(TAG,
                    "writeBackupResultJsonArray backupResultUriMap is null");
            return;
        }

        if (jsonArray == null || jsonArray.size() <= 0) {
            return;
        }

        JsonWriterHelper tmpJsonWriterHelper = null;
        if (backupResultUriMap.get(addOrUpdateOrDelete) == null) {
            Uri uri;
            switch (addOrUpdateOrDelete) {
                case "add":
                    tmpJsonWriterHelper = mBackupAddResultJsonWriterHelper;
                    if (tmpJsonWriterHelper != null) {
                        uri = FileProviderUtils.makeUri(module, "backup",
                                "add",
                                true);
                        if (uri != null) {
                            mBackupAddResultJsonWriterHelper.open(uri);
                            backupResultUriMap.put(addOrUpdateOrDelete, uri);
                        }
                    }
                    break;
                case "update":
                    tmpJsonWriterHelper = mBackupUpdateResultJsonWriterHelper;
                    if (tmpJsonWriterHelper != null) {
                        uri = FileProviderUtils.makeUri(module, "backup",
                                "update", true);
                        if (uri != null) {
                            mBackupUpdateResultJsonWriterHelper.open(uri);
                            backupResultUriMap.put(addOrUpdateOrDelete, uri);
                        }
                    }
                    break;
                case "delete":
                    tmpJsonWriterHelper = mBackupDeleteResultJsonWriterHelper;
                    if (tmpJsonWriterHelper != null) {
                        uri = FileProviderUtils.makeUri(module, "backup",
                                "delete", true);
                        if (uri != null) {
                            mBackupDeleteResultJsonWriterHelper.open(uri);
                            backupResultUriMap.put(addOrUpdateOrDelete, uri);
                        }
                    }
                    break;
                case "syncdelete":
                    tmpJsonWriterHelper = mBackupSyncDeleteResultJsonWriterHelper;
                    if (tmpJsonWriterHelper != null) {
                        uri = FileProviderUtils.makeUri(module, "backup",
                                "syncdelete", true);
                        if (uri != null) {
                            mBackupSyncDeleteResultJsonWriterHelper.open(uri);
                            backupResultUriMap.put(addOrUpdateOrDelete, uri);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // the result file was opened by an earlier batch: keep appending to it
            switch (addOrUpdateOrDelete) {
                case "add":
                    tmpJsonWriterHelper = mBackupAddResultJsonWriterHelper;
                    break;
                case "update":
                    tmpJsonWriterHelper = mBackupUpdateResultJsonWriterHelper;
                    break;
                case "delete":
                    tmpJsonWriterHelper = mBackupDeleteResultJsonWriterHelper;
                    break;
                case "syncdelete":
                    tmpJsonWriterHelper = mBackupSyncDeleteResultJsonWriterHelper;
                    break;
                default:
                    break;
            }
        }

        // The append only happens when a URI was recorded, now or by an earlier batch. A null from
        // makeUri leaves the map without this kind, and the error is logged.
        if (backupResultUriMap.get(addOrUpdateOrDelete) != null) {
            if (tmpJsonWriterHelper != null) {
                // toT() is cast to a Gson JsonArray, so the packet array passed in must wrap one.
                tmpJsonWriterHelper.appendJsonArrayToFile((JsonArray) jsonArray.toT());
            } else {
                LogHelper.logError("writeBackupResultJsonArray result "
                                + "jsonWriterHelper is null! opt = ",
                        addOrUpdateOrDelete, TAG);
            }
        } else {
            LogHelper.logError("writeBackupResultJsonArray result uri is null!"
                    + " opt = ", addOrUpdateOrDelete, TAG);
        }
    }

    /**
     * Deletes each result file and nulls its writer, so initBackupResultJsonWriteHelper must run
     * again before the next backup. In developer mode both the files and the writers are kept.
     */
    protected void deleteBackupResultData() {
        if (com.coloros.cloud.RuntimeEnvironment.isDeveloperMode()) {
            LogUtil2.debug(TAG,
                    "deleteBackupResultData invalid. sDeveloperMode = true");
            return;
        }
        if (mBackupAddResultJsonWriterHelper != null) {
            FileProviderUtils.deleteFile(mContext, mBackupAddResultJsonWriterHelper.getUri());
            mBackupAddResultJsonWriterHelper = null;
        }
        if (mBackupUpdateResultJsonWriterHelper != null) {
            FileProviderUtils.deleteFile(mContext,
                    mBackupUpdateResultJsonWriterHelper.getUri());
            mBackupUpdateResultJsonWriterHelper = null;
        }
        if (mBackupDeleteResultJsonWriterHelper != null) {
            FileProviderUtils.deleteFile(mContext,
                    mBackupDeleteResultJsonWriterHelper.getUri());
            mBackupDeleteResultJsonWriterHelper = null;
        }
        if (mBackupSyncDeleteResultJsonWriterHelper != null) {
            FileProviderUtils.deleteFile(mContext,
                    mBackupSyncDeleteResultJsonWriterHelper.getUri());
            mBackupSyncDeleteResultJsonWriterHelper = null;
        }
    }

    /**
     * Closes the writers but keeps them, so deleteBackupResultData can still read their URIs.
     */
    protected void closeBackupResultJsonWriteHelper() {
        if (mBackupAddResultJsonWriterHelper != null) {
            mBackupAddResultJsonWriterHelper.close();
        }
        if (mBackupUpdateResultJsonWriterHelper != null) {
            mBackupUpdateResultJsonWriterHelper.close();
        }
        if (mBackupDeleteResultJsonWriterHelper != null) {
            mBackupDeleteResultJsonWriterHelper.close();
        }
        if (mBackupSyncDeleteResultJsonWriterHelper != null) {
            mBackupSyncDeleteResultJsonWriterHelper.close();
        }
    }

    /**
     * Drops items whose itemId appears in failIds. The input array is returned unchanged when
     * either side is empty.
     */
    protected PacketArray<?> removeFailedOnes(Set<String> failIds,
                                              PacketArray<?> itemArray) {
        return removeSpecialOnes(failIds, "itemId", itemArray);
    }

    /**
     * Builds a new array of the items whose fieldName value is not in ids, keeping their order.
     * For ids {"b"} and items with itemId a, b and c, the result holds a and c.
     */
    private PacketArray<?> removeSpecialOnes(Set<String> ids, String fieldName,
                                             PacketArray<?> itemArray) {
        if (ids == null || ids.isEmpty()
                || itemArray == null || itemArray.size() == 0) {
            return itemArray;
        }

        PacketFactory packetFactory = ((AppComponentImpl) mCloudContext).getPacketFactory();
        PacketArray<?> results = packetFactory.newKvArray();
        int size = itemArray.size();
        for (int ix = 0; ix < size; ix++) {
            Packet item = itemArray.get(ix);
            String id = item.getString(fieldName);
            if (!ids.contains(id)) {
                results.add(item);
            }
        }
        return results;
    }

    /**
     * Copies the server's failed ids into a set, which drops duplicates. Null or empty input gives
     * null, which removeSpecialOnes treats as nothing to remove.
     */
    protected Set<String> getFailedLocalIds(String[] failedItemIds) {
        if (failedItemIds != null && failedItemIds.length > 0) {
            Set<String> failedIdSet = new HashSet<>();
            for (String id : failedItemIds) {
                failedIdSet.add(id);
            }
            return failedIdSet;
        }
        return null;
    }

    /**
     * Returns null when the response is blank, there were no local add items, or the server sent
     * no match ids. Otherwise it keeps the server match ids whose itemId equals one of the local
     * add ids. For the log, local ids "7" and "9" are joined as "7,9,".
     */
    protected PacketArray<?> parseGlobalIdsForBackup(PacketArray<?> itemArray,
                                                     String content) {
        if (CloudUtils2.isBlank(content)) {
            return null;
        }

        // parseGlobalIds runs before the local array is checked, so the whole response is parsed
        // even when there were no adds.
        PacketArray<?> packetArray = parseGlobalIds(content);
        if (itemArray == null || itemArray.size() <= 0) {
            return null;
        }

        if (packetArray == null || packetArray.size() <= 0) {
            return null;
        }

        ArrayList<MatchId> matchIdList = null;
        try {
            String itemArrayString = itemArray.toT().toString();
            if(LogUtil2.forceLog) {
                LogUtil2.debug(TAG,
                        "parseGlobalIdsForBackup jsonContent = " + itemArrayString);
            }
            // The local add items are read only for their itemId. A parse error leaves matchIdList
            // null, and the method then returns null.
            matchIdList = new Gson().fromJson(
                    itemArrayString, new TypeToken<List<MatchId>>() {
                    }.getType());
        } catch (JsonSyntaxException e) {
            LogHelper.e("parseGlobalIdsForBackup e = ", e, TAG);
        }

        PacketArray<?> results = null;
        if (matchIdList != null) {
            StringBuilder dataIds = new StringBuilder();
            Set<String> idSet = new HashSet<>();
            for (MatchId matchId : matchIdList) {
                idSet.add(matchId.mItemId);
                dataIds.append(matchId.mItemId);
                dataIds.append(",");
            }

            String ids = dataIds.toString();
            LogHelper.logInfo("parseGlobalIdsForBackup dataIds = ", ids, TAG);

            PacketFactory packetFactory = ((AppComponentImpl) mCloudContext).getPacketFactory();
            results = packetFactory.newKvArray();
            int size = packetArray.size();
            for (int ix = 0; ix < size; ix++) {
                Packet item = packetArray.get(ix);
                String id = item.getString("itemId");
                // Keeps the server entries whose itemId matches a local add and drops entries for
                // any other id.
                if (idSet.contains(id)) {
                    results.add(item);
                }
            }
        }
        return results;
    }

    /**
     * Reads matchIds from a backup response. They come from the top-level object or, for modules
     * isSyncableModule accepts, from its data member. A top-level userId is copied into every
     * entry. For {"userId":"u","matchIds":[{"itemId":"1","globalId":"g"}]}, the result is one
     * entry with itemId 1, globalId g and userId u. A missing packet or empty matchIds gives null.
     */
    protected PacketArray<?> parseGlobalIds(String content) {
        PacketFactory packetFactory = ((AppComponentImpl) mCloudContext).getPacketFactory();
        // Malformed content makes Gson's JsonParser throw JsonSyntaxException, which is not caught
        // in this method.
        JsonElement newJsonObject = new JsonParser().parse(content);
        Packet packet;
        if (TextUtils.isEmpty(getModuleName()) ||
                !RuntimeEnvironment.isSyncableModule(getModuleName())) {
            packet = packetFactory.newKv().parse(newJsonObject);
        } else {
            packet = packetFactory.newKv().parse(newJsonObject).getKV("data");
        }

        if (packet == null) {
            LogUtil2.warning(TAG,
                    "parseGlobalIdsForBackup packet == null!");
            return null;
        }

        PacketArray<?> datas = packet.getKVAsArray("matchIds");
        String userId = packet.getString("userId");
        if (datas != null && datas.size() > 0) {
            PacketArray<?> packetArray = packetFactory.newKvArray();
            int size = datas.size();
            for (int ix = 0; ix < size; ix++) {
                Packet item = datas.get(ix);
                if (!TextUtils.isEmpty(userId)) {
                    item.putString("userId", userId);
                }
                packetArray.add(item);
            }
            return packetArray;
        }
        return null;
    }

    /**
     * Sorts one recovery page into add, update, delete and syncdelete arrays. Each item has a cmd.
     * add and update contribute their data member, and del contributes a packet carrying itemId
     * and globalId. Global ids listed in delGIds become deletes with a null itemId. Only non-empty
     * arrays go into the returned SyncData, and null is returned when the payload packet is
     * missing.
     */
    protected SyncData<PacketArray<?>> parseRecoveryResponse(String responseContent) {
        if (LogUtil2.forceLog) {
            LogHelper.logInfo("parseRecoveryResponse: ", responseContent, TAG);
        }
        JsonElement newJsonObject = new JsonParser().parse(responseContent);
        PacketFactory packetFactory = ((AppComponentImpl) mCloudContext).getPacketFactory();
        Packet packet;
        if (RuntimeEnvironment.isSyncableModule(getModuleName())) {
            packet = packetFactory.newKv().parse(newJsonObject).getKV("data");
        } else {
            packet = packetFactory.newKv().parse(newJsonObject);
        }

        if (packet == null) {
            LogUtil2.debug(TAG,
                    "parseRecoveryResponse packet == null!");
            return null;
        }
        PacketArray<?> items = packet.getKVAsArray("items");

        PacketArray<?> addData = packetFactory.newKvArray();
        PacketArray<?> deleteData = packetFactory.newKvArray();
        PacketArray<?> updateData = packetFactory.newKvArray();
        PacketArray<?> syncDeleteData = packetFactory.newKvArray();

        if (items != null && items.size() > 0) {
            int size = items.size();
            for (int ix = 0; ix < size; ix++) {
                Packet item = items.get(ix);
                Packet dataPacket = item.getKV("data");
                String cmd = item.getString("cmd");
                // Items with any other cmd value are ignored.
                if ("add".equals(cmd)) {
                    addData.add(dataPacket);
                } else if ("update".equals(cmd)) {
                    updateData.add(dataPacket);
                } else if ("del".equals(cmd)) {
                    String itemId = item.getString("itemId");
                    String globalId = item.getString("globalId");
                    LogUtil2.error(TAG,
                            "delete itemId=" + itemId + " globalId=" + globalId
                                    + " dataPacket=" + dataPacket);
                    // When data is present the two ids are added to it; otherwise a fresh packet
                    // holds just the ids. A del item without a globalId is dropped.
                    if (dataPacket == null) {
                        dataPacket = packetFactory.newKv();
                    }
                    if (globalId != null) {
                        dataPacket.putString("itemId", itemId);
                        dataPacket.putString("globalId", globalId);
                        deleteData.add(dataPacket);
                    } else {
                        LogUtil2.error(TAG,
                                "parseRecoveryResponse format error");
                    }
                }
            }
        }

        PacketArray<?> delPacketArray = packet.getKVAsArray("delGIds");
        if (delPacketArray != null && delPacketArray.size() > 0) {
            ArrayList<String> delGIdsList = null;
            try {
                // The delGIds array is re-read as a list of strings, and a parse error adds no
                // deletes. For ["g1","g2"], two deletes with globalId g1 and g2 are added.
                String delGIdsArrayString = delPacketArray.toT().toString();
                delGIdsList = new Gson().fromJson(
                        delGIdsArrayString, new TypeToken<List<String>>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                LogUtil2.error(TAG,
                        "JsonSyntaxException error");
            }
            if (delGIdsList != null) {
                LogUtil2.warning(TAG,
                        "delGIdsList.size()=" + delGIdsList.size());
                for (String delGId : delGIdsList) {
                    if (delGId != null) {
                        Packet dataPacket = packetFactory.newKv();
                        dataPacket.putString("itemId", null);
                        dataPacket.putString("globalId", delGId);
                        deleteData.add(dataPacket);
                    }
                }
            } else {
                LogUtil2.debug(TAG,
                        "delGIdsList == null");
            }
        } else {
            LogHelper.d("delGIdsPacketArray=", delPacketArray, TAG);
        }

        // syncDelGids is read only for modules isSyncableModule accepts. Other modules never
        // produce syncdelete data here.
        if (RuntimeEnvironment.isSyncableModule(getModuleName())) {
            delPacketArray = packet.getKVAsArray("syncDelGids");
            ArrayList<String> syncDelGIdsList = null;
            if (delPacketArray != null && delPacketArray.size() > 0) {
                try {
                    String syncDelGIdsArrayString = delPacketArray.toT().toString();
                    syncDelGIdsList = new Gson().fromJson(syncDelGIdsArrayString,
                            new TypeToken<List<String>>() {
                            }.getType());
                } catch (JsonSyntaxException e) {
                    LogUtil2.error(TAG,
                            "JsonSyntaxException error");
                }
            }
            if (syncDelGIdsList != null) {
                LogUtil2.info(TAG,
                        "syncDelGIdsList.size()=" + syncDelGIdsList.size());
                for (String delGId : syncDelGIdsList) {
                    if (delGId != null) {
                        Packet dataPacket = packetFactory.newKv();
                        dataPacket.putString("itemId", null);
                        dataPacket.putString("globalId", delGId);
                        syncDeleteData.add(dataPacket);
                    }
                }
            } else {
                LogUtil2.debug(TAG, "syncDelGIdsList == null");
            }
        }

        SyncData<PacketArray<?>> itemDataPack = new SyncData<>();
        if (addData != null && addData.size() > 0) {
            itemDataPack.putAddData(addData);
        }

        if (deleteData != null && deleteData.size() > 0) {
            itemDataPack.putDeletedData(deleteData);
        }

        if (updateData != null && updateData.size() > 0) {
            itemDataPack.putUpdateData(updateData);
        }

        if (syncDeleteData != null && syncDeleteData.size() > 0) {
            itemDataPack.putSyncDeletedData(syncDeleteData);
        }
        return itemDataPack;
    }

    /**
     * Runs only while syncResult is still empty; otherwise it returns null at once. It walks the
     * saved page files in order and stops at the first empty file (localException 14) or the first
     * page that is neither final nor has a session id. Each page's data is appended to per-kind
     * recovery files opened on first use. After closing the writers, it returns what
     * parseRecoveryData builds from the files written so far. Needs initRecoveryJsonWriteHelper to
     * have run.
     */
    protected Bundle parseTempRecoveryFile(ArrayList<String> tmpFileList,
                                           String module, String syncType, SyncResult syncResult)
            throws ServiceConnectFailException {
        boolean dataIsOk;
        if (syncResult.isEmpty()) {
            Uri addUri = null;
            Uri updateUri = null;
            Uri deleteUri = null;
            Uri syncDeleteUri = null;
            // Files are processed in list order, which is the order in which doRecoveryHttpExecute
            // saved the pages.
            for (String path : tmpFileList) {
                if(isCanceled(syncResult)) {
                    LogUtil2.debug(TAG,
                            "parseTempRecoveryFile, intercept because this work should be cancel");
                    return null;
                }
                String recoveryResponseTmp = CloudUtils2.readFileToString(new File(path));
                if (TextUtils.isEmpty(recoveryResponseTmp)) {
                    LogHelper.logError(
                            "parseTempRecoveryFile, responseContent is empty! path = "
                                    , path, TAG);
                    syncResult.localException = 14;
                    break;
                }
                LogHelper.logInfo("parseTempRecoveryFile, loadFileData path = ",
                        path, TAG);

                // A page without a final flag gets the default final PageInfo from the base
                // parsePageInfo, so it counts as valid.
                PageInfo pageInfo = parsePageInfo(recoveryResponseTmp);
                dataIsOk = pageInfo.isFinal();
                if (!dataIsOk) {
                    dataIsOk = !CloudUtils2.isBlank(pageInfo.getSessionId());
                }
                LogUtil2.warning(TAG,
                        "parseTempRecoveryFile: pageInfo.isFinal: "
                                + pageInfo.isFinal()
                                + ", dataIsOk: " + dataIsOk);
                if (!dataIsOk) {
                    LogUtil2.debug(TAG,
                            "parseTempRecoveryFile: SessionId is null!");
                    break;
                }

                // Kinds are written in a fixed order for each page: delete, syncdelete, add,
                // update, with a cancel check before each one.
                SyncData<PacketArray<?>> itemDataPacket = parseRecoveryResponse(recoveryResponseTmp);
                if (itemDataPacket != null) {
                    PacketArray<?> delResponseArray = itemDataPacket.getDeletedData();
                    String fileType = "delete";
                    if(isCanceled(syncResult)) {
                        LogUtil2.debug(TAG,
                                "parseTempRecoveryFile, intercept because this work should be cancel");
                        return null;
                    }
                    if (delResponseArray != null && delResponseArray.size() > 0) {
                        // A failed open returns null at once with localException 14. A null from
                        // makeUri reaches the else branch below, with the same result.
                        if (deleteUri == null) {
                            deleteUri = FileProviderUtils.makeUri(module,
                                    "recovery", "delete", false);
                            if (deleteUri != null
                                    && !mRecoveryDeleteJsonWriterHelper.open(deleteUri)) {
                                syncResult.localException = 14;
                                return null;
                            }
                        }

                        if (deleteUri != null) {
                            mRecoveryDeleteJsonWriterHelper.appendJsonArrayToFile(
                                    (JsonArray) delResponseArray.toT());
                            com.coloros.cloud.util.CloudUtils.reportRecoveryDataSize(mContext, module,
                                    String.valueOf(delResponseArray.size()),
                                    fileType);
                        } else {
                            syncResult.localException = 14;
                            return null;
                        }
                    }

                    PacketArray<?> syncDeleteResponseArray = itemDataPacket.getSyncDeletedData();
                    fileType = "syncdelete";
                    if(isCanceled(syncResult)) {
                        LogUtil2.debug(TAG,
                                "parseTempRecoveryFile, intercept because this work should be cancel");
                        return null;
                    }
                    if (syncDeleteResponseArray != null && syncDeleteResponseArray.size() > 0) {
                        if (syncDeleteUri == null) {
                            syncDeleteUri = FileProviderUtils.makeUri(module,
                                    "recovery", "syncdelete", false);
                            if (syncDeleteUri != null
                                    && !mRecoverySyncDeleteJsonWriterHelper.open(syncDeleteUri)) {
                                syncResult.localException = 14;
                                return null;
                            }
                        }

                        if (syncDeleteUri != null) {
                            mRecoverySyncDeleteJsonWriterHelper.appendJsonArrayToFile(
                                    (JsonArray) syncDeleteResponseArray.toT());
                            com.coloros.cloud.util.CloudUtils.reportRecoveryDataSize(mContext, module,
                                    String.valueOf(syncDeleteResponseArray.size()),
                                    fileType);
                        } else {
                            syncResult.localException = 14;
                            return null;
                        }
                    }

                    PacketArray<?> addResponseArray = itemDataPacket.getAddData();
                    fileType = "add";
                    if(isCanceled(syncResult)) {
                        LogUtil2.debug(TAG,
                                "parseTempRecoveryFile, intercept because this work should be cancel");
                        return null;
                    }
                    if (addResponseArray != null && addResponseArray.size() > 0) {
                        if (addUri == null) {
                            addUri = FileProviderUtils.makeUri(module,
                                    "recovery", "add", false);
                            if (addUri != null
                                    && !mRecoveryAddJsonWriterHelper.open(addUri)) {
                                syncResult.localException = 14;
                                return null;
                            }
                        }

                        if (addUri != null) {
                            mRecoveryAddJsonWriterHelper.appendJsonArrayToFile(
                                    (JsonArray) addResponseArray.toT());
                            com.coloros.cloud.util.CloudUtils.reportRecoveryDataSize(mContext, module,
                                    String.valueOf(addResponseArray.size()), fileType);
                        } else {
                            syncResult.localException = 14;
                            return null;
                        }
                    }

                    PacketArray<?> updateResponseArray = itemDataPacket.getUpdateData();
                    fileType = "update";
                    if(isCanceled(syncResult)) {
                        LogUtil2.debug(TAG,
                                "parseTempRecoveryFile, intercept because this work should be cancel");
                        return null;
                    }
                    if (updateResponseArray != null && updateResponseArray.size() > 0) {
                        if (updateUri == null) {
                            updateUri = FileProviderUtils.makeUri(module,
                                    "recovery", "update", false);
                            if (updateUri != null
                                    && !mRecoveryUpdateJsonWriterHelper.open(updateUri)) {
                                syncResult.localException = 14;
                                return null;
                            }
                        }

                        if (updateUri != null) {
                            mRecoveryUpdateJsonWriterHelper.appendJsonArrayToFile(
                                    (JsonArray) updateResponseArray.toT());
                            com.coloros.cloud.util.CloudUtils.reportRecoveryDataSize(mContext, module,
                                    String.valueOf(updateResponseArray.size()),
                                    fileType);
                        } else {
                            syncResult.localException = 14;
                            return null;
                        }
                    }
                }
            }

            // Writers are closed before parseRecoveryData computes MD5 values over their files.
            closeRecoveryJsonWriteHelper();
            if(isCanceled(syncResult)) {
                LogUtil2.debug(TAG,
                        "parseTempRecoveryFile, intercept because this work should be cancel");
                return null;
            }
            return parseRecoveryData(syncType, addUri, updateUri, deleteUri,
                    syncDeleteUri, syncResult);
        }

        return null;
    }

    /**
     * Reads the paging cursor from a recovery page; for modules isSyncableModule accepts, the
     * payload sits under data. A missing payload or final flag returns the defaults. itemIndex and
     * totalItemCount are strings under page and become -1 when parseLongOrNull gives null. For
     * {"final":false,"sessionId":"s","page":{"itemIndex":"200","totalItemCount":"950"}}, the
     * result is final false, session s, index 200 and total 950.
     */
    protected PageInfo parsePageInfo(String responseContent) {
        PageInfo pageInfo = new PageInfo();
        LogUtil2.debug(TAG,
                "parseRecoveryResponse parsePageInfo JsonParser().parse.");
        JsonElement newJsonObject = new JsonParser().parse(responseContent);
        PacketFactory packetFactory = ((AppComponentImpl) mCloudContext).getPacketFactory();

        LogUtil2.debug(TAG,
                "parseRecoveryResponse parsePageInfo parse(jsonObject).");
        Packet packet;
        if (RuntimeEnvironment.isSyncableModule(getModuleName())) {
            packet = packetFactory.newKv().parse(newJsonObject).getKV("data");
        } else {
            packet = packetFactory.newKv().parse(newJsonObject);
        }
        if (packet == null) {
            LogUtil2.debug(TAG,
                    "parsePageInfo packet == null!");
            return pageInfo;
        }

        // A null from getBoolean marks a response with no final flag. The defaults returned then
        // end paging.
        Boolean responseFinal = packet.getBoolean("final");
        if (responseFinal == null) {
            return pageInfo;
        }

        boolean isFinal = responseFinal;
        String responseSession = packet.getString("sessionId");
        pageInfo.setFinal(isFinal);
        pageInfo.setSessionId(responseSession);

        LogUtil2.debug(TAG,
                "parseRecoveryResponse parsePageInfo packet.getKV.");
        Packet pageKv = packet.getKV("page");
        Long responseItemIndex = null;
        if (pageKv != null) {
            responseItemIndex = CloudUtils2.parseLongOrNull(
                    pageKv.getString("itemIndex"));
        }
        // Long.intValue keeps only the low 32 bits, so values above Integer.MAX_VALUE wrap.
        pageInfo.setItemIndex(responseItemIndex != null ? responseItemIndex.intValue() : -1);

        Long responseTotalItem = null;
        String totalItemCountString = "";
        String pageSizeString = "";
        if (pageKv != null) {
            totalItemCountString = pageKv.getString("totalItemCount");
            pageSizeString = pageKv.getString("pageSize");
            responseTotalItem = CloudUtils2.parseLongOrNull(totalItemCountString);
        }
        pageInfo.setTotalItemCount(
                responseTotalItem != null ? responseTotalItem.intValue() : -1);

        StringBuilder recoveryLog = new StringBuilder();
        recoveryLog.append("resultPageInfo: totalItemCount: ");
        recoveryLog.append(totalItemCountString);
        recoveryLog.append(", pageSize: ");
        recoveryLog.append(pageSizeString);
        recoveryLog.append(", SessionId: ");
        recoveryLog.append(responseSession);
        recoveryLog.append(", final: ");
        recoveryLog.append(isFinal);
        LogUtil2.debug(TAG, recoveryLog.toString());
        LogUtil2.warning(TAG, "parsePageInfo: "
                + "totalItemCount: " + pageInfo.getTotalItemCount()
                + ", itemIndex: " + pageInfo.getItemIndex()
                + ", SessionId: " + pageInfo.getSessionId()
                + ", final: " + pageInfo.isFinal());

        return pageInfo;
    }

    /**
     * Builds a bundle with the sync type and, for each kind whose file exists and has a non-empty
     * MD5, its URI and MD5 under that kind's metadata keys. It then returns what
     * processRecoveryDataFromServer makes of it. A cancel found after any kind returns null
     * without calling the subclass. A kind with no file is simply absent from the bundle.
     */
    protected Bundle parseRecoveryData(String syncType, Uri addDataUri, Uri updateDataUri,
                                       Uri deleteDataUri, Uri syncDeleteDataUri,
                                       SyncResult syncResult)
            throws ServiceConnectFailException {
        LogUtil2.info(TAG,
                "parseRecoveryData# call. addDataUri = " + addDataUri
                        + ", updateDataUri = " + updateDataUri
                        + ", deleteDataUri = " + deleteDataUri
                        + ", syncDeleteDataUri = " + syncDeleteDataUri);
        Bundle recoveryBundle = new Bundle();
        // key_sync_type is always set, even when no kind has a file.
        recoveryBundle.putString("key_sync_type", syncType);

        if (deleteDataUri != null) {
            String recoveryDataMD5 = MD5Utils.getMD5(mContext, deleteDataUri);
            if (!TextUtils.isEmpty(recoveryDataMD5)) {
                recoveryBundle.putString("delete_metadata_uri",
                        deleteDataUri.toString());
                recoveryBundle.putString("delete_metadata_md5",
                        recoveryDataMD5);
            } else {
                LogUtil2.debug(TAG,
                        "syncDeleteDataUri# " + "deleteDataUri recoveryDataMD5 is empty.");
            }
        } else {
            LogUtil2.debug(TAG,
                    "syncDeleteDataUri# " + "deleteDataUri == null");
        }
        if(isCanceled(syncResult)) {
            LogUtil2.debug(TAG,
                    "parseRecoveryData, intercept because this work should be cancel");
            return null;
        }

        if (syncDeleteDataUri != null) {
            String recoveryDataMD5 = MD5Utils.getMD5(mContext, syncDeleteDataUri);
            if (!TextUtils.isEmpty(recoveryDataMD5)) {
                recoveryBundle.putString("syncdelete_metadata_uri",
                        syncDeleteDataUri.toString());
                recoveryBundle.putString("syncdelete_metadata_md5",
                        recoveryDataMD5);
            } else {
                LogUtil2.debug(TAG,
                        "syncDeleteDataUri# "
                                + "syncDeleteDataUri recoveryDataMD5 is empty.");
            }
        } else {
            LogUtil2.debug(TAG,
                    "syncDeleteDataUri# syncDeleteDataUri == null");
        }
        if(isCanceled(syncResult)) {
            LogUtil2.debug(TAG,
                    "parseRecoveryData, intercept because this work should be cancel");
            return null;
        }

        if (addDataUri != null) {
            String recoveryDataMD5 = MD5Utils.getMD5(mContext, addDataUri);
            if (!TextUtils.isEmpty(recoveryDataMD5)) {
                recoveryBundle.putString("add_metadata_uri", addDataUri.toString());
                recoveryBundle.putString("add_metadata_md5", recoveryDataMD5);
            } else {
                LogUtil2.debug(TAG,
                        "parseRecoveryData# addDataUri recoveryDataMD5 is empty.");
            }
        } else {
            LogUtil2.debug(TAG,
                    "parseRecoveryData# addDataUri == null");
        }
        if(isCanceled(syncResult)) {
            LogUtil2.debug(TAG,
                    "parseRecoveryData, intercept because this work should be cancel");
            return null;
        }

        if (updateDataUri != null) {
            String recoveryDataMD5 = MD5Utils.getMD5(mContext, updateDataUri);
            if (!TextUtils.isEmpty(recoveryDataMD5)) {
                recoveryBundle.putString("update_metadata_uri",
                        updateDataUri.toString());
                recoveryBundle.putString("update_metadata_md5",
                        recoveryDataMD5);
            } else {
                LogUtil2.debug(TAG,
                        "parseRecoveryData# updateDataUri recoveryDataMD5 is empty.");
            }
        } else {
            LogUtil2.debug(TAG,
                    "parseRecoveryData# updateDataUri updateDataUri == null");
        }
        if(isCanceled(syncResult)) {
            LogUtil2.debug(TAG,
                    "parseRecoveryData, intercept because this work should be cancel");
            return null;
        }

        // This subclass result is also what parseTempRecoveryFile returns.
        return processRecoveryDataFromServer(recoveryBundle);
    }

    /**
     * Creates unopened writers for the four recovery kinds. parseTempRecoveryFile opens each one
     * only when a page has data of that kind.
     */
    protected void initRecoveryJsonWriteHelper() {
        mRecoveryAddJsonWriterHelper = new JsonWriterHelper(mContext);
        mRecoveryUpdateJsonWriterHelper = new JsonWriterHelper(mContext);
        mRecoveryDeleteJsonWriterHelper = new JsonWriterHelper(mContext);
        mRecoverySyncDeleteJsonWriterHelper = new JsonWriterHelper(mContext);
    }

    /**
     * Closing keeps the writers, so deleteRecoveryData can still read their URIs.
     */
    protected void closeRecoveryJsonWriteHelper() {
        if (mRecoveryAddJsonWriterHelper != null) {
            mRecoveryAddJsonWriterHelper.close();
        }
        if (mRecoveryUpdateJsonWriterHelper != null) {
            mRecoveryUpdateJsonWriterHelper.close();
        }
        if (mRecoveryDeleteJsonWriterHelper != null) {
            mRecoveryDeleteJsonWriterHelper.close();
        }
        if (mRecoverySyncDeleteJsonWriterHelper != null) {
            mRecoverySyncDeleteJsonWriterHelper.close();
        }
    }

    /**
     * Chooses restore_incr when the anchor has a timestamp other than -1, and restore_full
     * otherwise. As a side effect it writes that timestamp, or -1 for a full recovery, into the
     * bundle under last. For an anchor of 5000, the bundle gets last 5000 and the type is
     * restore_incr.
     */
    protected String getRecoverySyncType(Timestamped anchorContainer, Bundle dataBundleFromServer) {
        String syncType;
        long anchorTime = -1;
        if (anchorContainer != null && anchorContainer.getTimestamp() != -1L) {
            anchorTime = anchorContainer.getTimestamp();
            LogUtil2.warning(TAG,
                    "performRecovery: --------incr recovery:["
                            + getModuleName() + "]-------");
            syncType = "restore_incr";
        } else {
            LogUtil2.warning(TAG,
                    "performRecovery: --------full recovery:["
                            + getModuleName() + "]-------");
            syncType = "restore_full";
        }

        dataBundleFromServer.putLong("last", anchorTime);
        return syncType;
    }

    /**
     * Unless in developer mode, deletes the recovery result files and nulls the writers.
     * startRecovery calls it after closing them.
     */
    protected void deleteRecoveryData() {
        if (com.coloros.cloud.RuntimeEnvironment.isDeveloperMode()) {
            LogUtil2.debug(TAG,
                    "deleteRecoveryData invalid. sDeveloperMode = true");
            return;
        }
        if (mRecoveryAddJsonWriterHelper != null) {
            FileProviderUtils.deleteFile(mContext, mRecoveryAddJsonWriterHelper.getUri());
            mRecoveryAddJsonWriterHelper = null;
        }
        if (mRecoveryUpdateJsonWriterHelper != null) {
            FileProviderUtils.deleteFile(mContext, mRecoveryUpdateJsonWriterHelper.getUri());
            mRecoveryUpdateJsonWriterHelper = null;
        }
        if (mRecoveryDeleteJsonWriterHelper != null) {
            FileProviderUtils.deleteFile(mContext, mRecoveryDeleteJsonWriterHelper.getUri());
            mRecoveryDeleteJsonWriterHelper = null;
        }
        if (mRecoverySyncDeleteJsonWriterHelper != null) {
            FileProviderUtils.deleteFile(mContext,
                    mRecoverySyncDeleteJsonWriterHelper.getUri());
            mRecoverySyncDeleteJsonWriterHelper = null;
        }
    }

    /**
     * Upper bound on each read when doBackupHttpExecute batches backup files. A subclass can
     * override it to change the batch size.
     */
    protected int getTransLimit() {
        return 1000;
    }

    /**
     * Used by doRecoveryHttpExecute when a page fails with error 2001, to store the anchor the
     * server returned.
     */
    protected void updateLocalAnchorForRecovery(String module, long rspAnchor) {
        mAnchorDBHelper.setLast(module, 1, rspAnchor);
    }

    /**
     * The default reports success, so onPerformSync goes straight on to recovery or backup.
     */
    protected boolean migrateCloudDataOnPrevSystem(SyncResult syncResult) {
        return true;
    }

    /**
     * Not a pure check: besides returning true, it records the cancel reason in syncResult. The
     * tests run in order: a null result (no code), sync disabled for a known module (15), a manual
     * recovery cancel during a recovery run of a core module (15), and no logged-in account (12).
     */
    protected boolean isCanceled(SyncResult syncResult) {
        if (syncResult == null) {
            LogUtil2.warning(TAG, "isCanceled syncResult is cancel");
            return true;
        }

        // Logout or disabling auto sync changes mSyncEnabled through the listener methods, so a
        // running pass stops at its next call here.
        if (!mSyncEnabled && SyncConfigManager.isKnownModule(getModuleName())) {
            LogUtil2.warning(TAG, "isCanceled mSyncEnabled = " + mSyncEnabled
                    + ", module = " + getModuleName());
            syncResult.localException = 15;
            return true;
        }

        if (mIsManualRecoveryCanceled && mSyncType == 1
                && SyncConfigManager.isCoreModule(getModuleName())) {
            LogUtil2.warning(TAG, "isCanceled isManualRecoveryModule = "
                    + mIsManualRecoveryCanceled
                    + ", module = " + getModuleName());
            syncResult.localException = 15;
            return true;
        }

        // Login state is read again on each call, not cached.
        if (!AccountUtils.isLogin(mContext)) {
            LogUtil2.warning(TAG,
                    "isCanceled account is not login");
            syncResult.localException = 12;
            return true;
        }
        return false;
    }

    /**
     * Maps a server error code onto serverRspException: 1003 gives 3, 2030 gives 18, 2001 gives 2,
     * 2002 gives 1, and any other code gives 5. It overwrites any earlier value.
     */
    protected void writeToSyncResult(int serverErrCode, SyncResult syncResult) {
        switch (serverErrCode) {
            case 1003:
                LogUtil2.error(TAG,
                        "writeToSyncResult() authError, serverErrCode =" + serverErrCode);
                syncResult.serverRspException = 3;
                break;
            case 2030:
                syncResult.serverRspException = 18;
                break;
            case 2001:
                syncResult.serverRspException = 2;
                break;
            case 2002:
                syncResult.serverRspException = 1;
                break;
            default:
                syncResult.serverRspException = 5;
                break;
        }
    }

    /**
     * Null by default. Subclasses return their module key, from which the preference keys, file
     * URIs and server requests above are built.
     */
    @Override
    public String getModuleName() {
        return null;
    }

    /**
     * Paging cursor for recovery requests. The defaults describe a finished state with final true:
     * doRecoveryHttpExecute sets final to false to start its loop, and parsePageInfo returns the
     * defaults when a page has no final flag.
     */
    public static final class PageInfo {
        private int mItemIndex = -1;
        private int mTotalItemCount = -1;
        private String mSessionId = "";
        private boolean mIsFinal = true;

        public int getItemIndex() {
            return mItemIndex;
        }

        public String getSessionId() {
            return mSessionId;
        }

        public int getTotalItemCount() {
            return mTotalItemCount;
        }

        public boolean isFinal() {
            return mIsFinal;
        }

        public void setFinal(boolean isFinal) {
            this.mIsFinal = isFinal;
        }

        public void setItemIndex(int itemIndex) {
            this.mItemIndex = itemIndex;
        }

        public void setSessionId(String sessionId) {
            this.mSessionId = sessionId;
        }

        public void setTotalItemCount(int totalItemCount) {
            this.mTotalItemCount = totalItemCount;
        }

    }

    /**
     * Gson target for one match-id entry. parseGlobalIdsForBackup reads only itemId from it.
     */
    private static final class MatchId {
        @SerializedName("itemId")
        private String mItemId;
        @SerializedName("globalId")
        private String mGlobalId;
    }

    /**
     * Gson target for the hasNewDataOnServer response. A missing hasNewDataVOs leaves the list
     * null, which that method treats as no new data.
     */
    private static final class NewDataResult {
        @SerializedName("hasNewDataVOs")
        ArrayList<ModuleAndNewData> mHasNewDataResult;
    }

    /**
     * One per-module entry; appName is compared with the requested module name.
     */
    private static final class ModuleAndNewData {
        @SerializedName("appName")
        String mAppName;
        @SerializedName("hasNewData")
        boolean mHasNewData;
    }

    /**
     * Checked exception the subclass hooks may throw. In onPerformSync it is caught only around
     * the condition check and the end hooks.
     */
    public static class ServiceConnectFailException extends Exception {

    }
}
