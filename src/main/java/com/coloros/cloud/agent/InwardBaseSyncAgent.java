/*
 * A per-module cloud sync agent, run as an Android Service, that either uploads local changes
 * (backup) or downloads server changes (recovery) when the scheduler calls onPerformSync.
 * Subclasses supply the module name and the local data through getAllData, getDirtyData and
 * hasDirtyData, and they receive server results through the processBackupResultFromServer and
 * processRecoveryDataFromServer hooks. A per-module anchor timestamp in AnchorDbHelper decides
 * between full and incremental mode, and it moves forward after accepted server responses.
 * Failures are reported by writing codes into the shared SyncResult, and isCanceled is checked
 * between steps. build must run first because it sets the context, protocol adapter and database
 * helpers that every other method reads.
 */
package com.coloros.cloud.agent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.coloros.cloud.AppComponent;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.SyncStateInfoManager;
import com.coloros.cloud.account.AccountListener;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.agent.gallery.RecycleTimeCalibrater;
import com.coloros.cloud.anchor.Anchor;
import com.coloros.cloud.anchor.AnchorDbHelper;
import com.coloros.cloud.data.Packet;
import com.coloros.cloud.data.PacketArray;
import com.coloros.cloud.data.PacketFactory;
import com.coloros.cloud.developer.DeveloperRuntime;
import com.coloros.cloud.directoryconfig.HasNewResult;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.error.CloudMessageException;
import com.coloros.cloud.file.CloudSyncFilesManager;
import com.coloros.cloud.policy.RecurrenceMatchIdDBHelper;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.policy.SyncRequest;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpServiceProtocolAdapter;
import com.coloros.cloud.protocol.ProtocolAdapter;
import com.coloros.cloud.protocol.ProtocolDataGenerator;
import com.coloros.cloud.push.CloudMessage;
import com.coloros.cloud.response.CloudResponse;
import com.coloros.cloud.scheduler.SyncCallback;
import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import app.upload.crypto.CloudSettings;
import text.LogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Response;

public abstract class InwardBaseSyncAgent extends Service implements SyncAgent, AgentBuilder, AccountListener {
    private static final String TAG = "InwardBaseSyncAgent";
    /**
     * Return values of queryNewAlbumDataStatus. For the album module, performRecovery stops on
     * STATUS_NET_ERROR_HASNEW and STATUS_SUCCESS_NODATA_HASNEW, and goes on downloading only on
     * STATUS_SUCCESS_HASNEW.
     */
    private static final int STATUS_NET_ERROR_HASNEW = 1;
    private static final int STATUS_SUCCESS_HASNEW = 2;
    private static final int STATUS_SUCCESS_NODATA_HASNEW = 3;
    /**
     * Set by onBackupStart and cleared by onBackupEnd around each performBackup. It is volatile so
     * that callers of isInBackupProgress on other threads see the latest write.
     */
    private volatile boolean mInBackupProgress = false;
    /**
     * Assigned in build and cast to AppComponentImpl all through this class. Any other
     * AppComponent implementation would make those casts throw ClassCastException.
     */
    protected AppComponent mCloudContext;
    protected ProtocolAdapter mProtocolAdapter;
    protected Context mContext;
    protected AnchorDbHelper mAnchorDBHelper;
    protected RecurrenceMatchIdDBHelper mRecurrenceMatchIdDBHelper;
    protected boolean mIsSkipDBSync;
    /**
     * Loaded from preferences in onCreateAgent and replaced by onAutoSyncEnabled. isCanceled reads
     * it to stop soft-delete modules once auto sync is off.
     */
    protected boolean mAutoSyncEnabled;

    /**
     * As a Service, the agent is moved to the foreground as soon as it is created. onBind returns
     * null, so clients cannot bind to it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        com.android.ex.chips.util.CloudUtils.startForegroundSync(this);
    }

    /**
     * Final entry point, so subclasses customise it only through the hooks. The guards run in a
     * fixed order: permissions, mock server error, cancellation, connectivity, storage, then the
     * mock flags. The first guard that fails writes one code into syncResult and returns before
     * any server request is made.
     */
    @Override
    public final void onPerformSync(Bundle extras, SyncResult syncResult,
            ConcurrentLinkedQueue<SyncCallback> syncCallbackQueue) {
        if (!com.android.ex.chips.util.CloudUtils.checkPermissionOk()) {
            LogUtil2.warning(TAG, "onPerformSync, checkSelfPermissions denied.");
            syncResult.localException = 21;
            return;
        }

        if (DeveloperRuntime.mockServerError) {
            LogUtil2.warning(TAG, "onPerformSync, mock server error ");
            syncResult.serverRspException = 5;
            return;
        }

        // isCanceled writes its own localException when it returns true, so no code is set here.
        if (isCanceled(syncResult)) {
            LogUtil2.warning(TAG, "onPerformSync, do nothing because this work should be cancel");
            return;
        }

        if (!com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(mContext)) {
            LogUtil2.warning(TAG, "onPerformSync, network not connected");
            syncResult.networkException = 6;
            return;
        }

        if (!CloudUtils2.hasEnoughStorage()) {
            LogUtil2.error(TAG, "onPerformSync, hasEnoughStorageForSync is false");
            syncResult.localException = 17;
            return;
        }

        if (DeveloperRuntime.mockNetworkError) {
            LogUtil2.error(TAG, "DeveloperRuntime.mockNetworkError = true");
            syncResult.networkException = 9;
            return;
        }

        if (DeveloperRuntime.mockServerError) {
            LogUtil2.error(TAG, "DeveloperRuntime.mockNetworkError = true");
            syncResult.serverRspException = 3;
            return;
        }
        // The subclass hook runs, then pending confirmations are re-sent, on every sync that
        // passed the guards. This happens even when SYNC_TYPE is neither 0 nor 1 and no backup or
        // recovery follows.
        onPreparePerformSync();
        performRecurrenceMatchId(syncResult);

        // Bundle.getInt returns 0 for a missing key, so a request without SYNC_TYPE takes the
        // backup branch and a missing REQUEST_SOURCE gives mask 0.
        final int syncType = extras.getInt("SYNC_TYPE");
        final int requestSource = extras.getInt("REQUEST_SOURCE");
        String module = getModuleName();
        if (syncType == 0) {
            // Only the low 16 bits of the source are compared. For example, 73729 (0x12001) &
            // 0xffff gives 8193, which forces a backup even before recovery is done.
            int requestMask = requestSource & 0xffff;
            LogUtil2.warning(TAG, "requestSource=" + requestSource);
            // Back up once the module has been recovered, or for this request source; otherwise recover first
            if (PrefUtils.isRecoveryDone(((AppComponentImpl) mCloudContext).getContext(), module) || requestMask == 8193) {
                LogUtil2.warning(TAG, "-----------performBackup:[" + module + "]-----------");
                performBackup(extras, syncResult);
            } else {
                boolean result = true;
                // On isOppoExp builds the migration request is skipped and result stays true, so
                // recovery runs at once.
                if (!RuntimeEnvironment.isOppoExp) {
                    result = migrateCloudDataOnPrevSystem(syncResult);
                }
                LogUtil2.warning(TAG, "-----------migrateCloudDataOnPrevSystem result: [" + result + "]-----------");
                if (result) {
                    performRecovery(extras, syncResult);
                    CloudUtils2.deleteRecoveryTmpFiles(mContext, module, "tmp_recovery");
                    // After a recovery on this path, localException is always 11, which overwrites
                    // any local code that performRecovery recorded. A failed migration skips both
                    // the recovery and this assignment.
                    syncResult.localException = 11;
                }
            }
        } else if (syncType == 1) {
            boolean result = true;
            if (!RuntimeEnvironment.isOppoExp) {
                result = migrateCloudDataOnPrevSystem(syncResult);
            }
            LogUtil2.warning(TAG, "-----------migrateCloudDataOnPrevSystem result: [" + result + "]-----------");
            if (result) {
                LogUtil2.warning(TAG, "-----------performRecovery:[" + module + "]-----------");
                performRecovery(extras, syncResult);
                CloudUtils2.deleteRecoveryTmpFiles(mContext, module, "tmp_recovery");
            }
        }
        // The completion hook runs after failed syncs too; it is skipped only when the agent is
        // canceled at this point.
        if (!isCanceled(syncResult)) {
            onPerformSyncDone(syncResult);
        }
    }

    /**
     * The largest number of packets sent in one backup request. split uses it to cut the data into
     * chunks, so an override changes the request size.
     */
    protected int getTransLimit() {
        return 1000;
    }

    /**
     * Full snapshot of the module's local data. It is used when no anchor exists or the stored
     * timestamp is -1.
     */
    protected abstract SyncData<PacketArray<?>> getAllData();

    /**
     * Local changes since the last backup. It is called only after hasDirtyData returned true, in
     * both calcBackupDataCount and performBackup.
     */
    protected abstract SyncData<PacketArray<?>> getDirtyData();

    protected abstract boolean hasDirtyData();

    /**
     * Returning false skips the confirm request after a non-album recovery. recoveryDone then
     * depends only on reaching the final page.
     */
    protected boolean sendConfirmMessage() {
        return true;
    }

    /**
     * Called only when skipFailedOnes returns false. The list is null when the server reported no
     * failed ids, otherwise a fixed-size view of the array.
     */
    protected void onServerProcessedFailedForBackup(List<String> failList) {
    }

    /**
     * Re-sends match ids that sendConfirmInfoToServer stored after an earlier confirm failed. They
     * go as update data in a "confirm" request for the logged-in account. It returns at once when
     * the helper has nothing stored for this module.
     */
    private void performRecurrenceMatchId(SyncResult syncResult) {
        final String module = getModuleName();
        final Account account = ((AppComponentImpl) mCloudContext).getLoginAccount();
        PacketArray<?> matchIdPacketAarray = mRecurrenceMatchIdDBHelper.loadMatchIds(account.getName(), module);
        LogUtil2.info(TAG, "performRecurrenceMatchId matchIdPacketAarray=" + matchIdPacketAarray);
        if (matchIdPacketAarray == null) {
            return;
        }

        SyncData<PacketArray<?>> syncData = new SyncData<PacketArray<?>>();
        syncData.putUpdateData(matchIdPacketAarray);
        Bundle extras;
        CloudResponse<?> confirmResponse = null;
        try {
            PacketFactory pPacketFactory = ((AppComponentImpl) mCloudContext).getPacketFactory();
            extras = ProtocolDataGenerator.toBundle(mContext, pPacketFactory, account, module, "confirm", syncData);
        } catch (CloudMessageException e) {
            LogUtil2.error(TAG, "imei is empty");
            syncResult.localException = 10;
            return;
        }

        try {
            confirmResponse = mProtocolAdapter.execute(extras);
        } catch (CloudException e) {
            e.printStackTrace();
        }

        LogUtil2.info(TAG, "performRecurrenceMatchId confirmResponse=" + confirmResponse);
        // Any non-null response clears the stored ids, even one whose isSuccess is false. A
        // CloudException leaves them in place for the next sync.
        if (confirmResponse != null) {
            mRecurrenceMatchIdDBHelper.deleteByModule(module);
        }
    }

    protected void onPreparePerformSync() {
    }

    /**
     * Any value other than 0 is logged as recovery. The request always carries source 65536, the
     * same default that performBackup and performRecovery use when REQUEST_SOURCE is absent.
     */
    public void sendAutoSyncRequest(int backupOrRecovery) {
        LogUtil2.debug(TAG, "sendAutoSyncRequest: [" + getModuleName()
                + "] -- SyncRequest: [" + ((backupOrRecovery == 0) ? "backup" : "recovery") + "]");
        AppComponentImpl agentManager = (AppComponentImpl) mCloudContext;
        agentManager.getSyncManager().requestSync(getModuleName(), backupOrRecovery, 65536);
    }

    /**
     * Writes the flag that onPerformSync reads through PrefUtils.isRecoveryDone. Once it is true,
     * type-0 syncs back up instead of recovering.
     */
    public void setRecoveryDone(String module, boolean recoveryDone) {
        PrefUtils.setRecoveryDone(mContext, module, recoveryDone);
    }

    /**
     * Counts what the next backup would send, using the same anchor rule as performBackup. It adds
     * the add, delete and update sizes; sync-deleted packets are not counted. It returns 0 without
     * reporting when an incremental backup has no dirty data.
     */
    public int calcBackupDataCount() {
        final String module = getModuleName();
        if (CloudUtils2.isBlank(module)) {
            throw new IllegalArgumentException("getModuleName() is null");
        }

        SyncData<PacketArray<?>> syncData;
        final Anchor anchor = mAnchorDBHelper.getLast(module, 1);
        if (anchor != null && anchor.getTimestamp() != -1L) {
            if (!hasDirtyData()) {
                return 0;
            }
            syncData = getDirtyData();
        } else {
            syncData = getAllData();
        }

        int budgetForTotal = 0;
        if (syncData != null) {
            PacketArray<?> addArray = syncData.getAddData();
            if (addArray != null) {
                budgetForTotal += addArray.size();
            }
            PacketArray<?> delArray = syncData.getDeletedData();
            if (delArray != null) {
                budgetForTotal += delArray.size();
            }
            PacketArray<?> updArray = syncData.getUpdateData();
            if (updArray != null) {
                budgetForTotal += updArray.size();
            }
            // The count is reported with an empty operation name, and only when the data is
            // non-null.
            CloudUtils.reportDirtyDataFetch(
                    AppComponentImpl.getInstance().getContext(), budgetForTotal, module, "");
        }
        return budgetForTotal;
    }

    @Override
    public void performSyncFiles() {
    }

    /**
     * Uploads local changes chunk by chunk. Each accepted response hands server ids and kept
     * packets to processBackupResultFromServer and moves the anchor forward. The finally block
     * always calls onBackupEnd, even on early returns and the IllegalArgumentException for a blank
     * module name.
     */
    public void performBackup(Bundle extras, SyncResult syncResult) {
        if (isCanceled(syncResult)) {
            LogUtil2.warning(TAG, "performBackup, do nothing because this work should be cancel");
            return;
        }
        boolean result = false;
        try {
            final String module = getModuleName();
            if (CloudUtils2.isBlank(module)) {
                throw new IllegalArgumentException("getModuleName() is null");
            }
            final Anchor anchor = mAnchorDBHelper.getLast(module, 1);
            // Sets mInBackupProgress. From here on, every return path goes through onBackupEnd in
            // the finally block.
            onBackupStart(extras);
            final Account account = ((AppComponentImpl) mCloudContext).getLoginAccount();
            SyncData<PacketArray<?>> syncData;

            String operation;
            if (anchor != null && anchor.getTimestamp() != -1L) {
                LogUtil2.warning(TAG, "performBackup: --------incr backup:[" + getModuleName() + "]--------");
                if (!hasDirtyData()) {
                    LogUtil2.warning(TAG, "hasDirtyData == false");
                    // This return still runs the finally block, so onBackupEnd(false) is called
                    // and no statistics are reported.
                    return; //if incr backup and no data found , just return
                }

                syncData = getDirtyData();
                operation = "backup_incr";
            } else {
                LogUtil2.warning(TAG, "performBackup: --------full backup:[" + getModuleName() + "]-------");
                syncData = getAllData();
                if (syncData == null) {
                    LogUtil2.warning(TAG, "localData == null, return");
                    // A null snapshot becomes an empty SyncData. split then returns null, and the
                    // branch below still sends one empty full-backup request.
                    syncData = new SyncData<>();
                }
                operation = "backup_full";
            }

            final AppComponentImpl pAppComponentImpl = (AppComponentImpl) mCloudContext;
            final PacketFactory packetFactory = pAppComponentImpl.getPacketFactory();

            // Data of at most getTransLimit packets stays in one chunk. Larger data is split into
            // chunks that each hold only one kind of operation.
            List<SyncData<PacketArray<?>>> splits = split(syncData, packetFactory);
            if (splits == null || splits.isEmpty()) {
                LogUtil2.warning(TAG, "split list is empty");
                if (operation == "backup_full") {
                    // A full backup is still sent once, with empty data
                    SyncData<PacketArray<?>> localSyncData = new SyncData<>();
                    splits = new ArrayList<SyncData<PacketArray<?>>>();
                    splits.add(localSyncData);
                } else {
                    CloudUtils.reportDirtyDataFetch(
                            AppComponentImpl.getInstance().getContext(), 0, module, operation);
                    return; //if incr backup and no data found , just return
                }
            } else {
                // Only non-empty data marks the backup as successful for onBackupEnd. The empty
                // full-backup request is sent but ends with onBackupEnd(false).
                result = true;
            }

            // This reports the number of chunks to be sent, not the number of packets, unlike
            // calcBackupDataCount.
            CloudUtils.reportDirtyDataFetch(
                    AppComponentImpl.getInstance().getContext(), splits.size(), module, operation);
            LogUtil2.info(TAG, "------split to [" + splits.size() + "]-----");
            Bundle albumExtras = new Bundle();
            // For these modules the stored anchor timestamp, or -1 when there is none, is put
            // under "last". Only the album branch below passes these extras to the request
            // builder.
            if (module.equals("album") || module.equals("record")) {
                final Anchor last = CloudUtils2.isBlank(module) ? anchor
                        : mAnchorDBHelper.getLast(module, 1);
                long timeStamp = -1L;
                if (last != null) {
                    timeStamp = last.getTimestamp();
                    LogUtil2.debug(TAG, "backup last:" + timeStamp);
                }
                albumExtras.putLong("last", timeStamp);
            }

            // Cancellation and the network type are checked again for every chunk, because either
            // can change during a long multi-chunk upload.
            for (final SyncData<PacketArray<?>> loopSyncData : splits) {
                if (isCanceled(syncResult)) {
                    LogUtil2.warning(TAG, "performBackup, intercept because canceled");
                    return;
                }
                final int requestSource = extras.getInt("REQUEST_SOURCE", 65536);
                Bundle requestExtras;
                try {
                    if (module.equals("album")) {
                        requestExtras = ProtocolDataGenerator.toAlbumBundle(mContext, packetFactory, account, module, operation, loopSyncData, albumExtras);
                    } else {
                        requestExtras = ProtocolDataGenerator.toBundle(mContext, packetFactory, account, module, operation, loopSyncData);
                    }
                    requestExtras.putInt("REQUEST_SOURCE", requestSource);
                } catch (CloudMessageException e) {
                    LogUtil2.error(TAG, "e=" + e);
                    syncResult.localException = 10;
                    return;
                }

                // Manual requests are checked against SyncStateInfoManager, and a missing instance
                // counts as a mismatch. Automatic requests are checked against the
                // REQUIRED_NETWORK_TYPE they carry.
                if (SyncRequest.isManualSourceType(requestSource)) {
                    SyncStateInfoManager syncManager = SyncStateInfoManager.getInstance(mCloudContext);
                    if (syncManager == null || syncManager.isNetworkTypeMismatch(mContext)) {
                        LogUtil2.warning(TAG, "performBackup manualSource isNetworkTypeMismatch");
                        syncResult.networkException = 8;
                        return;
                    }
                } else {
                    final int requiredNetworkType = extras.getInt("REQUIRED_NETWORK_TYPE");
                    if (com.android.ex.chips.util.CloudUtils.isNetworkTypeMismatch(mContext, requiredNetworkType)) {
                        LogUtil2.warning(TAG, "performBackup autoSource isNetworkTypeMismatch");
                        syncResult.networkException = 8;
                        return;
                    }
                }

                CloudResponse<?> responseAdd;
                try {
                    responseAdd = mProtocolAdapter.execute(requestExtras);
                } catch (CloudException e) {
                    // Codes 403 and 400 get their own result codes and anything else sets
                    // networkException 9. The response becomes null, so this chunk is only logged
                    // and the loop moves to the next chunk.
                    final int type = e.getErrorCode();
                    LogUtil2.error(TAG, "ConnectServerException type : " + type);
                    switch (type) {
                        case 403:
                            syncResult.serverRspException = 3;
                            break;
                        case 400:
                            syncResult.networkException = 7;
                            break;
                        default:
                            syncResult.networkException = 9;
                            break;
                    }
                    LogUtil2.warning(TAG, "e=" + e);
                    responseAdd = null;
                }

                // A lost connection is recorded, but the response already received for this chunk
                // is still handled.
                if (!com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(mContext)) {
                    syncResult.networkException = 6;
                }

                if (isCanceled(syncResult)) {
                    LogUtil2.warning(TAG, "performBackup, intercept because canceled");
                    return;
                }

                if (responseAdd != null) {
                    if (responseAdd.isSuccess()) {
                        String responseString = (String) responseAdd.getResponseContent();

                        LogUtil2.debug(TAG, "performBackup responseContent:" + responseString);
                        // Add packets are replaced by the server's match ids whose itemId appears
                        // in this chunk's local adds. The result is null when the response has
                        // none.
                        PacketArray<?> add = parseGlobalIds((PacketArray<?>) loopSyncData.getAddData(), responseString);
                        PacketArray<?> update = loopSyncData.getUpdateData();
                        PacketArray<?> delete = loopSyncData.getDeletedData();
                        PacketArray<?> sysDelete = loopSyncData.getSyncDeletedData();

                        // Server fail ids become a set, or null when there are none. They are
                        // matched against each packet's itemId.
                        Set<String> failSet = getFailedLocalIds(responseAdd.getFailIds());

                        // By default, failed items are removed from all four arrays, so the result
                        // hooks see only what the server accepted. Subclasses that return false
                        // get the raw fail list instead.
                        if (skipFailedOnes()) {
                            if (failSet != null && !failSet.isEmpty()) {
                                LogUtil2.warning(TAG, "performBackup skip failed ones.");
                                add = removeFailedOnes(failSet, add);
                                update = removeFailedOnes(failSet, update);
                                delete = removeFailedOnes(failSet, delete);
                                sysDelete = removeFailedOnes(failSet, sysDelete);

                                if (add != null && add.toT() != null) {
                                    LogUtil2.info(TAG, "addOnes: " + add.toT().toString());
                                }
                                if (update != null && update.toT() != null) {
                                    LogUtil2.info(TAG, "updateOnes: " + update.toT().toString());
                                }
                                if (delete != null && delete.toT() != null) {
                                    LogUtil2.info(TAG, "deleteOnes: " + delete.toT().toString());
                                }
                                if (sysDelete != null && sysDelete.toT() != null) {
                                    LogUtil2.info(TAG, "syncdeleteOnes: " + sysDelete.toT().toString());
                                }
                            }
                        } else {
                            String[] fails = responseAdd.getFailIds();
                            List<String> failList = null;
                            if (fails != null && fails.length > 0) {
                                failList = Arrays.asList(fails);
                            }
                            onServerProcessedFailedForBackup(failList);
                        }

                        // The hooks are called in the order add, update, delete, syncdelete. Any
                        // array may be null.
                        processBackupResultFromServer("add", add);
                        processBackupResultFromServer("update", update);
                        processBackupResultFromServer("delete", delete);
                        processBackupResultFromServer("syncdelete", sysDelete);

                        // The anchor moves after each accepted chunk. If a later chunk fails, the
                        // chunks already uploaded are not sent again by the next incremental
                        // backup.
                        if (responseAdd.getAnchorTime() > 0) {
                            mAnchorDBHelper.setLast(module, 1,
                                    responseAdd.getAnchorTime());
                        }
                    } else {
                        LogUtil2.error(TAG, "performBackup result.getErrCode()=" + responseAdd.getErrCode() + ", module = " + module);
                        // The error is recorded and the loop goes on to the next chunk. Only error
                        // code 2030 stops the remaining chunks; later chunks can overwrite the
                        // recorded code.
                        writeToSyncResult(responseAdd.getErrCode(), syncResult);

                        if (responseAdd.getErrCode() == 2030) {
                            break;
                        }
                    }
                } else {
                    LogUtil2.warning(TAG, "performBackup result is null!");
                }
            }
        } finally {
            onBackupEnd(result);
        }
    }

    /**
     * Runs in two phases. First it downloads every page of server changes to temporary files.
     * Then, only if nothing was recorded in syncResult, it parses each file and hands deletes,
     * adds and updates to processRecoveryDataFromServer. Afterwards it sends a confirmation and
     * saves the anchor and the recovery-done flag.
     */
    public void performRecovery(Bundle extras, SyncResult syncResult) {
        if (isCanceled(syncResult)) {
            LogUtil2.debug(TAG, "performRecovery, intercept because canceled");
            return;
        }
        String operation;
        final Account account = ((AppComponentImpl) mCloudContext).getLoginAccount();
        String module = getModuleName();
        // A blank module name gives a null anchor, which leads to a full restore.
        final Anchor anchor = CloudUtils2.isBlank(module) ? null
                : mAnchorDBHelper.getLast(module, 1);

        if (anchor != null && anchor.getTimestamp() != -1L) {
            LogUtil2.warning(TAG, "performRecovery: --------incr recovery:[" + getModuleName() + "]-------");
            operation = "restore_incr";
        } else {
            LogUtil2.warning(TAG, "performRecovery: --------full recovery:[" + getModuleName() + "]-------");
            operation = "restore_full";
        }

        // The network type is checked once before paging starts, not per page as in backup.
        final int requestSource = extras.getInt("REQUEST_SOURCE", 65536);

        if (SyncRequest.isManualSourceType(requestSource)) {
            SyncStateInfoManager syncManager = SyncStateInfoManager.getInstance(mCloudContext);
            if (syncManager == null || syncManager.isNetworkTypeMismatch(mContext)) {
                LogUtil2.warning(TAG, "performRecovery manualSource isNetworkTypeMismatch");
                syncResult.networkException = 8;
                return;
            }
        } else {
            final int requiredNetworkType = extras.getInt("REQUIRED_NETWORK_TYPE");
            if (com.android.ex.chips.util.CloudUtils.isNetworkTypeMismatch(mContext, requiredNetworkType)) {
                LogUtil2.warning(TAG, "performRecovery autoSource isNetworkTypeMismatch");
                syncResult.networkException = 8;
                return;
            }
        }

        if (mContext == null) {
            LogUtil2.warning(TAG, "performRecovery mContext is null");
            return;
        }
        // Leftover page files from an earlier run are removed, so only pages downloaded now are
        // applied.
        CloudUtils2.deleteRecoveryTmpFiles(mContext, module, "tmp_recovery");
        // For soft-delete modules doing an incremental restore, the server is asked first whether
        // anything changed since the anchor. The anchor is non-null here because restore_incr
        // requires one. Modules named "calendar" are queried as "cal".
        if ("restore_incr".equals(operation)
                && SyncConfigManager.isSoftDeleteModule(module)) {
            String tmpModule = module.equals("calendar") ? "cal" : module;
            if (module.equals("album")) {
                LogUtil2.warning(TAG, "hasNewAlbumDataOnServer last:" + anchor.getTimestamp());
                // A network error sets networkException 7 and stops the restore. "No new data"
                // just stops it. Both record a metadata code for the module.
                int res = queryNewAlbumDataStatus(anchor.getTimestamp());
                if (res == STATUS_SUCCESS_NODATA_HASNEW) {
                    com.android.ex.chips.util.CloudUtils.setMetaDataCode(mContext, getModuleName(), 15);
                    return;
                } else if (res == STATUS_NET_ERROR_HASNEW) {
                    com.android.ex.chips.util.CloudUtils.setMetaDataCode(mContext, getModuleName(), 5);
                    syncResult.networkException = 7;
                    return;
                }
            } else if (!hasNewDataOnServer(tmpModule, anchor.getTimestamp())) {
                com.android.ex.chips.util.CloudUtils.setMetaDataCode(mContext, getModuleName(), 15);
                return;
            }
        }
        boolean recoveryDone = false;
        boolean isNoData = true;
        int itemIndex = -1;
        int totalItemCount = -1;
        String sessionId = "";
        // The cursor starts at index -1, total -1, empty session and final false, so the loop
        // below runs at least once.
        PageInfo pageInfo = new PageInfo();
        pageInfo.setItemIndex(itemIndex);
        pageInfo.setTotalItemCount(totalItemCount);
        pageInfo.setSessionId(sessionId);
        pageInfo.setFinal(false);

        long time = -1L;
        if (anchor != null) {
            time = anchor.getTimestamp();
        }
        if ("restore_incr".equals(operation) && time == -1L) {
            operation = "restore_full";
        }

        // Stays 0 unless the final page is applied, and it is written only when recoveryDone is
        // true.
        long recoveryAnchor = 0;

        final AppComponentImpl pAppComponentImpl = (AppComponentImpl) mCloudContext;
        final PacketFactory packetFactory = pAppComponentImpl.getPacketFactory();

        Bundle recoveryBundle = new Bundle();
        // Every page request carries the anchor timestamp, or -1 for a full restore.
        recoveryBundle.putLong("last", time);

        // These collect what processRecoveryDataFromServer returns for adds and updates, and
        // become the payload of the confirm request.
        PacketArray addArray = packetFactory.newKvArray();
        PacketArray updateArray = packetFactory.newKvArray();
        PacketArray<?> deleteArray = packetFactory.newKvArray();

        ArrayList<String> restoreDataPathList = new ArrayList<String>();

        CloudResponse<?> result = null;
        // Download every page to a temporary file first
        while (!pageInfo.isFinal()) {
            if (isCanceled(syncResult)) {
                LogUtil2.debug(TAG, "performRecovery, intercept because canceled");
                return;
            }
            // Each request sends back the cursor that parsePageInfo read from the previous page.
            recoveryBundle.putInt("itemIndex", pageInfo.getItemIndex());
            recoveryBundle.putInt("totalItemCount", pageInfo.getTotalItemCount());
            recoveryBundle.putString("sessionId", pageInfo.getSessionId());
            try {
                extras = ProtocolDataGenerator.toBundle(mContext, packetFactory, account, module, operation, null, recoveryBundle);
                LogUtil2.debug(TAG, "performRecovery, bundle =" + extras);
                result = mProtocolAdapter.execute(extras);
                // A lost connection is recorded but the response is still handled. Because
                // syncResult is no longer empty, the apply phase will then be skipped.
                if (!com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(mContext)) {
                    syncResult.networkException = 6;
                }
                com.android.ex.chips.util.CloudUtils.setMetaDataCode(mContext, getModuleName(), 20);
            } catch (CloudException e) {
                LogUtil2.error(TAG, "performRecovery ConnectServerException e = " + e);
                final int type = e.getErrorCode();
                switch (type) {
                    case 403:
                        syncResult.serverRspException = 3;
                        break;
                    case 400:
                        syncResult.networkException = 7;
                        break;
                    default:
                        syncResult.networkException = 9;
                        break;
                }
                break;
            } catch (CloudMessageException e) {
                LogHelper.logInfo("performRecovery IllegalImeiException e = ", e, TAG);
                syncResult.localException = 10;
                break;
            }
            if (result != null) {
                String responseString = (String) result.getResponseContent();
                if (!result.isSuccess()) {
                    if (isCanceled(syncResult)) {
                        LogUtil2.debug(TAG, "performRecovery, intercept because canceled");
                        return;
                    }
                    // Before recording error 2001 and stopping, the anchor time from the error
                    // response is saved as the new anchor.
                    if (result.getErrCode() == 2001) {
                        long time_recovery = result.getAnchorTime();
                        mAnchorDBHelper.setLast(module, 1, time_recovery);
                        LogUtil2.warning(TAG, "performRecovery: Save Anchor:[" + module + "] " + time_recovery);
                    }
                    writeToSyncResult(result.getErrCode(), syncResult);
                    break;
                }
                com.android.ex.chips.util.CloudUtils.setMetaDataCode(mContext, getModuleName(), 21);
                final long serverTime = result.getServerTime();
                // Each page's server time is passed to RecycleTimeCalibrater.
                RecycleTimeCalibrater.getInstance().setCurrentServerTime(serverTime);
                LogUtil2.info(TAG, "performRecovery, serverTime = " + serverTime);
                // PageInfo defaults to final, so a page without a parsable packet or a "final"
                // field ends the loop once it is saved. Malformed JSON makes JsonParser throw
                // JsonSyntaxException, which nothing in this method catches.
                pageInfo = parsePageInfo(responseString);

                try {
                    // Each page is saved to a file named from the module and the page's itemIndex
                    // inside the temporary recovery directory. A write failure sets localException
                    // 16 and stops the download.
                    final String path = CloudUtils2.createTmpRecoveryFilePath(CloudUtils2.getTmpRecoveryDirPath(mContext),
                            module, pageInfo.getItemIndex());
                    CloudUtils2.saveStringToFile(responseString, path);
                    restoreDataPathList.add(path);
                } catch (Exception e) {
                    LogHelper.logInfo("performRecovery saveString2File e = ", e, TAG);
                    syncResult.localException = 16;
                    break;
                }
            } else {
                LogUtil2.warning(TAG, "performRecovery: result_restore is null!");
                break;
            }
        }
        // If any code was recorded during download, nothing is applied. recoveryDone stays false,
        // so the anchor and the recovery-done flag stay unchanged.
        if (syncResult.isEmpty()) {
            for (final String path : restoreDataPathList) {
                if (isCanceled(syncResult)) {
                    LogUtil2.debug(TAG, "performRecovery, intercept because canceled");
                    return;
                }
                String responseString = CloudUtils2.readFileToString(new File(path));
                if (TextUtils.isEmpty(responseString)) {
                    LogHelper.logWarn("performRecovery, responseContent is empty! path = ", path, TAG);
                    syncResult.localException = 14;
                    break;
                }
                LogHelper.logInfo("performRecovery, loadFileData path = ", path, TAG);
                pageInfo = parsePageInfo(responseString);
                // A page can be applied only if it is final or has a non-blank session id. The
                // first page that fails this check stops the apply phase, and recoveryDone stays
                // false.
                boolean flag = false;
                if (pageInfo.isFinal()) {
                    flag = true;
                } else {
                    flag = !CloudUtils2.isBlank(pageInfo.getSessionId());
                }

                LogUtil2.warning(TAG, "performRecovery: pageInfo.isFinal: " + pageInfo.isFinal()
                        + ", dataIsOk: " + flag);

                if (!flag) {
                    LogUtil2.warning(TAG, "performRecovery: SessionId is null!");
                    break;
                }

                // Kinds are applied in the order delete, syncdelete, add, update, with a
                // cancellation check before each. isNoData becomes false as soon as the server
                // sent a non-empty array of any kind.
                SyncData<PacketArray<?>> localSyncData = parseRecoveryResponse(responseString);
                if (localSyncData != null) {
                    final PacketArray<?> deleteResultArray = localSyncData.getDeletedData();
                    if (isCanceled(syncResult)) {
                        LogUtil2.debug(TAG, "performRecovery, intercept because canceled");
                        return;
                    }
                    processRecoveryDataFromServer("delete", deleteResultArray);
                    if (deleteResultArray != null && deleteResultArray.size() > 0) {
                        isNoData = false;
                    }

                    CloudUtils.reportRecoveryDataSize(mContext, module, String.valueOf((deleteResultArray == null ? 0 : deleteResultArray
                            .size())),
                            "delete");

                    final PacketArray<?> syncDeleteResultArray = localSyncData.getSyncDeletedData();
                    if (isCanceled(syncResult)) {
                        LogUtil2.debug(TAG, "performRecovery, intercept because canceled");
                        return;
                    }
                    processRecoveryDataFromServer("syncdelete", syncDeleteResultArray);
                    if (syncDeleteResultArray != null && syncDeleteResultArray.size() > 0) {
                        isNoData = false;
                    }
                    CloudUtils.reportRecoveryDataSize(mContext, module, String.valueOf((syncDeleteResultArray == null ? 0 : syncDeleteResultArray
                            .size())),
                            "syncdelete");

                    final PacketArray<?> resultAddArray = localSyncData.getAddData();
                    if (isCanceled(syncResult)) {
                        LogUtil2.debug(TAG, "performRecovery, intercept because canceled");
                        return;
                    }
                    // Only what the subclass returns for adds is kept for the confirmation; the
                    // default hook returns null, which adds nothing.
                    PacketArray<?> addResultArray = processRecoveryDataFromServer("add", resultAddArray);
                    if (addResultArray != null && addResultArray.size() > 0) {
                        for (int j = 0, size = addResultArray.size(); j < size; j++) {
                            addArray.add(addResultArray.get(j));
                        }
                    }
                    if (resultAddArray != null && resultAddArray.size() > 0) {
                        isNoData = false;
                    }
                    CloudUtils.reportRecoveryDataSize(mContext, module, String.valueOf((resultAddArray == null ? 0 : resultAddArray.size())),
                            "add");

                    final PacketArray<?> resultUpdateArray = localSyncData.getUpdateData();
                    if (isCanceled(syncResult)) {
                        LogUtil2.debug(TAG, "performRecovery, intercept because canceled");
                        return;
                    }
                    PacketArray<?> updateResultArray = processRecoveryDataFromServer("update", resultUpdateArray);
                    if (updateResultArray != null && updateResultArray.size() > 0) {
                        for (int j = 0, size = updateResultArray.size(); j < size; j++) {
                            updateArray.add(updateResultArray.get(j));
                        }
                    }
                    if (resultUpdateArray != null && resultUpdateArray.size() > 0) {
                        isNoData = false;
                    }
                    CloudUtils.reportRecoveryDataSize(mContext, module, String.valueOf((resultUpdateArray == null ? 0 : resultUpdateArray.size())),
                            "update");
                }

                if (pageInfo.isFinal()) {
                    if (isCanceled(syncResult)) {
                        LogUtil2.debug(TAG, "performRecovery, page is final, canceled");
                        return;
                    }
                    // result still holds the last response from the download loop, which is the
                    // response for the final page, so its anchor time becomes the new anchor.
                    recoveryAnchor = result.getAnchorTime();
                    LogUtil2.warning(TAG, "performRecovery: pageInfo.isFinal! recovery_anchor: " + recoveryAnchor);
                    recoveryDone = true;
                }
            }
        }

        // Album never sends a confirmation. It calls onRecoveryFinished only after a complete full
        // restore that received no data at all.
        if (!CloudUtils2.isBlank(module) && module.equals("album")) {
            if (isNoData && recoveryDone && operation == "restore_full") {
                CloudSyncFilesManager.getInstance(mCloudContext).onRecoveryFinished();
            }
        } else if (sendConfirmMessage()) {
            if (isCanceled(syncResult)) {
                LogUtil2.debug(TAG, "performRecovery, before sendConfirmMessage, canceled");
                return;
            }
            // Send recovery confirmation message
            CloudResponse<?> confirmResponse = sendConfirmInfoToServer(account, module, addArray, updateArray, deleteArray, syncResult);
            // A missing or failed confirmation clears recoveryDone, so the anchor is kept and the
            // next sync restores again from the old point.
            if (confirmResponse == null || !confirmResponse.isSuccess()) {
                LogUtil2.warning(TAG, "performRecovery, sendConfirmInfoToServer failed");
                recoveryDone = false;
            } else {
                LogUtil2.debug(TAG, "performRecovery, sendConfirmInfoToServer isSuccess");
            }
        }

        if (isCanceled(syncResult)) {
            LogUtil2.debug(TAG, "performRecovery, do nothing because this work should be cancel");
            return;
        }

        // Saving both the anchor and the flag moves type-0 syncs from recovery to incremental
        // backup.
        if (recoveryDone) {
            mAnchorDBHelper.setLast(module, 1, recoveryAnchor);
            setRecoveryDone(module, true);
        }
    }

    /**
     * Needs build to have run first, because it reads mCloudContext. It registers this agent as an
     * account listener; onDestroyAgent removes it.
     */
    @Override
    public void onCreateAgent() {
        mAutoSyncEnabled = PrefUtils.isAgentAutoSyncEnabled(((AppComponentImpl) mCloudContext).getContext(), getModuleName());
        LogHelper.logFlag(new StringBuilder("onCreateAgent mAutoSyncEnabled = "), mAutoSyncEnabled, TAG);
        ((AppComponentImpl) mCloudContext).getAccountHelper().addListener(this);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Sets up every collaborator the sync methods use. It returns this, so the instance it is
     * called on is the agent that gets used.
     */
    @Override
    public SyncAgent build(AppComponent cloudContext) {
        mCloudContext = cloudContext;
        mContext = ((AppComponentImpl) cloudContext).getContext();
        mProtocolAdapter = new HttpServiceProtocolAdapter(mContext, DefaultURLFactory.getInstance());
        mAnchorDBHelper = ((AppComponentImpl) mCloudContext).getAnchorManager();
        mRecurrenceMatchIdDBHelper = RecurrenceMatchIdDBHelper.getInstance(mCloudContext);
        return this;
    }

    @Override
    public void onDestroyAgent() {
        ((AppComponentImpl) mCloudContext).getAccountHelper().removeListener(this);
    }

    /**
     * Asks the server once per account and module to migrate cloud data from a previous system.
     * calendar, setting and album always skip the request. Success stores the flag, so later calls
     * return true without a request. Code 403 records serverRspException 3, and any other failure,
     * including a null response, records 4. The response is closed on every request path.
     */
    private boolean migrateCloudDataOnPrevSystem(SyncResult syncResult) {
        String module = getModuleName();
        Account account = ((AppComponentImpl) mCloudContext).getLoginAccount();
        String key = getMigrateKey(account, module);
        boolean hasMigrated = PrefUtils.getBoolean(mContext, key, false);
        if ("calendar".equals(module) || "setting".equals(module) || "album".equals(module)) {
            return true;
        }

        LogHelper.logDebug(new StringBuilder().append(module), hasMigrated ? " has migrated!" : " request migrate!", TAG);
        if (!hasMigrated) {
            String imei = CloudDeviceInfo.getEncryptedImei(mContext);
            Response response = CloudUtils.requestMigrateCloudData(mCloudContext, module, imei);
            if (response != null && response.isSuccessful()) {
                PrefUtils.putBoolean(mContext, key, true);
                com.android.ex.chips.util.CloudUtils.closeQuietly(response);
                return true;
            } else if (response != null && response.code() == 403) {
                syncResult.serverRspException = 3;
                com.android.ex.chips.util.CloudUtils.closeQuietly(response);
                return false;
            }
            syncResult.serverRspException = 4;
            com.android.ex.chips.util.CloudUtils.closeQuietly(response);
            return false;
        }

        return true;
    }

    /**
     * For example, module "note" gives "migrated_note_" followed by the account name, so each
     * account keeps its own migration flag.
     */
    public static String getMigrateKey(Account account, String module) {
        return "migrated_" + module + "_" + account.getName();
    }

    /**
     * Returns true when the query fails, so the restore runs and records its own error. Otherwise
     * true only when a successful response lists this module's appName with hasNewData set; blank
     * or unparsable responses give false.
     */
    private boolean hasNewDataOnServer(String module, long time) {
        // The query uses the account token and the anchor time. Either exception only leaves
        // result null, which is treated as "continue restoring".
        String atoken = AccountUtils.getToken(CloudApplication.appContext);
        CloudResponse result = null;

        try {
            Bundle params = ProtocolDataGenerator.toServerChangeQueryBundle(mContext, atoken, module, time);
            result = mProtocolAdapter.execute(params);
        } catch (CloudMessageException e) {
            e.printStackTrace();
        } catch (CloudException e) {
            e.printStackTrace();
        }
        if (result == null || !result.isSuccess()) {
            LogUtil2.warning(TAG, "hasNewDataOnServer query failed, continue restore");
            return true;
        }
        boolean hasNewData = false;
        if (result != null && result.isSuccess()) {
            String cr = (String) result.getResponseContent();
            LogUtil2.info(TAG, "hasNewDataOnServer, content: " + cr);
            if (CloudUtils2.isBlank(cr)) {
                return hasNewData;
            }
            try {
                NewDataResult hasNewResult = new Gson().fromJson(cr, NewDataResult.class);
                if (hasNewResult == null) {
                    return hasNewData;
                }
                ArrayList<ModuleAndNewData> hasNewDataResult = hasNewResult.mHasNewDataResult;
                if (hasNewDataResult != null && !hasNewDataResult.isEmpty()) {
                    for (ModuleAndNewData moduleData : hasNewDataResult) {
                        // The first entry whose appName matches decides the result. No match
                        // leaves false.
                        if (module.equals(moduleData.mAppName)) {
                            hasNewData = moduleData.mHasNewData;
                            break;
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                LogHelper.logInfo("hasNewDataOnServer, e: ", e, TAG);
            }
        }

        LogUtil2.warning(TAG, "hasNewDataOnServer=: " + hasNewData);
        return hasNewData;
    }

    /**
     * Keeps only the server match ids whose itemId equals the itemId of one of the local add
     * packets. Returns null for a blank response, an empty array on either side, or
     * local add data that cannot be parsed.
     */
    private PacketArray<?> parseGlobalIds(PacketArray<?> localPacketArray, String nsp) {
        if (!CloudUtils2.isBlank(nsp)) {
            PacketArray<?> matchIdArray = parseGlobalIds(nsp);

            if (localPacketArray != null && localPacketArray.size() > 0) {
                if (matchIdArray != null && matchIdArray.size() > 0) {

                    ArrayList<MatchId> matchIdsList = null;

                    try {
                        // The local add packets are serialised to JSON and read back as MatchId
                        // records, only to collect their itemIds.
                        String jsonMatchIds = localPacketArray.toT().toString();
                        matchIdsList = new Gson().fromJson(jsonMatchIds, new TypeToken<List<MatchId>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    if (matchIdsList != null) {
                        Set<String> itemIds = new HashSet<String>();
                        for (MatchId id : matchIdsList) {
                            itemIds.add(id.mItemId);
                        }

                        PacketArray<?> globalIdArray = ((AppComponentImpl) mCloudContext).getPacketFactory().newKvArray();
                        for (int j = 0, csize = matchIdArray.size(); j < csize; j++) {
                            Packet pcket = matchIdArray.get(j);
                            // For example, local adds with itemIds {a, b} and server match ids for
                            // a and c give an array holding only a's packet.
                            if (itemIds.contains(pcket.getString("itemId"))) {
                                globalIdArray.add(pcket);
                            }
                        }
                        return globalIdArray;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Subclasses that override this or onBackupEnd need to call super to keep isInBackupProgress
     * correct.
     */
    protected void onBackupStart(Bundle extras) {
        mInBackupProgress = true;
    }

    /**
     * Runs from performBackup's finally block. Statistics are reported only on success, but the
     * has-backup-time setting is switched on after every attempt.
     */
    protected void onBackupEnd(boolean success) {
        mInBackupProgress = false;
        if (success) {
            doStatistics(getModuleName());
        }
        if (!CloudSettings.hasBackupTime(mContext)) {
            CloudSettings.setHasBackupTime(mContext, true);
        }
    }

    // Reports the module's first successful backup of the day
    private void doStatistics(String module) {
        // All modules in the sync set share one preference key, so together they report at most
        // once per day.
        if (SyncConfigManager.isInSyncModules(module)) {
            module = "backup_modules";
        }
        String key = "Last_sync_date_" + module;
        String date = com.android.ex.chips.util.CloudUtils.getCurrentDateString();
        // A date different from the stored one means this is the first success today. The date is
        // stored before the event is sent.
        if (!date.equals(PrefUtils.getString(mContext, key, ""))) {
            PrefUtils.putString(mContext, key, date);
            com.coloros.cloud.util.CloudUtils.reportModuleSyncEvent(module);
        }
    }

    private void setInBackupProgress(boolean flag) {
        mInBackupProgress = flag;
    }

    public boolean isInBackupProgress() {
        return mInBackupProgress;
    }

    /**
     * Gets server-accepted packets per operation, with failed ones already removed when
     * skipFailedOnes is true. The default does nothing.
     */
    protected void processBackupResultFromServer(String operation, PacketArray<?> backupPacketArray) {
    }

    /**
     * Applies downloaded packets locally. The returned add and update arrays become the
     * confirmation payload; the default null applies nothing and confirms nothing.
     */
    protected PacketArray<?> processRecoveryDataFromServer(String operation, PacketArray<?> recoveryPacketArray) {
        return null;
    }

    /**
     * Returns the server's flag on success. A failed or null query also returns false, so failure
     * cannot be told apart from "no new data"; queryNewAlbumDataStatus keeps the two apart.
     */
    private boolean hasNewAlbumDataOnServer(long albumAnchor) {
        HasNewResult hasNewResult = com.android.ex.chips.util.CloudUtils.hasNewAlbumDataOnServer(AppComponentImpl.getInstance(), albumAnchor);
        if (hasNewResult != null && hasNewResult.isSuccessful()) {
            return hasNewResult.getData();
        }
        LogHelper.logDebug(new StringBuilder("hasNewAlbumDataOnServer hasNewResult = "), hasNewResult != null ? hasNewResult.toString() : "null", TAG);
        return false;
    }

    /**
     * Maps the album query to the status constants. A null result and an unsuccessful result both
     * count as a network error.
     */
    private int queryNewAlbumDataStatus(long albumAnchor) {
        HasNewResult hasNewResult = com.android.ex.chips.util.CloudUtils.hasNewAlbumDataOnServer(AppComponentImpl.getInstance(), albumAnchor);
        if (hasNewResult != null && hasNewResult.isSuccessful()) {
            LogUtil2.warning(TAG, "hasNewAlbumDataOnServer  = " + hasNewResult.getData());
            return hasNewResult.getData() ? STATUS_SUCCESS_HASNEW : STATUS_SUCCESS_NODATA_HASNEW;
        }
        LogUtil2.warning(TAG, "hasNewAlbumDataOnServer hasNewResult = " + (hasNewResult != null ? hasNewResult.toString() : "null"));
        return STATUS_NET_ERROR_HASNEW;
    }

    @Override
    public void onAutoSyncEnabled(boolean autoSyncEnabled) {
        LogHelper.logFlag("onAutoSyncEnabled enabled = ", autoSyncEnabled, TAG);
        mAutoSyncEnabled = autoSyncEnabled;
    }

    /**
     * The base version only sends the daily login and sync events through doSyncWhenLogIn; it runs
     * only after a sync that was not canceled.
     */
    public void onPerformSyncDone(SyncResult syncResult) {
        doSyncWhenLogIn(mContext);
    }

    @Override
    public void processPushMessage(CloudMessage message) {
    }

    /**
     * The soft-delete check comes first. Each true return overwrites localException, so the last
     * check to fire decides the recorded code.
     */
    private boolean isCanceled(SyncResult syncResult) {
        if (!mAutoSyncEnabled && SyncConfigManager.isSoftDeleteModule(getModuleName())) {
            LogUtil2.warning(TAG, "isCanceled mAutoSyncEnabled = " + mAutoSyncEnabled);
            syncResult.localException = 15;
            return true;
        }
        if (!AccountUtils.isLogin(mContext)) {
            LogUtil2.warning(TAG, "isCanceled account is not login");
            syncResult.localException = 12;
            return true;
        }
        return false;
    }

    /**
     * Maps server error codes to serverRspException values. Any code not listed gets 5.
     */
    private void writeToSyncResult(int errCode, SyncResult syncResult) {
        switch (errCode) {
            case 1003:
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
        }
    }

    /**
     * Returning false turns off failed-item filtering in performBackup and sends the raw fail ids
     * to onServerProcessedFailedForBackup instead.
     */
    protected boolean skipFailedOnes() {
        return true;
    }

    private PacketArray<?> removeFailedOnes(Set<String> failedItemIdSet, PacketArray<?> input) {
        return removeSpecialOnes(failedItemIdSet, "itemId", input);
    }

    /**
     * Returns a new array without the packets whose colKey value is in the set. The input itself
     * is returned unchanged when the set is null or empty, or the input is null or empty.
     */
    private PacketArray<?> removeSpecialOnes(Set<String> failedItemIdSet, String colKey, PacketArray<?> input) {
        if (failedItemIdSet != null && !failedItemIdSet.isEmpty()) {
            if (input != null && input.size() != 0) {
                PacketFactory packetFactory = ((AppComponentImpl) mCloudContext).getPacketFactory();
                PacketArray<?> noFailedOnes = packetFactory.newKvArray();
                for (int j = 0, csize = input.size(); j < csize; j++) {
                    Packet pcket = input.get(j);
                    if (!failedItemIdSet.contains(pcket.getString(colKey))) {
                        noFailedOnes.add(pcket);
                    }
                }
                return noFailedOnes;
            }
        }
        return input;
    }

    /**
     * Returns null rather than an empty set when there are no fail ids; duplicate ids collapse
     * into one entry.
     */
    private Set<String> getFailedLocalIds(String[] failIds) {
        Set<String> failedItemIdSet = null;
        if (failIds != null && failIds.length > 0) {
            failedItemIdSet = new HashSet<String>();
            for (String failId : failIds) {
                failedItemIdSet.add(failId);
            }
        }
        return failedItemIdSet;
    }

    /**
     * Sends one "confirm" request listing the packets the recovery applied. It returns null when
     * the request could not be built, or when it failed with a CloudException.
     */
    private CloudResponse<?> sendConfirmInfoToServer(Account account, String module, PacketArray<?> addArray, PacketArray<?> updateArray, PacketArray<?> deleteArray, SyncResult syncResult) {

        final String operation = "confirm";
        final AppComponentImpl pAppComponentImpl = (AppComponentImpl) mCloudContext;
        final PacketFactory packetFactory = pAppComponentImpl.getPacketFactory();
        // Adds, updates and deletes are merged into one array and sent as update data, the same
        // shape performRecurrenceMatchId later re-sends.
        PacketArray<?> confirmArray = packetFactory.newKvArray();
        if (addArray != null && addArray.size() > 0) {
            for (int j = 0, ssize = addArray.size(); j < ssize; j++) {
                Packet pcket = addArray.get(j);
                confirmArray.add(pcket);
            }
        }
        if (updateArray != null && updateArray.size() > 0) {
            for (int k = 0, ssize = updateArray.size(); k < ssize; k++) {
                Packet pcket = updateArray.get(k);
                confirmArray.add(pcket);
            }
        }
        if (deleteArray != null && deleteArray.size() > 0) {
            for (int j = 0, ssize = deleteArray.size(); j < ssize; j++) {
                Packet pcket = deleteArray.get(j);
                confirmArray.add(pcket);
            }
        }

        SyncData<PacketArray<?>> syncData = new SyncData<PacketArray<?>>();
        syncData.putUpdateData(confirmArray);

        Bundle extras;
        CloudResponse<?> confirmResponse = null;
        try {
            extras = ProtocolDataGenerator.toBundle(mContext, packetFactory, account, module, operation, syncData);
        } catch (CloudMessageException e) {
            LogUtil2.error(TAG, "imei is empty");
            syncResult.localException = 10;
            return null;
        }

        try {
            confirmResponse = mProtocolAdapter.execute(extras);
        } catch (CloudException e) {
            e.printStackTrace();
        }

        // Keep the unconfirmed ids so the confirmation can be retried on the next sync
        if (confirmResponse == null || (confirmResponse.getErrCode() != 0 && confirmResponse.getErrCode() != 2003)) {
            mRecurrenceMatchIdDBHelper.persistMatchIds(account.getName(), module, "add", addArray);
            mRecurrenceMatchIdDBHelper.persistMatchIds(account.getName(), module, "update", updateArray);
            mRecurrenceMatchIdDBHelper.persistMatchIds(account.getName(), module, "delete", deleteArray);
        }
        return confirmResponse;
    }

    /**
     * Reads the paging cursor from one recovery page. It returns the final-by-default PageInfo
     * when the packet or its "final" field is missing.
     */
    private PageInfo parsePageInfo(String recoveryString) {
        final PageInfo pageInfo = new PageInfo();

        LogUtil2.info(TAG, "parseRecoveryResponse parsePageInfo JsonParser().parse.");
        JsonElement jsonObject = new JsonParser().parse(recoveryString);

        final AppComponentImpl cloudContext = (AppComponentImpl) mCloudContext;
        final PacketFactory packetFactory = cloudContext.getPacketFactory();
        LogUtil2.info(TAG, "parseRecoveryResponse parsePageInfo parse(jsonObject).");
        final Packet packet;
        // Album responses wrap the payload in a "data" object; other modules keep it at the top
        // level.
        if (getModuleName() != null && getModuleName().equals("album")) {
            packet = packetFactory.newKv().parse(jsonObject).getKV("data");
        } else {
            packet = packetFactory.newKv().parse(jsonObject);
        }

        if (packet == null) {
            LogUtil2.warning(TAG, "parsePageInfo packet == null!");
            return pageInfo;
        }

        final Boolean isFinal = packet.getBoolean("final");
        if (isFinal == null) {
            return pageInfo;
        }

        pageInfo.setFinal(isFinal);
        pageInfo.setSessionId(packet.getString("sessionId"));

        LogUtil2.info(TAG, "parseRecoveryResponse parsePageInfo packet.getKV.");
        final Packet page = packet.getKV("page");
        // A missing page object or an itemIndex that cannot be parsed gives -1.
        final Long itemIndex = (page != null) ? CloudUtils2.parseLongOrNull(page.getString("itemIndex")) : null;
        pageInfo.setItemIndex(itemIndex != null ? itemIndex.intValue() : -1);

        final Long totalItemCount;
        if (page != null) {
            Long itemCount = CloudUtils2.parseLongOrNull(page.getString("totalItemCount"));
            if (itemCount != null) {
                Long pageSize = CloudUtils2.parseLongOrNull(page.getString("pageSize"));
                // The total sent on the next request is totalItemCount plus pageSize when both
                // parse. For example, 40 and 20 give 60, while 40 with no pageSize gives 40.
                totalItemCount = (pageSize != null) ? (itemCount + pageSize) : itemCount;
            } else {
                totalItemCount = CloudUtils2.parseLongOrNull(page.getString("totalItemCount"));
            }
        } else {
            totalItemCount = null;
        }
        pageInfo.setTotalItemCount(totalItemCount != null ? totalItemCount.intValue() : -1);
        LogUtil2.warning(TAG, "parsePageInfo: itemIndex: " + pageInfo.getItemIndex() + ", totalItemCount: " + pageInfo.getTotalItemCount()
                + ", SessionId: " + pageInfo.getSessionId() + ", final: " + pageInfo.isFinal());
        return pageInfo;
    }

    /**
     * Turns one recovery page into SyncData. Items are sorted by their "cmd" value, and delGIds
     * become delete packets. For album only, syncDelGids become sync-delete packets. Only
     * non-empty arrays are stored in the result.
     */
    private SyncData<PacketArray<?>> parseRecoveryResponse(String recoveryString) {
        if (LogUtil2.forceLog) {
            LogHelper.logDebug("parseRecoveryResponse: ", recoveryString, TAG);
        }
        JsonElement jsonObject = new JsonParser().parse(recoveryString);
        final AppComponentImpl cloudContext = (AppComponentImpl) mCloudContext;
        final PacketFactory packetFactory = cloudContext.getPacketFactory();

        final Packet packet;
        if (getModuleName() != null && getModuleName().equals("album")) {
            packet = packetFactory.newKv().parse(jsonObject).getKV("data");
        } else {
            packet = packetFactory.newKv().parse(jsonObject);
        }

        if (packet == null) {
            LogUtil2.debug(TAG, "parseRecoveryResponse packet == null!");
            return null;
        }

        // Each item carries a "cmd" of add, update or del, with the record under "data". Any other
        // cmd is ignored.
        final PacketArray<?> itemsPacketArray = packet.getKVAsArray("items");

        PacketArray<?> addPacketArray = packetFactory.newKvArray();
        PacketArray<?> delPacketArray = packetFactory.newKvArray();
        PacketArray<?> updatePacketArray = packetFactory.newKvArray();

        if (itemsPacketArray != null && itemsPacketArray.size() > 0) {
            for (int i = 0, size = itemsPacketArray.size(); i < size; i++) {
                final Packet pcket = itemsPacketArray.get(i);
                final Packet data = pcket.getKV("data");
                final String cmd = pcket.getString("cmd");

                if ("add".equals(cmd)) {
                    addPacketArray.add(data);
                } else if ("update".equals(cmd)) {
                    updatePacketArray.add(data);
                } else if ("del".equals(cmd)) {
                    String mItemId = pcket.getString("itemId");

                    String mGlobalId = pcket.getString("globalId");
                    LogUtil2.error(TAG, "delete mItemId=" + mItemId + " mGlobalId=" + mGlobalId + " dataPacket=" + data);
                    Packet dataPacket = data;
                    if (dataPacket == null) {
                        dataPacket = packetFactory.newKv();
                    }
                    // A del item without a globalId is logged and dropped. With one, the item's
                    // itemId and globalId are written into its data packet, or into a new packet
                    // when data is absent.
                    if (mGlobalId != null) {
                        dataPacket.putString("itemId", mItemId);
                        dataPacket.putString("globalId", mGlobalId);
                        delPacketArray.add(dataPacket);
                    } else {
                        LogUtil2.error(TAG, "parseRecoveryResponse format error");
                    }
                }
            }
        }

        // Ids listed in delGIds become delete packets with a null itemId. A parse error or an
        // empty list adds none, and null ids are skipped.
        PacketArray<?> globalIdsPacketArray = packet.getKVAsArray("delGIds");

        List<String> globalIdsList = null;
        if (globalIdsPacketArray != null && globalIdsPacketArray.size() > 0) {
            try {
                String jsonsyncDelIds = globalIdsPacketArray.toT().toString();
                globalIdsList = new Gson().fromJson(jsonsyncDelIds, new TypeToken<List<String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                LogUtil2.error(TAG, "JsonSyntaxException error");
                globalIdsList = null;
            }

            if (globalIdsList != null) {
                LogUtil2.warning(TAG, "delGIdsList.size()=" + globalIdsList.size());
                final Iterator<String> iterator = globalIdsList.iterator();
                while (iterator.hasNext()) {
                    String id = iterator.next();
                    if (id != null) {
                        Packet pcket = packetFactory.newKv();
                        pcket.putString("itemId", null);
                        pcket.putString("globalId", id);
                        delPacketArray.add(pcket);
                    }
                }
            } else {
                LogUtil2.debug(TAG, "delGIdsList == null");
            }
        } else {
            LogHelper.logValue("delGIdsPacketArray=", globalIdsPacketArray, TAG);
        }

        /**
         * Description: parse syncdeleteData to PacketArray
         */
        PacketArray<?> syncDeletePacketArray = packetFactory.newKvArray();
        // Only the album module reads syncDelGids. Its ids become sync-delete packets with a null
        // itemId, just as delGIds do.
        if (getModuleName() != null && getModuleName().equals("album")) {
            globalIdsPacketArray = packet.getKVAsArray("syncDelGids");

            if (globalIdsPacketArray != null && globalIdsPacketArray.size() > 0) {
                try {
                    String jsonsyncDelIds = globalIdsPacketArray.toT().toString();
                    globalIdsList = new Gson().fromJson(jsonsyncDelIds, new TypeToken<List<String>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    LogUtil2.error(TAG, "JsonSyntaxException error");
                    globalIdsList = null;
                }
            } else {
                globalIdsList = null;
            }

            if (globalIdsList != null) {
                LogUtil2.warning(TAG, "syncDelGIdsList.size()=" + globalIdsList.size());
                for (String id : globalIdsList) {
                    if (id != null) {
                        Packet pcket = packetFactory.newKv();
                        pcket.putString("itemId", null);
                        pcket.putString("globalId", id);
                        syncDeletePacketArray.add(pcket);
                    }
                }
            } else {
                LogUtil2.warning(TAG, "syncDelGIdsList == null");
            }

        }

        SyncData<PacketArray<?>> result = new SyncData<PacketArray<?>>();
        if (addPacketArray != null && addPacketArray.size() > 0) {
            result.putAddData(addPacketArray);
        }
        if (delPacketArray != null && delPacketArray.size() > 0) {
            result.putDeletedData(delPacketArray);
        }
        if (updatePacketArray != null && updatePacketArray.size() > 0) {
            result.putUpdateData(updatePacketArray);
        }
        if (syncDeletePacketArray != null && syncDeletePacketArray.size() > 0) {
            result.putSyncDeletedData(syncDeletePacketArray);
        }
        return result;
    }

    /*
     * Description: split syncData to restoreData
     */
    private List<SyncData<PacketArray<?>>> split(SyncData<PacketArray<?>> restoreData, PacketFactory packetFactory) {
        if (restoreData == null) {
            return null;
        }

        PacketArray<?> addPacketArray = restoreData.getAddData();
        PacketArray<?> updatePacketArray = restoreData.getUpdateData();
        PacketArray<?> delPacketArray = restoreData.getDeletedData();
        PacketArray<?> syncDelPacketArray = restoreData.getSyncDeletedData();

        int size = 0;
        size += (addPacketArray != null) ? (addPacketArray.size()) : (0);
        size += (updatePacketArray != null) ? (updatePacketArray.size()) : (0);
        size += (delPacketArray != null) ? (delPacketArray.size()) : (0);
        size += (syncDelPacketArray != null) ? (syncDelPacketArray.size()) : (0);

        final int limit = getTransLimit();
        // 1. Check if size is 0
        if (size == 0) {
            return null;
        }
        // 2. Check if we need to split
        if (size <= limit) {
            List<SyncData<PacketArray<?>>> list = new ArrayList<SyncData<PacketArray<?>>>();
            list.add(restoreData);

            return list;
        }

        // Each kind is cut on its own, and the chunks are listed in the order add, update, delete,
        // syncdelete. No chunk mixes kinds.
        List<PacketArray<?>> addList = split(addPacketArray, packetFactory, limit);
        List<PacketArray<?>> updateList = split(updatePacketArray, packetFactory, limit);
        List<PacketArray<?>> delList = split(delPacketArray, packetFactory, limit);
        List<PacketArray<?>> syncDelList = split(syncDelPacketArray, packetFactory, limit);

        List<SyncData<PacketArray<?>>> syncList = new ArrayList<SyncData<PacketArray<?>>>();
        SyncData<PacketArray<?>> pSyncData = null;
        if (addList != null && !addList.isEmpty()) {
            for (PacketArray<?> tmp : addList) {
                pSyncData = new SyncData<PacketArray<?>>();
                pSyncData.putAddData(tmp);
                syncList.add(pSyncData);
            }
        }

        if (updateList != null && !updateList.isEmpty()) {
            for (PacketArray<?> tmp : updateList) {
                pSyncData = new SyncData<PacketArray<?>>();
                pSyncData.putUpdateData(tmp);
                syncList.add(pSyncData);
            }
        }

        if (delList != null && !delList.isEmpty()) {
            for (PacketArray<?> tmp : delList) {
                pSyncData = new SyncData<PacketArray<?>>();
                pSyncData.putDeletedData(tmp);
                syncList.add(pSyncData);
            }
        }

        if (syncDelList != null && !syncDelList.isEmpty()) {
            for (PacketArray<?> tmp : syncDelList) {
                pSyncData = new SyncData<PacketArray<?>>();
                pSyncData.putSyncDeletedData(tmp);
                syncList.add(pSyncData);
            }
        }

        return syncList;
    }

    /*
     * Description: get backupId from server, and called when backup
     */

    private PacketArray<?> parseGlobalIds(String globalIds) {
        PacketFactory packetFactory = ((AppComponentImpl) mCloudContext).getPacketFactory();

        JsonElement jsonObject = new JsonParser().parse(globalIds);
        final Packet packet;
        if (getModuleName() != null && getModuleName().equals("album")) {
            packet = packetFactory.newKv().parse(jsonObject).getKV("data");
        } else {
            packet = packetFactory.newKv().parse(jsonObject);
        }

        if (packet == null) {
            LogUtil2.warning(TAG, "parseGlobalIds packet == null!");
            return null;
        }

        // Copies the server's "matchIds" into a new array. It returns null when there is no packet
        // or the array is missing or empty.
        PacketArray<?> matchIdPacketArray = packet.getKVAsArray("matchIds");
        if (matchIdPacketArray != null && matchIdPacketArray.size() > 0) {
            PacketArray<?> backupIdPacketArray = packetFactory.newKvArray();
            for (int i = 0, size = matchIdPacketArray.size(); i < size; i++) {
                Packet pcket = matchIdPacketArray.get(i);

                backupIdPacketArray.add(pcket);
            }

            return backupIdPacketArray;
        }
        return null;
    }

    /**
     * Cuts one array into consecutive chunks of at most limit packets, keeping their order. It
     * returns null for a null or empty array, and a one-element list when the array fits.
     */
    private List<PacketArray<?>> split(PacketArray<?> addPacketArray, PacketFactory packetFactory, int limit) {
        if (addPacketArray == null) {
            return null;
        }
        // 1. Check if size is 0
        int size = addPacketArray.size();
        if (size == 0) {
            return null;
        }
        // 2. Check if we need to split
        if (size <= limit) {
            List<PacketArray<?>> list = new ArrayList<PacketArray<?>>();
            list.add(addPacketArray);

            return list;
        }
        // 3. Split to lists
        int thredShold = limit;
        List<PacketArray<?>> retList = new ArrayList<PacketArray<?>>();
        PacketArray pPacketArray = packetFactory.newKvArray();
        retList.add(pPacketArray);
        for (int i = 0; i < size; i++) {
            if (i < thredShold) {
                pPacketArray.add(addPacketArray.get(i));
            } else {
                pPacketArray = packetFactory.newKvArray();
                pPacketArray.add(addPacketArray.get(i));
                retList.add(pPacketArray);
                thredShold = (retList.size()) * limit;
            }
        }
        return retList;
    }

    /**
     * Sends at most one of each daily event through stored dates. It does nothing when context is
     * null.
     */
    public void doSyncWhenLogIn(Context context) {
        if (context == null) {
            LogUtil2.error(TAG, "doSyncWhenLogIn context is null");
            return;
        }
        String date = com.android.ex.chips.util.CloudUtils.getCurrentDateString();
        //login and enabled report
        if (date.equals(PrefUtils.getString(context, "account_login_date", ""))) {
            // Sends the event when the stored login date is today, then stores yesterday's date,
            // so the same day does not send it again.
            com.android.ex.chips.util.CloudUtils.reportEvent("login_and_enable_cloud_service_device");
            Calendar calendar = Calendar.getInstance();
            // The lenient Calendar rolls day 0 back to the previous month. For example, the 1st of
            // a month becomes the last day of the month before.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
            String yesterday = com.android.ex.chips.util.CloudUtils.formatDate(calendar);
            PrefUtils.putString(context, "account_login_date", yesterday);
        }
        /**
         * if the first login in one day,will do it ,no matter the auto sync setting
         */
        if (!date.equals(PrefUtils.getString(context, "statistics_last_sync_date", ""))) {
            // Today's date is stored after reporting, so the event fires once per day however many
            // syncs run.
            com.android.ex.chips.util.CloudUtils.reportEvent("cloud_data_sync_occurred_device");
            PrefUtils.putString(context, "statistics_last_sync_date", date);
        }
    }

    /**
     * Paging cursor for performRecovery. Its defaults are index -1, total -1, empty session and
     * final true, so a page that parses to nothing ends the download.
     */
    private static final class PageInfo {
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
            mIsFinal = isFinal;
        }

        public void setItemIndex(int itemIndex) {
            mItemIndex = itemIndex;
        }

        public void setSessionId(String sessionId) {
            mSessionId = sessionId;
        }

        public void setTotalItemCount(int totalItemCount) {
            mTotalItemCount = totalItemCount;
        }
    }

    /**
     * Description: Used to parse the response for website to check whether has changed data.
     */
    private static final class NewDataResult {
        /**
         * Gson fills this from the "hasNewDataVOs" array of the change query response. It is null
         * when the field is absent.
         */
        @SerializedName("hasNewDataVOs")
        ArrayList<ModuleAndNewData> mHasNewDataResult;
    }

    /**
     * One per-app entry of that response, matched by hasNewDataOnServer against the module name it
     * queried.
     */
    private static final class ModuleAndNewData {
        @SerializedName("appName")
        String mAppName;
        @SerializedName("hasNewData")
        boolean mHasNewData;
    }

    /**
     * Gson target used to read the itemId and globalId of local add packets in parseGlobalIds.
     */
    private static final class MatchId {
        @SerializedName("itemId")
        private String mItemId;
        @SerializedName("globalId")
        private String mGlobalId;
    }
}
