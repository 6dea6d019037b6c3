/*
 * Runs backup, recovery and small binary file transfer for one cloud module, as a fixed sequence
 * whose data-producing and result-consuming hooks are left to subclasses. performBackup picks an
 * anchor, asks the subclass for data URIs and runs the backup request. It then passes each add,
 * update, delete or syncdelete result file back through processBackupResultFromServer.
 * performRecovery checks the network and cancel state, downloads and parses server data, sends a
 * confirm request for most modules, and stores the new anchor only once that succeeds.
 * performSyncFiles uploads and then downloads payloads listed in files of JSON objects, and end
 * hooks run from finally blocks even after early returns.
 */
package com.coloros.cloud.agent;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.SyncStateInfoManager;
import com.coloros.cloud.anchor.Anchor;
import com.coloros.cloud.data.PacketArray;
import com.coloros.cloud.data.PacketFactory;
import com.coloros.cloud.developer.DeveloperRuntime;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.error.CloudMessageException;
import com.coloros.cloud.file.CloudSyncFilesManager;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.policy.SyncRequest;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.protocol.CommonResponse;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.ProtocolDataGenerator;
import com.coloros.cloud.protocol.sync.QueryDeviceHasBackupDataResponse;
import com.coloros.cloud.response.CloudResponse;
import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.sdk.utils.FileProviderUtils;
import com.coloros.cloud.sdk.utils.JsonReaderHelper;
import com.coloros.cloud.sdk.utils.JsonWriterHelper;
import com.coloros.cloud.sdk.utils.MD5Utils;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * <Outward的基类云同步规则处理类>
 */
public abstract class OutwardBaseSyncAgent extends BaseSyncAgent {
    private static final String TAG = "OutwardBaseSyncAgent";

    /**
     * Read by onRecoveryEnd and performRecovery; while false, a recovery never stores its anchor
     * and ends with localException 19. It is volatile so a value written on another thread is seen
     * by the sync thread.
     */
    protected volatile boolean mIsServiceConnected;
    /**
     * Set true by onBackupStart and false by onBackupEnd, so isInBackupProgress reports true only
     * between those two hooks. It is volatile because callers on other threads may poll it while a
     * backup runs.
     */
    private volatile boolean mInBackupProgress = false;

    /**
     * Returns the anchor a backup should start from, or null. For sms and calllogs the server is
     * asked first whether this device already has backup data, and the local anchor is used only
     * if it does. A blank module name throws IllegalArgumentException, which performBackup does
     * not catch.
     */
    private Anchor getBackupAnchor(String moduleName) {
        if (CloudUtils2.isBlank(moduleName)) {
            throw new IllegalArgumentException("getModuleName() is null");
        }
        Anchor backupAnchor = null;
        // Only these two modules depend on the server's record. If the query fails or reports no
        // backup, the local anchor is ignored and null is returned.
        if ("sms".equals(moduleName) || "calllogs".equals(moduleName)) {
            boolean hasBackup = false;
            Response httpResponse = CloudUtils.requestQueryDeviceHasBackupData(mContext, moduleName, true);
            if (httpResponse != null) {
                // Any non-200 status, an undecodable body or an unsuccessful response leaves
                // hasBackup false, so the local anchor is dropped.
                if (httpResponse.code() == 200) {
                    Type type = new TypeToken<QueryDeviceHasBackupDataResponse>() {
                    }.getType();
                    QueryDeviceHasBackupDataResponse deleteBackupInfoResponse = (QueryDeviceHasBackupDataResponse) CommonResponse
                            .fromEncryptJson(httpResponse, type);
                    if (deleteBackupInfoResponse != null) {
                        if (deleteBackupInfoResponse.isSuccessful()) {
                            hasBackup = deleteBackupInfoResponse.mHasBackupData;
                        } else {
                            LogUtil2.error(
                                    TAG,
                                    new StringBuilder()
                                            .append("requestDeleteDeviceBackupInfo() errorCode = ")
                                            .append(deleteBackupInfoResponse.getErrCode())
                                            .append(", errorMsg = ")
                                            .append(deleteBackupInfoResponse.getErrMsg())
                                            .toString()
                            );
                        }
                    }
                }
                // Closes the response on every non-null result, including non-200 codes, after the
                // body has been decoded.
                CloudUtils.closeQuietly(httpResponse);
            }
            // Both modules get the same treatment: getLast(moduleName, 1) is read only when
            // hasBackup is true, otherwise backupAnchor stays null.
            if ("sms".equals(moduleName)) {
                if (hasBackup) {
                    backupAnchor = mAnchorDBHelper.getLast(moduleName, 1);
                }
            } else {
                if (hasBackup) {
                    backupAnchor = mAnchorDBHelper.getLast(moduleName, 1);
                }
            }
        } else {
            // Modules other than sms and calllogs take the last local anchor directly, with no
            // server request.
            backupAnchor = mAnchorDBHelper.getLast(moduleName, 1);
        }
        return backupAnchor;
    }

    /**
     * Loads one recovery result file (add, update or delete) into a key-value packet array.
     * Returns null when the URI or MD5 is empty, when the file's MD5 does not match, or when the
     * file holds no JSON objects.
     */
    private PacketArray<JsonArray> parseRecoveryResultData(String uriStr, String md5) {
        if (TextUtils.isEmpty(uriStr) || TextUtils.isEmpty(md5)) {
            return null;
        }
        Uri gsonFileUri = Uri.parse(uriStr);
        if (FileProviderUtils.checkMD5(mContext, gsonFileUri, md5)) {
            JsonReaderHelper jsonReader = new JsonReaderHelper(mContext);
            jsonReader.open(gsonFileUri);
            PacketArray<JsonArray> kvArray = ((AppComponentImpl) mCloudContext).getPacketFactory().newKvArray();
            JsonArray jsonArray = new JsonArray();
            // Reads the file as a stream of JSON objects, dropping any null ones, so a file with
            // two valid objects and one unreadable entry yields a two-element array.
            while (jsonReader.hasNext()) {
                JsonObject jsonObject = jsonReader.readNextJsonObject();
                if (jsonObject != null) {
                    jsonArray.add(jsonObject);
                }
            }
            jsonReader.close();
            // An empty file gives null rather than an empty array; callers treat null and empty
            // the same way through their size checks.
            if (jsonArray.size() > 0) {
                kvArray.parse(jsonArray);
                return kvArray;
            }
        } else {
            LogUtil2.error(TAG, "parseRecoveryResultData checkMD5 failed! opt is add");
        }
        return null;
    }

    /**
     * Sends the ids produced by a recovery back to the server with the "confirm" command. If the
     * server does not accept them, they are stored so the next recovery can reuse them. Failures
     * are reported through syncResult codes and a null or unsuccessful return value.
     */
    private CloudResponse<?> sendConfirmInfoToServer(Account account, String moduleName,
                                                     Bundle recoveryResultBundle, SyncResult syncResult) {
        if (recoveryResultBundle == null) {
            LogUtil2.error(TAG, "sendConfirmInfoToServer（） recoveryResultBundle is null.");
            // Sets localException to 14 and returns before any arrays are built or any ids are
            // persisted.
            syncResult.localException = 14;
            return null;
        }
        PacketArray<JsonArray> originData = ((AppComponentImpl) mCloudContext).getPacketFactory().newKvArray();
        PacketArray<JsonArray> dataToJson = ((AppComponentImpl) mCloudContext).getPacketFactory().newKvArray();
        PacketArray<JsonArray> deleteResult = ((AppComponentImpl) mCloudContext).getPacketFactory().newKvArray();
        String addUri = recoveryResultBundle.getString("add_metadata_uri");
        String addMd5 = recoveryResultBundle.getString("add_metadata_md5");
        // Each kind starts as an empty array and is replaced only when both its URI and MD5 are
        // present. A present but failing file therefore turns into null, not an empty array.
        PacketArray<JsonArray> addData = originData;
        if (!TextUtils.isEmpty(addUri) && !TextUtils.isEmpty(addMd5)) {
            addData = parseRecoveryResultData(addUri, addMd5);
        }

        PacketArray<JsonArray> updateData = dataToJson;
        String updateUri = recoveryResultBundle.getString("update_metadata_uri");
        String updateMd5 = recoveryResultBundle.getString("update_metadata_md5");
        if (!TextUtils.isEmpty(updateUri) && !TextUtils.isEmpty(updateMd5)) {
            updateData = parseRecoveryResultData(updateUri, updateMd5);
        }

        String deleteUri = recoveryResultBundle.getString("delete_metadata_uri");
        String deleteMd5 = recoveryResultBundle.getString("delete_metadata_md5");
        PacketArray<JsonArray> deleteData = deleteResult;
        if (!TextUtils.isEmpty(deleteUri) && !TextUtils.isEmpty(deleteMd5)) {
            deleteData = parseRecoveryResultData(deleteUri, deleteMd5);
        }


        // Concatenates add, then update, then delete entries into one array. For example, 2 adds,
        // 0 updates and 1 delete give 3 entries in that order.
        PacketArray<JsonArray> kvArrayUploadEntities = ((AppComponentImpl) mCloudContext).getPacketFactory().newKvArray();
        if (addData != null && addData.size() > 0) {
            int addCount = addData.size();
            for (int i = 0; i < addCount; ++i) {
                kvArrayUploadEntities.add(addData.get(i));
            }

            LogUtil2.debug(TAG, "sendConfirmInfoToServer() dataToJson:" + addData.toT().toString());
        }
        if (updateData != null && updateData.size() > 0) {
            int updateCount = updateData.size();
            for (int i = 0; i < updateCount; ++i) {
                kvArrayUploadEntities.add(updateData.get(i));
            }

            LogUtil2.debug(TAG, "sendConfirmInfoToServer() updateResult:" + updateData.toT().toString());
        }
        if (deleteData != null && deleteData.size() > 0) {
            int deleteCount = deleteData.size();
            for (int i = 0; i < deleteCount; ++i) {
                kvArrayUploadEntities.add(deleteData.get(i));
            }

            LogUtil2.debug(TAG, "sendConfirmInfoToServer() deleteResult:" + deleteData.toT().toString());
        }
        // All three kinds travel together in the update slot of a single SyncData. The server
        // response does not tell them apart.
        SyncData data = new SyncData();
        data.putUpdateData(kvArrayUploadEntities);

        CloudResponse<?> comparisonResponse = null;
        Bundle bundle = null;
        try {
            // A CloudMessageException here sets localException 10 and returns without sending or
            // persisting anything.
            bundle = ProtocolDataGenerator.toBundle(mContext, ((AppComponentImpl) mCloudContext).getPacketFactory(), account, moduleName,
                    "confirm", data);
        } catch (CloudMessageException e1) {
            LogUtil2.error(TAG, "sendConfirmInfoToServer（） imei is empty");
            syncResult.localException = 10;
            return null;
        }

        try {
            // A CloudException is only printed, leaving comparisonResponse null. That null then
            // sets serverRspException 5 and triggers persisting below.
            comparisonResponse = mProtocolAdapter.execute(bundle);
        } catch (CloudException e) {
            e.printStackTrace();
        }
        if (comparisonResponse == null) {
            LogUtil2.warning(TAG, "sendConfirmInfoToServer failed. confirmResponse is null.");
            syncResult.serverRspException = 5;
        } else if (!comparisonResponse.isSuccess()) {
            LogUtil2.warning(TAG, "sendConfirmInfoToServer failed. errorCode = "
                    + comparisonResponse.getErrCode() + ", errorMsg = "
                    + comparisonResponse.getErrMsg());
            syncResult.serverRspException = 5;
        }
        // Checked after the request whatever its outcome, so a failed confirm with no connected
        // network records both serverRspException 5 and networkException 6.
        if (!CloudUtils.hasConnectedNetwork(mContext)) {
            syncResult.networkException = 6;
        }

        // Ids are kept for the next recovery when there is no response or its error code is
        // neither 0 nor 2003. For example, code 2003 counts as confirmed here even if isSuccess()
        // was false, so nothing is persisted.
        if (comparisonResponse == null || comparisonResponse.getErrCode() != 0 && comparisonResponse.getErrCode() != 2003) {
            //确认失败后，下次恢复到这个Ids
            mRecurrenceMatchIdDBHelper.persistMatchIds(account.getName(), moduleName, "add", addData);
            mRecurrenceMatchIdDBHelper.persistMatchIds(account.getName(), moduleName, "update", updateData);
            mRecurrenceMatchIdDBHelper.persistMatchIds(account.getName(), moduleName, "delete", deleteData);
        }

        return comparisonResponse;
    }

    /**
     * Private setter for the same flag the backup hooks write directly.
     */
    private void setInBackupProgress(boolean mInBackupProgress) {
        this.mInBackupProgress = mInBackupProgress;
    }

    /**
     * Splits packetArray into chunks of at most count entries, copied in order. Example with 5
     * entries and count 2: i=0 and i=1 fill the first chunk; i=2 reaches upperLimit 2, starts a
     * second chunk and raises upperLimit to 4. i=3 joins it; i=4 starts a third chunk, giving
     * sizes 2, 2 and 1.
     */
    private List<PacketArray<?>> split(PacketArray<?> packetArray, PacketFactory packetFactory, int count) {
        if (packetArray != null) {
            List<PacketArray<?>> arrayList = null;
            int packetArraySize = packetArray.size();
            // An empty input returns null, the same as a null input, because arrayList is never
            // created.
            if (packetArraySize == 0) {
                packetArray = null;
            } else {
                // When no split is needed, the list holds the original array instance, not a copy.
                if (packetArraySize <= count) {
                    arrayList = new ArrayList<>();
                    arrayList.add(packetArray);
                } else {
                    PacketArray tmpPacketArray;
                    arrayList = new ArrayList<>();
                    tmpPacketArray = packetFactory.newKvArray();
                    arrayList.add(tmpPacketArray);

                    int upperLimit = count;
                    for (int i = 0; i < packetArraySize; ++i) {
                        if (i < upperLimit) {
                            tmpPacketArray.add(packetArray.get(i));
                        } else {
                            tmpPacketArray = packetFactory.newKvArray();
                            tmpPacketArray.add(packetArray.get(i));
                            arrayList.add(tmpPacketArray);

                            // The limit is count times the number of chunks so far, which marks
                            // the index where the current chunk becomes full.
                            upperLimit = count * arrayList.size();
                        }
                    }
                }
            }
            return arrayList;
        }
        return null;
    }

    /**
     * Sets the inherited cancel flag only. A recovery already running stops at its next cancel
     * check, not immediately.
     */
    public void cancelManualRecovery() {
        LogUtil2.info(TAG, "cancelManualRecovery() module = " + getModuleName() + ", SyncType = " + mSyncType);
        mIsManualRecoveryCanceled = true;
    }

    /**
     * Builds the preference key that remembers migration per module and account. For example,
     * module "sms" and account name "a" give "migrated_sms_a".
     */
    protected String getMigrateKey(Account account, String moduleName) {
        return "migrated_" + moduleName + "_" + account.getName();
    }

    /**
     * The default is an empty bundle, which makes performDownloadFiles return false right away;
     * subclasses that sync small files supply the request file's URI and MD5.
     */
    protected Bundle getSmallBinaryFilesDownloadRequestData() throws ServiceConnectFailException {
        return new Bundle();
    }

    /**
     * The default empty bundle makes performUploadFiles return false without opening any files.
     */
    protected Bundle getSmallBinaryFilesUploadData() throws ServiceConnectFailException {
        return new Bundle();
    }

    public boolean isInBackupProgress() {
        return mInBackupProgress;
    }

    /**
     * Asks the server once per module and account to migrate data kept from an earlier system.
     * Success is saved in preferences so later calls return true without a request.
     */
    @Override
    protected boolean migrateCloudDataOnPrevSystem(SyncResult syncResult) {
        final String moduleName = getModuleName();
        final String MIGRATE_KEY = getMigrateKey(((AppComponentImpl) mCloudContext).getLoginAccount(), moduleName);
        // The key and flag are read before the skip check, so the login account is looked up even
        // for modules that skip migration.
        final boolean migrated = PrefUtils.getBoolean(mContext, MIGRATE_KEY, false);

        // calendar, setting and syncable modules never migrate and always report success.
        if ("calendar".equals(moduleName) || "setting".equals(moduleName) || RuntimeEnvironment.isSyncableModule(moduleName)) {
            return true;
        }
        LogUtil2.info(TAG, moduleName + (migrated ? " has migrated!" : " request migrate!"));
        if (!migrated) {
            final String imeiStr = CloudDeviceInfo.getEncryptedImei(mContext);
            // The encrypted IMEI goes with the request so the server can find this device's
            // earlier data.
            final Response httpResponse = com.coloros.cloud.util.CloudUtils.requestMigrateCloudData(mCloudContext, moduleName, imeiStr);
            if (httpResponse != null) {
                if (httpResponse.isSuccessful()) {
                    PrefUtils.putBoolean(mContext, MIGRATE_KEY, true);
                    CloudUtils.closeQuietly(httpResponse);
                    return true;
                } else if (httpResponse.code() == 403) {
                    syncResult.serverRspException = 3;
                    CloudUtils.closeQuietly(httpResponse);
                    return false;
                }
            }
            // Both the null response case and non-403 failures end here; the flag is not saved, so
            // migration is tried again next time.
            syncResult.serverRspException = 4;
            CloudUtils.closeQuietly(httpResponse);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears the progress flag, and runs statistics only for a backup where at least one result
     * bundle was processed.
     */
    @Override
    protected void onBackupEnd(SyncResult syncResult, boolean isBackupSuccessful) throws ServiceConnectFailException {
        LogUtil2.info(TAG, "onBackupEnd module = " + getModuleName());
        mInBackupProgress = false;
        if (isBackupSuccessful) {
            doStatistics(getModuleName());
        }
    }

    @Override
    protected void onBackupStart(Bundle backupData) throws ServiceConnectFailException {
        LogUtil2.info(TAG, "onBackupStart module = " + getModuleName());
        mInBackupProgress = true;
    }

    /**
     * Marks the run as a local failure (19) when the service connection is down at the end, even
     * if earlier steps succeeded.
     */
    @Override
    protected void onRecoveryEnd(SyncResult syncResult) throws ServiceConnectFailException {
        LogUtil2.info(TAG, "onRecoveryEnd module = " + getModuleName());
        if (!mIsServiceConnected) {
            syncResult.localException = 19;
        }
    }

    /**
     * Only logs. performRecovery calls it after the network checks, so a run rejected for network
     * type never reaches it, although onRecoveryEnd still runs.
     */
    @Override
    protected void onRecoveryStart(int requestType) throws ServiceConnectFailException {
        LogUtil2.info(TAG, "onRecoveryStart module = " + getModuleName());
    }

    /**
     * Backup sequence: anchor lookup, start hook, backup request, then one result bundle per
     * result kind, with progress moving from 10 to 30 and up to 90. The finally block stores any
     * server anchor and calls onBackupEnd on every exit, including the early returns.
     */
    @Override
    public void performBackup(Bundle backupData, SyncResult syncResult) {
        String moduleName = getModuleName();
        boolean status = false;
        try {
            // When the auto-backup path handles the module, the method returns at once. The
            // finally block still calls onBackupEnd with status false.
            if (CloudUtils.performAutoBackup(mContext, backupData, moduleName)) {
                return;
            }
            Anchor backupAnchor;
            // Read before onBackupStart, so a blank module name throws before the progress flag is
            // set. Only ServiceConnectFailException is caught below.
            backupAnchor = getBackupAnchor(moduleName);

            onBackupStart(backupData);

            reportPress(10);

            Bundle bundle = new Bundle();
            // The sync type is chosen from the anchor, so a null anchor from getBackupAnchor may
            // lead to a different type than a stored one.
            final String syncType = getBackupSyncType(backupAnchor);
            HashMap<Uri, String> dataUriMap = getBackupDataUriMap(moduleName, backupAnchor, syncResult);
            if (dataUriMap != null) {
                LogUtil2.warning(TAG, "syncType = " + syncType + ", dataUriMap.size = " + dataUriMap.size());
                // For these modules the local anchor is read again, without the server check, and
                // its timestamp goes in as "last". With no anchor, -1 is sent.
                if ("album".equals(moduleName) || "record".equals(moduleName)) {
                    if (!CloudUtils2.isBlank(moduleName)) {
                        backupAnchor = mAnchorDBHelper.getLast(moduleName, 1);
                    }
                    long lastTime = backupAnchor != null ? backupAnchor.getTimestamp() : -1;
                    bundle.putLong("last", lastTime);
                }

                HashMap<String, Uri> requestDataUriMap = new HashMap<>();
                // Fills requestDataUriMap with result file URIs keyed by kind. A true return ends
                // the backup, and the finally block still runs.
                boolean shouldStopBackup = doBackupHttpExecute(moduleName, dataUriMap, bundle, backupData, syncType, requestDataUriMap, syncResult);
                if (shouldStopBackup) {
                    LogUtil2.warning(TAG, "doBackupHttpExecute shouldStopBackup = " + shouldStopBackup);
                    return;
                }

                reportPress(30);

                // 保存Uri集合到Bundle，开始与云端数据库做详细比较（添加、删除、修改操作）
                closeBackupResultJsonWriteHelper();
                Bundle resultBundle = new Bundle();
                Uri resultUri;
                String regexDataStr;
                // Progress spreads 60 points over the result kinds after the 30 already reported.
                // For example, 3 kinds give an interval of 20 and reports at 50, 70 and 90; 4
                // kinds give 15 and 45 to 90. Integer division makes 7 kinds step by 8, ending at
                // 86.
                long startTime = 30;
                int interval = 60;
                if (requestDataUriMap.keySet().size() != 0) {
                    interval = interval / requestDataUriMap.keySet().size();
                }
                for (String nameSet : requestDataUriMap.keySet()) {
                    // Cleared on every pass so each kind is sent on its own, never merged with the
                    // previous one.
                    resultBundle.clear();
                    startTime = startTime + interval;
                    resultUri = requestDataUriMap.get(nameSet);
                    // The MD5 of the result file goes with its URI so the receiver can check the
                    // file. A null URI or empty MD5 leaves the bundle empty and this kind is
                    // skipped.
                    regexDataStr = MD5Utils.getMD5(mContext, resultUri);
                    if (resultUri != null && !TextUtils.isEmpty(regexDataStr)) {
                        switch (nameSet) {
                            case "add":
                                resultBundle.putString("add_metadata_uri", resultUri.toString());
                                resultBundle.putString("add_metadata_md5", regexDataStr);
                                break;
                            case "update":
                                resultBundle.putString("update_metadata_uri", resultUri.toString());
                                resultBundle.putString("update_metadata_md5", regexDataStr);
                                break;
                            case "delete":
                                resultBundle.putString("delete_metadata_uri", resultUri.toString());
                                resultBundle.putString("delete_metadata_md5", regexDataStr);
                                break;
                            case "syncdelete":
                                resultBundle.putString("syncdelete_metadata_uri", resultUri.toString());
                                resultBundle.putString("syncdelete_metadata_md5", regexDataStr);
                                break;
                            default:
                                break;
                        }
                    }

                    //文件比较可能只生成一部分Bundle，循环中bundle有可能为空
                    if (!resultBundle.isEmpty()) {
                        // Kinds other than the four handled above also leave the bundle empty and
                        // reach the else branch.
                        LogUtil2.warning(TAG, "performBackup processBackupResultFromServer resultBundle = " + resultBundle);
                        processBackupResultFromServer(resultBundle);
                        // One processed kind is enough for onBackupEnd to treat the backup as
                        // successful.
                        status = true;
                        // Progress advances only for processed kinds, but startTime grows on every
                        // pass. A skipped kind therefore leaves a gap in the reported values.
                        reportPress((int) startTime);
                    } else {
                        LogUtil2.warning(TAG, "performBackup resultBundle is empty");
                    }
                }
            } else {
                LogUtil2.warning(TAG, "dataUriMap == null.");
            }
        } catch (ServiceConnectFailException e) {
            LogUtil2.error(TAG, "performBackup ServiceConnectFailException e:" + e.getMessage());
            syncResult.localException = 19;
        } finally {
            try {
                // Stores the anchor returned by the server during this run, if there was one, even
                // when the backup stopped early or threw.
                if (mBackupAnchorFromServer > 0) {
                    updateLocalAnchorForRecovery(getModuleName(), mBackupAnchorFromServer);
                }
                onBackupEnd(syncResult, status);
            } catch (ServiceConnectFailException e) {
                LogUtil2.error(TAG, "performBackup onBackupEnd e:" + e.getMessage());
                syncResult.localException = 19;
                return;
            }
            LogUtil2.warning(TAG, "performBackup onBackupEnd");
        }
    }

    /**
     * Reads a request file of JSON objects, each with a "file_url". It downloads each file's
     * content, replaces "file_url" with "content" plus the content's MD5, and appends the object
     * to a new result file. The result file is handed to processSmallBinaryFilesDownloadResult if
     * at least one entry was written.
     */
    protected boolean performDownloadFiles() {
        LogUtil2.info(TAG, "performDownloadFiles");
        if (mContext == null) {
            LogUtil2.error(TAG, "performDownloadFiles mContext is null");
            return false;
        }

        boolean isAllDownloadSuccess = false;
        boolean isDownloadSuccess = false;
        JsonReaderHelper requestJsonReader = new JsonReaderHelper(mContext);
        JsonWriterHelper writeFileHelper = new JsonWriterHelper(mContext);
        Uri resultUri = null;
        try {

            Bundle bundle = getSmallBinaryFilesDownloadRequestData();
            if (bundle == null || bundle.isEmpty()) {
                LogUtil2.error(TAG, "performDownloadFiles RequestData bundle is empty");
                return false;
            }

            String requestDataUriStr = bundle.getString("download_small_binary_file_uri");
            if (TextUtils.isEmpty(requestDataUriStr)) {
                LogUtil2.error(TAG, "performDownloadFiles requestDataUriStr = " + requestDataUriStr);
                return false;
            }
            // Checks the request file against the MD5 carried in the same bundle before anything
            // is read.
            if (!FileProviderUtils.checkDataMD5(mContext, bundle)) {
                LogUtil2.error(TAG, "performDownloadFiles checkMD5 = false");
                return false;
            }

            Uri requestDataUri = Uri.parse(requestDataUriStr);
            boolean isOpenRequestJsonFileSuccess = requestJsonReader.open(requestDataUri);
            if (!isOpenRequestJsonFileSuccess) {
                LogUtil2.error(TAG, "performDownloadFiles read open uri failed, requestDataUri = " + requestDataUri);
                return false;
            }

            // The result file is created under the module's recovery/download location. It is
            // written only after the request file opened.
            resultUri = FileProviderUtils.makeUri(getModuleName(), "recovery",
                    "download", true);
            if (resultUri == null) {
                LogUtil2.error(TAG, "performDownloadFiles resultUri is null");
                return false;
            }

            boolean isOpenWriteFileSuccess = writeFileHelper.open(resultUri);
            if (!isOpenWriteFileSuccess) {
                LogUtil2.warning(TAG, "performDownloadFiles isOpenWriteFileSuccess is false");
                return false;
            }
            // Becomes true only after every setup step passed. Each bad entry then clears it
            // without stopping the loop, so valid entries are still downloaded.
            isAllDownloadSuccess = true;

            while (requestJsonReader.hasNext()) {
                JsonObject requestJsonObject = requestJsonReader.readNextJsonObject();
                if (requestJsonObject == null) {
                    LogUtil2.error(TAG, "performDownloadFiles requestJsonObject is null");
                    isAllDownloadSuccess = false;
                } else {
                    JsonElement fileUrlElement = requestJsonObject.get("file_url");
                    if (fileUrlElement == null) {
                        LogUtil2.error(TAG, "performDownloadFiles fileUrlElement is null");
                        isAllDownloadSuccess = false;
                    } else {
                        String fileUrl = fileUrlElement.getAsString();
                        if (TextUtils.isEmpty(fileUrl)) {
                            LogUtil2.error(TAG, "performDownloadFiles fileUrl is null");
                            isAllDownloadSuccess = false;
                        } else {
                            String content = HttpClientHelper.downloadByteArray(mCloudContext, getModuleName(), fileUrl);
                            if (TextUtils.isEmpty(content)) {
                                LogUtil2.error(TAG, "performDownloadFiles content is Empty");
                                isAllDownloadSuccess = false;
                            } else {
                                // The MD5 is taken over the UTF-8 bytes of the downloaded text and
                                // stored beside it, matching the "content"/"md5" pair the upload
                                // path reads.
                                String md5 = MD5Utils.getMD5(content, "UTF-8");
                                if (!TextUtils.isEmpty(content)) {
                                    requestJsonObject.remove("file_url");
                                    requestJsonObject.addProperty("content", content);
                                    requestJsonObject.addProperty("md5", md5);
                                    boolean isWriteFileSuccess = writeFileHelper.appendJsonObjectToFile(requestJsonObject);
                                    if (isWriteFileSuccess) {
                                        isDownloadSuccess = true;
                                    }
                                } else {
                                    LogUtil2.error(TAG, "performDownloadFiles download content md5 is Empty");
                                    isAllDownloadSuccess = false;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "performDownloadFiles e = " + e);
            isAllDownloadSuccess = false;
        } finally {
            // Runs on every exit, including the early returns. The result callback fires whenever
            // one entry was written, even if others failed or an exception ended the loop.
            requestJsonReader.close();
            writeFileHelper.close();
            if (isDownloadSuccess && resultUri != null) {
                Bundle resultBundle = new Bundle();
                String regexDataStr = MD5Utils.getMD5(mContext, resultUri);
                if (!TextUtils.isEmpty(regexDataStr)) {
                    resultBundle.putString("download_small_binary_file_uri", resultUri.toString());
                    resultBundle.putString("download_small_binary_file_md5", regexDataStr);
                    try {
                        processSmallBinaryFilesDownloadResult(resultBundle);
                    } catch (ServiceConnectFailException e) {
                        LogUtil2.error(TAG, "performDownloadFiles processSmallBinaryFilesDownloadResult e = " + e);
                    }
                }
            }
        }

        // True only when all entries succeeded and at least one was written. An empty request file
        // therefore returns false with no callback.
        return isAllDownloadSuccess && isDownloadSuccess;
    }

    /**
     * Recovery sequence: network checks, cancel checks, server request, parsing of the temporary
     * files, a confirm request for most modules, then saving the anchor. onRecoveryEnd and
     * progress 90 run from the finally block on every exit, including each early return.
     */
    @Override
    public void performRecovery(Bundle recoveryResult, SyncResult syncResult) {
        int requestType;
        try {
            // With no REQUEST_SOURCE key, 65536 is used, the same source value sendAutoSyncRequest
            // passes.
            requestType = recoveryResult.getInt("REQUEST_SOURCE", 65536);
            if (SyncRequest.isManualSourceType(requestType)) {
                // Manual requests also need a SyncStateInfoManager instance. Without one, they
                // fail with networkException 8, like a network type mismatch.
                if (SyncStateInfoManager.getInstance(mCloudContext) == null || CloudUtils
                        .isNetworkTypeMismatch(mContext, recoveryResult.getInt("REQUIRED_NETWORK_TYPE"))) {
                    LogUtil2.warning(TAG, "performRecovery manualSource isNetworkTypeMismatch");
                    syncResult.networkException = 8;
                    return;
                }
            } else if (CloudUtils.isNetworkTypeMismatch(mContext, recoveryResult.getInt("REQUIRED_NETWORK_TYPE"))) {
                LogUtil2.warning(TAG, "performRecovery autoSource isNetworkTypeMismatch");
                syncResult.networkException = 8;
                return;
            }
            onRecoveryStart(requestType);

            if (isCanceled(syncResult)) {
                return;
            }

            Anchor anchor = null;
            Account account = ((AppComponentImpl) mCloudContext).getLoginAccount();
            String moduleName = getModuleName();

            // Temporary recovery files from an earlier run are removed before new ones are
            // written.
            CloudUtils2.deleteRecoveryTmpFiles(mContext, moduleName, "tmp_recovery");
            // Only valid source types read the stored anchor. Other types pass a null anchor to
            // getRecoverySyncType.
            if (SyncRequest.isValidSourceType(requestType)) {
                anchor = mAnchorDBHelper.getLast(moduleName, 1);
            }

            Bundle bundle = new Bundle();
            String syncType = getRecoverySyncType(anchor, bundle);

            if (mContext == null) {
                LogUtil2.error(TAG, "performRecovery mContext is null");
                return;
            }
            // For incremental restores of soft-delete modules with a known anchor, the server is
            // asked first whether anything changed since the anchor's timestamp; if nothing
            // changed, the run ends with no download.
            if ("restore_incr".equals(syncType) && SyncConfigManager.isSoftDeleteModule(moduleName)) {
                String tmPrefix = moduleName;
                // The calendar module is checked under the prefix "cal"; every other module uses
                // its own name.
                if (moduleName.equals("calendar")) {
                    tmPrefix = "cal";
                }
                if (anchor != null) {
                    if (RuntimeEnvironment.isSyncableModule(moduleName)) {
                        if (!hasNewFileDataOnServer(anchor.getTimestamp(), moduleName)) {
                            return;
                        }
                    } else if (!hasNewDataOnServer(tmPrefix, anchor.getTimestamp())) {
                        return;
                    }
                }
            }

            if (isCanceled(syncResult)) {
                return;
            }

            ArrayList<String> filePaths = new ArrayList<>();

            // Downloads recovery data into temporary files whose paths are added to filePaths. A
            // null response skips parsing and leaves the anchor unchanged.
            final CloudResponse<?> resultRestore = doRecoveryHttpExecute(syncType, bundle, requestType, filePaths, moduleName, syncResult);

            if (isCanceled(syncResult)) {
                return;
            }

            if (resultRestore != null) {

                reportPress(20);

                // Turns the temporary files into a bundle of add/update/delete metadata URIs and
                // MD5s, which is the input sendConfirmInfoToServer reads.
                Bundle recoveryResultBundle = parseTempRecoveryFile(filePaths, moduleName, syncType, syncResult);
                if (recoveryResultBundle == null) {
                    LogUtil2.error(TAG, "recoveryResultBundle == null");
                    return;
                }

                reportPress(70);


                boolean isConfirmRequestSuccess = false;
                // Share modules and in-sync modules need no confirm request and count as
                // confirmed. A full album restore also notifies CloudSyncFilesManager.
                if (RuntimeEnvironment.isShareModule(moduleName)) {
                    if ("album".equals(moduleName) && "restore_full".equals(syncType)) {
                        CloudSyncFilesManager.getInstance(mCloudContext).onFullRecovery();
                    }
                    isConfirmRequestSuccess = true;
                } else if (SyncConfigManager.isInSyncModules(moduleName)) {
                    // nothing to do
                    isConfirmRequestSuccess = true;
                } else {
                    if (isCanceled(syncResult)) {
                        return;
                    }

                    //恢复成功之后，发送确认指令
                    CloudResponse<?> confirmResponse = sendConfirmInfoToServer(account, moduleName, recoveryResultBundle, syncResult);
                    // The files the bundle points to are deleted after the confirm request unless
                    // developer debugging is on, which keeps them for inspection.
                    if (!DeveloperRuntime.sDebugEnabled) {
                        FileProviderUtils.deleteBundleFile(mContext, recoveryResultBundle);
                    }

                    if (confirmResponse != null && confirmResponse.isSuccess()) {
                        isConfirmRequestSuccess = true;
                        LogUtil2.warning(TAG, "performRecovery, sendConfirmInfoToServer isSuccess");
                    }
                }


                if (isCanceled(syncResult)) {
                    return;
                }

                reportPress(80);

                // The anchor and the recovery-done flag are saved only when confirmation succeeded
                // and the service is still connected. Otherwise the next run starts again from the
                // old anchor.
                if (isConfirmRequestSuccess && mIsServiceConnected) {
                    // The anchor time comes from the restore response, not from the confirm
                    // response.
                    long recoveryAnchor = resultRestore.getAnchorTime();
                    LogUtil2.warning(TAG, "performRecovery() moduleName = " + moduleName + ", recoveryAnchor = " + recoveryAnchor);
                    updateLocalAnchorForRecovery(moduleName, recoveryAnchor);
                    PrefUtils.setRecoveryDone(mContext, moduleName, true);
                } else {
                    LogUtil2.warning(TAG, "performRecovery, saveAnchor false. saveAnchor = " + " saveAnchor"
                            + ", mIsServiceConnected = " + mIsServiceConnected);
                }

            } else {
                LogUtil2.error(TAG, "(resultRestore == null) || (filePaths == null)");
            }

        } catch (ServiceConnectFailException e) {
            LogUtil2.error(TAG, "performRecovery ServiceConnectFailException e:" + e.getMessage());
            syncResult.localException = 19;
        } finally {
            try {
                onRecoveryEnd(syncResult);
            } catch (ServiceConnectFailException e) {
                LogUtil2.error(TAG, "performRecovery onRecoveryEnd e:" + e.getMessage());
                syncResult.localException = 19;
                return;
            }

            LogUtil2.warning(TAG, "performRecovery onRecoveryEnd");
            reportPress(90);
        }
    }

    /**
     * Runs only for modules whose hasSmallBinaryFiles returns true: start hook, upload, download,
     * end hook, then removal of "sync_data". When both transfers fully succeed, a backup sync
     * (type 0) is requested. Any exception, including one from the start hook, skips the remaining
     * steps.
     */
    @Override
    public void performSyncFiles() {
        LogUtil2.info(TAG, "performSyncFiles");
        if (!hasSmallBinaryFiles()) {
            return;
        }
        try {
            onSmallBinaryFilesSyncStart();
            boolean isAllUploadSuccess = performUploadFiles();
            boolean isAllDownloadSuccess = performDownloadFiles();
            onSmallBinaryFilesSyncEnd();
            LogUtil2.warning(TAG, "performSyncFiles isAllUploadSuccess = " + isAllUploadSuccess + ", isAllDownloadSuccess = " + isAllDownloadSuccess);
            CloudUtils2.deleteSyncData(mContext, getModuleName(), "sync_data");
            if (isAllUploadSuccess && isAllDownloadSuccess) {
                sendAutoSyncRequest(0);
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "performSyncFiles e = " + e);
        }
    }

    /**
     * Reads a file of JSON objects, each with "content" and "md5". It uploads each content,
     * replaces "content" with the returned "file_url", and appends the object to a result file
     * under the module's backup/upload location. That file goes to
     * processSmallBinaryFilesUploadResult if one entry was written.
     */
    protected boolean performUploadFiles() {
        LogUtil2.warning(TAG, "performUploadFiles");
        if (mContext == null) {
            LogUtil2.error(TAG, "performUploadFiles mContext is null");
            return false;
        }

        boolean isAllUploadSuccess = false;
        boolean isUploadSuccess = false;
        JsonReaderHelper contentJsonReader = new JsonReaderHelper(mContext);
        JsonWriterHelper writeFileHelper = new JsonWriterHelper(mContext);
        Uri resultUri = null;

        try {
            Bundle bundle = getSmallBinaryFilesUploadData();
            if (bundle == null || bundle.isEmpty()) {
                LogUtil2.warning(TAG, "performUploadFiles bundle is empty");
                return false;
            }
            String uriStr = bundle.getString("upload_small_binary_file_uri");
            if (TextUtils.isEmpty(uriStr)) {
                LogUtil2.warning(TAG, "performUploadFiles uriStr is empty");
                return false;
            }
            if (!FileProviderUtils.checkDataMD5(mContext, bundle)) {
                LogUtil2.warning(TAG, "performUploadFiles checkDataMD5 is failed!");
                return false;
            }

            boolean isOpenRequestJsonFileSuccess = contentJsonReader.open(Uri.parse(uriStr));
            if (!isOpenRequestJsonFileSuccess) {
                LogUtil2.warning(TAG, "performUploadFiles open uri failed");
                return false;
            }

            resultUri = FileProviderUtils.makeUri(getModuleName(), "backup",
                    "upload", true);
            if (resultUri == null) {
                LogUtil2.warning(TAG, "performUploadFiles resultUri make failed");
                return false;
            }
            LogUtil2.warning(TAG, "performUploadFiles makeUploadFileResultUri = " + resultUri.toString());

            boolean isOpenWriteFileSuccess = writeFileHelper.open(resultUri);
            if (!isOpenWriteFileSuccess) {
                LogUtil2.warning(TAG, "performUploadFiles isOpenWriteFileSuccess is false");
                return false;
            }

            isAllUploadSuccess = true;
            while (contentJsonReader.hasNext()) {
                JsonObject contentJsonObject = contentJsonReader.readNextJsonObject();
                // A null object is skipped without clearing isAllUploadSuccess, unlike the
                // download loop, which counts it as a failure.
                if (contentJsonObject != null) {
                    JsonElement md5Element = contentJsonObject.get("md5");
                    JsonElement contentElement = contentJsonObject.get("content");
                    if (md5Element == null || contentElement == null) {
                        LogUtil2.warning(TAG, "performUploadFiles md5Element or contentElement is null, continue");
                        isAllUploadSuccess = false;
                        continue;
                    }
                    String regexMD5str = md5Element.getAsString();
                    String content = contentElement.getAsString();
                    if (TextUtils.isEmpty(regexMD5str) || TextUtils.isEmpty(content)) {
                        isAllUploadSuccess = false;
                        continue;
                    }

                    // An empty returned URL counts as a failed entry, and the object is left out
                    // of the result file.
                    String fileUrl = HttpClientHelper.uploadByteArray(mCloudContext, getModuleName(), content, regexMD5str);
                    if (!TextUtils.isEmpty(fileUrl)) {
                        contentJsonObject.remove("content");
                        contentJsonObject.addProperty("file_url", fileUrl);
                        boolean isWriteFileSuccess = writeFileHelper.appendJsonObjectToFile(contentJsonObject);
                        if (isWriteFileSuccess) {
                            isUploadSuccess = true;
                        }
                    } else {
                        isAllUploadSuccess = false;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "performUploadFiles e = " + e);
            isAllUploadSuccess = false;
        } finally {
            contentJsonReader.close();
            writeFileHelper.close();
            // As in the download path, the callback runs from finally once any entry was written,
            // even if later entries failed or an exception stopped the loop.
            if (isUploadSuccess && resultUri != null) {
                Bundle resultBundle = new Bundle();
                String regexMD5str = MD5Utils.getMD5(mContext, resultUri);
                if (!TextUtils.isEmpty(regexMD5str)) {
                    resultBundle.putString("upload_small_binary_file_uri", resultUri.toString());
                    resultBundle.putString("upload_small_binary_file_md5", regexMD5str);
                    try {
                        processSmallBinaryFilesUploadResult(resultBundle);
                    } catch (ServiceConnectFailException e) {
                        LogUtil2.error(TAG, "performUploadFiles processSmallBinaryFilesUploadResult e = " + e);
                    }
                }
            }
        }

        // True only when every entry uploaded and at least one was written. An empty content file
        // gives false.
        return isAllUploadSuccess && isUploadSuccess;
    }

    /**
     * Asks the sync manager to run this module again with source 65536. A requestType of 0 is
     * logged as backup and any other value as recovery.
     */
    public void sendAutoSyncRequest(int requestType) {
        LogUtil2.info(TAG, new StringBuilder().append("sendAutoSyncRequest: [").append(getModuleName()).append("]")
                .append(" -- SyncRequest: [").append(requestType == 0 ? "backup" : "recovery")
                .append("]").toString());
        ((AppComponentImpl) mCloudContext).getSyncManager().requestSync(getModuleName(), requestType, 65536);
    }

    /**
     * False here, so performSyncFiles does nothing unless a subclass returns true.
     */
    public boolean hasSmallBinaryFiles() {
        return false;
    }

    /**
     * Called by performSyncFiles after both transfers, unless an exception was thrown earlier.
     */
    protected abstract void onSmallBinaryFilesSyncEnd() throws ServiceConnectFailException;

    /**
     * Called by performSyncFiles before any upload. If it throws, neither transfer runs.
     */
    protected abstract void onSmallBinaryFilesSyncStart() throws ServiceConnectFailException;

    /**
     * Receives the download result file's URI and MD5 under the "download_small_binary_file_*"
     * keys. It does nothing by default.
     */
    protected void processSmallBinaryFilesDownloadResult(Bundle downloadResult) throws ServiceConnectFailException {
    }

    /**
     * Receives the upload result file's URI and MD5 under the "upload_small_binary_file_*" keys.
     * It does nothing by default.
     */
    protected void processSmallBinaryFilesUploadResult(Bundle uploadResult) throws ServiceConnectFailException {
    }

}
