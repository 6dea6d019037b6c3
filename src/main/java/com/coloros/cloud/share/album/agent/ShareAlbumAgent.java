/*
 * Backs up and restores the images of shared albums between the local share gallery database and
 * the cloud service, one album (group id) at a time. A backup walks every album, collects the
 * pending images of each share batch into add, update and delete JSON files, uploads them through
 * the base sync agent, and feeds the server's answer files back into the database through
 * SharedImageConverter. A recovery asks the server, per album, for changes since the stored
 * anchor. It then parses the downloaded files, writes the converted rows back and saves the new
 * anchor. Both directions read and write the same per-group anchor of type 1, and clearSyncInfo
 * wipes all shared data while a flag and lock hold back the next sync until it ends.
 */
package com.coloros.cloud.share.album.agent;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.agent.BaseSyncAgent;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.data.Packet;
import com.coloros.cloud.data.PacketFactory;
import com.coloros.cloud.data.json.JsonPacketArray;
import com.coloros.cloud.data.json.JsonPacketObject;
import com.coloros.cloud.directoryconfig.DirectoryMapResult;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.push.CloudMessage;
import com.coloros.cloud.response.CloudResponse;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.album.db.SharedAnchorEntity;
import com.coloros.cloud.share.album.db.SharedImageDbControl;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.share.download.ThumbUpdatedEvent;
import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.sdk.utils.FileProviderUtils;
import com.coloros.cloud.sdk.utils.JsonReaderHelper;
import com.coloros.cloud.sdk.utils.JsonWriterHelper;
import com.coloros.cloud.sdk.utils.LogUtil;
import com.coloros.cloud.sdk.utils.MD5Utils;
import com.coloros.cloud.syncfile.CloudSyncManager;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import com.android.ex.chips.util.CloudUtils;
import text.LogHelper;

/**
 * 功能简述 共享相册agent
 */
public class ShareAlbumAgent extends BaseSyncAgent {
    private static final String TAG = "ShareAlbumAgent";

    /**
     * Joins the group id and the share time in a backup unique id; parseBackupUniqueId splits at
     * its first occurrence, so "123_456" yields group "123" and share time "456".
     */
    static final String SEPARATOR_BACKUP_UNIQUE_ID = "_";

    /**
     * Matches the images of one share batch that still need uploading: never given a shared_id or
     * flagged dirty, and already holding a file_id. Bind the group id first, then the share time,
     * as getDirtyDataOfImage and hasDirtyDataOfImage both do.
     */
    static final String DIRTY_IMAGE_SELECTION =
            "(shared_id IS NULL OR dirty=1) AND group_id= ? AND share_time= ? AND file_id IS NOT NULL";

    /**
     * Same filter as DIRTY_IMAGE_SELECTION but across every share time of one group;
     * backupByGroupId uses it to find the batches that need a backup.
     */
    static final String DIRTY_SHARE_TIME_SELECTION =
            "(shared_id IS NULL OR dirty=1) AND group_id= ? AND file_id IS NOT NULL";

    /**
     * Set while clearSyncInfo runs; a second call returns early on it, and
     * waitForClearSyncInfoLocked holds back sync preparation while it is set.
     */
    private volatile AtomicBoolean mClearSyncInfoRunning = new AtomicBoolean(false);
    /**
     * Monitor for waiting on mClearSyncInfoRunning; clearSyncInfo notifies all waiters on it once
     * clearing ends, whether the clearing finished or threw.
     */
    private final Object mLockClearSyncInfo = new Object();

    @Override
    public int getNotSyncDataCount() {
        return 0;
    }

    @Override
    public int calcBackupDataCount() {
        return 0;
    }

    /**
     * The module name "album_share" is the same literal used below for the JSON file URIs, the
     * HTTP module, the recovery-done preference and the restore intent.
     */
    @Override
    public String getModuleName() {
        return "album_share";
    }

    /**
     * Splits the unique id at the first separator into group id and share time, then writes out
     * that batch's pending images. With no separator indexOf gives -1, so the key stays null and
     * the whole id becomes the share time; a separator at index 0 also leaves the key null. For
     * "123_456" the pending images of group 123 with share time 456 are written.
     */
    @Override
    protected Bundle getDirtyData(String backupUniqueId) throws ServiceConnectFailException {
        //暂时不判断文件同步状态
        String key = null;
        int separatorIndex = parseBackupUniqueId(backupUniqueId);
        if (separatorIndex > 0) {
            key = backupUniqueId.substring(0, separatorIndex);
        }
        String value = backupUniqueId.substring(separatorIndex + 1);
        return getDirtyDataOfImage(key, value);
    }

    /**
     * Uses the same split as getDirtyData and, through getAllDataOfImage, returns the same
     * pending-only files rather than every image of the batch.
     */
    @Override
    protected Bundle getAllData(String backupUniqueId) throws ServiceConnectFailException {
        String key = null;
        int separatorIndex = parseBackupUniqueId(backupUniqueId);
        if (separatorIndex > 0) {
            key = backupUniqueId.substring(0, separatorIndex);
        }
        String value = backupUniqueId.substring(separatorIndex + 1);
        return getAllDataOfImage(key, value);
    }

    /**
     * Same split as getDirtyData; answers whether that batch has any row matching
     * DIRTY_IMAGE_SELECTION.
     */
    @Override
    protected boolean hasDirtyData(String backupUniqueId) throws ServiceConnectFailException {
        String key = null;
        int separatorIndex = parseBackupUniqueId(backupUniqueId);
        if (separatorIndex > 0) {
            key = backupUniqueId.substring(0, separatorIndex);
        }
        String value = backupUniqueId.substring(separatorIndex + 1);
        return hasDirtyDataOfImage(key, value);
    }

    /**
     * Builds the id that getDirtyData, getAllData and hasDirtyData split again, e.g. group "123"
     * and share time 456 give "123_456".
     */
    private String getBackupUniqueId(String key, long value) {
        return key + SEPARATOR_BACKUP_UNIQUE_ID + value;
    }

    /**
     * Returns the index of the first separator, or -1 when there is none; callers treat any value
     * below 1 as having no group key.
     */
    private int parseBackupUniqueId(String backupUniqueId) {
        return backupUniqueId.indexOf(SEPARATOR_BACKUP_UNIQUE_ID);
    }

    /**
     * Delegates to getDirtyDataOfImage, so a full-data request returns only the pending rows.
     */
    private Bundle getAllDataOfImage(String key, String value) throws ServiceConnectFailException {
        return getDirtyDataOfImage(key, value);
    }

    /**
     * Sorts the pending images of one batch into three JSON files by their sync status and returns
     * a bundle of the file URIs with their MD5 digests. Returns null when nothing is pending or
     * when any of the three files cannot be opened; files opened before the failing one are closed
     * first.
     */
    private Bundle getDirtyDataOfImage(String key, String value) throws ServiceConnectFailException {
        Bundle resultBundle = null;
        ArrayList<SharedImageEntity> imageList = ShareGalleryDbManager.getInstance().queryImages(null,
                DIRTY_IMAGE_SELECTION, new String[]{key, value}, null, null, null);
        if (imageList == null || imageList.size() <= 0) {
            return resultBundle;
        }

        // The factory builds the packet written for each image.
        PacketFactory factory = ((AppComponentImpl) mCloudContext).getPacketFactory();

        JsonWriterHelper deleteHelper = new JsonWriterHelper(mContext);
        Uri deleteDataUri = FileProviderUtils.makeUri("album_share",
                "backup", "delete", false);
        if ((deleteDataUri == null) || !deleteHelper.open(deleteDataUri)) {
            LogHelper.logError("getDirtyDataOfAlbum open syncDeleteDataUri failed, deleteDataUri = ", deleteDataUri,
                    TAG);
            return resultBundle;
        }

        JsonWriterHelper addHelper = new JsonWriterHelper(mContext);
        Uri addDataUri = FileProviderUtils.makeUri("album_share",
                "backup", "add", false);
        if ((addDataUri == null) || !addHelper.open(addDataUri)) {
            LogHelper.logError("getDirtyDataOfAlbum open addDataUri failed, addDataUri = ", addDataUri, TAG);
            deleteHelper.close();
            return resultBundle;
        }


        JsonWriterHelper updateHelper = new JsonWriterHelper(mContext);
        Uri updateDataUri = FileProviderUtils.makeUri("album_share",
                "backup", "update", false);

        if ((updateDataUri == null) || !updateHelper.open(updateDataUri)) {
            LogHelper.logError("getDirtyDataOfAlbum open updateDataUri failed, updateDataUri = ", updateDataUri,
                    TAG);
            addHelper.close();
            deleteHelper.close();
            return resultBundle;
        }

        // An image whose status is none of 0, 1 or 2 is written to no file.
        int imageSize = imageList.size();
        for (int i = 0; i < imageSize; i++) {
            SharedImageEntity entity = imageList.get(i);
            // 0:新增 1:更新 2:删除
            int ops = SharedImageDbControl.getSyncStatus(entity);
            if (ops == 0) {
                JsonPacketObject object = (JsonPacketObject) SharedImageConverter.toPacket(factory, entity, true);
                addHelper.appendJsonObjectToFile(object.toT());
            } else if (ops == 1) {
                JsonPacketObject object = (JsonPacketObject) SharedImageConverter.toPacket(factory, entity, true);
                updateHelper.appendJsonObjectToFile(object.toT());
            } else if (ops == 2) {
                // Delete entries are built with the converter flag set to false, unlike add and
                // update entries.
                JsonPacketObject object = (JsonPacketObject) SharedImageConverter.toPacket(factory, entity, false);
                deleteHelper.appendJsonObjectToFile(object.toT());
            }
        }

        // All three writers are closed before buildResultBundle hashes their files.
        addHelper.close();

        updateHelper.close();

        deleteHelper.close();

        // The URIs are passed as add, update, delete because buildResultBundle reads them by
        // position 0, 1 and 2.
        resultBundle = buildResultBundle(resultBundle, addDataUri, updateDataUri, deleteDataUri);

        return resultBundle;
    }

    /**
     * Answers whether the batch has pending images by running the dirty query directly on the
     * shared_image table and checking for at least one row.
     */
    private boolean hasDirtyDataOfImage(String key, String value) throws ServiceConnectFailException {
        boolean result = false;
        Cursor cursor = null;
        // Before the user is unlocked the database is not queried and the answer is false.
        if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
            return false;
        }
        SQLiteDatabase database = ShareGalleryDbManager.getInstance().getReadableDatabase();
        // A null database or any exception during the query also yields false; the
        // try-with-resources closes the cursor.
        if (database != null) {
            try (Cursor cursorQuery = database.query("shared_image", null,
                    DIRTY_IMAGE_SELECTION, new String[]{key, value}, null, null, null)) {
                cursor = cursorQuery;
                if (cursor != null && (cursor.getCount() > 0)) {
                    result = true;
                }
            } catch (Exception e) {
                LogUtil2.errorWithThrowable(TAG, "deleteImageWithShareId failed. SQLiteException", e);
            }
        }
        return result;
    }

    /**
     * When asked, first refreshes the shared albums through CloudDataModel, then returns the
     * albums stored locally.
     */
    private List<SharedAlbumEntity> getAllAlbumEntity(boolean isRefreshAlbumFromSDK) {
        if (isRefreshAlbumFromSDK) {
            CloudDataModel.updateAllSharedAlbum();
        }
        return ShareGalleryDbManager.getInstance().queryAllAlbums();
    }

    /**
     * Finds the pending images of one group across all share times and runs one backup per
     * returned entity; each of those backups gathers the whole batch that shares the entity's
     * share time. Returns early when nothing is pending, and null entries are skipped.
     */
    private void backupByGroupId(Bundle inputBackupConditionOpt, long groupId, SyncResult result)
            throws ServiceConnectFailException {
        ArrayList<SharedImageEntity> imageList = ShareGalleryDbManager.getInstance().queryImages(null,
                DIRTY_SHARE_TIME_SELECTION,
                new String[]{String.valueOf(groupId)},
                "share_time",
                null,
                null);
        if (imageList == null || imageList.size() <= 0) {
            return;
        }

        for (int i = 0; i < imageList.size(); i++) {
            SharedImageEntity entity = imageList.get(i);
            if (entity == null) {
                continue;
            }

            LogUtil2.debug(TAG, "backup image:" + entity);

            // The group id goes on as a string because the anchor lookup and the unique-id builder
            // take it in that form.
            performBackupShareImage(inputBackupConditionOpt, String.valueOf(groupId), entity, result);
        }
    }

    /**
     * Stores the rows the server confirmed as added: the JSON array is wrapped as a key-value
     * packet array and saved through SharedImageConverter.saveFromServer. A null or empty array
     * does nothing.
     */
    private void onServerAddedForBackup(JsonArray jsonArray, String moduleName) {
        if (jsonArray == null || jsonArray.size() <= 0) {
            return;
        }

        LogUtil2.info(TAG, LogHelper.buildMessage("onServerUpdatedForBackup: moduleName = ", moduleName,
                ",jsonArray = ").append(jsonArray.toString()).toString());
        PacketFactory factory = ((AppComponentImpl) mCloudContext).getPacketFactory();
        SharedImageConverter.saveFromServer(factory, factory.newKvArray().parse(jsonArray));
    }

    /**
     * Handles confirmed updates exactly like additions, through saveFromServer.
     */
    private void onServerUpdatedForBackup(JsonArray jsonArray, String moduleName) {
        if (jsonArray == null || jsonArray.size() <= 0) {
            return;
        }

        LogUtil2.info(TAG, LogHelper.buildMessage("onServerUpdatedForBackup: moduleName = ", moduleName,
                ",jsonArray = ").append(jsonArray.toString()).toString());
        PacketFactory factory = ((AppComponentImpl) mCloudContext).getPacketFactory();
        SharedImageConverter.saveFromServer(factory, factory.newKvArray().parse(jsonArray));
    }

    /**
     * Wipes all local shared-album sync state and returns at once when a clear is already flagged
     * as running. The finally block clears the flag and then, under mLockClearSyncInfo, wakes
     * every thread in waitForClearSyncInfoLocked, even when one of the clearing steps throws.
     */
    public void clearSyncInfo() {
        LogUtil2.info(TAG, "clearSyncInfo");

        if (mClearSyncInfoRunning.get()) {
            LogUtil2.info(TAG, "clearSyncInfo is running");
            return;
        }
        mClearSyncInfoRunning.set(true);

        try {
            //关闭分享备份开关
            GalleryProviderUtils.setGalleryShareAlbum(mContext, false);

            //暂停分享相册缩略图下载,创建相册,提交操作
            CloudSyncManager.getInstance().pauseSyncType(4);
            CloudSyncManager.getInstance().pauseSyncType(5);
            CloudSyncManager.getInstance().pauseSyncType(6);

            ShareGallerySyncManager.getInstance().clearAllCached();
            //清除所有锚点
            ShareGalleryDbManager.getInstance().clearAllSharedAnchor();
            //清除所有数据
            ShareGalleryDbManager.getInstance().clearAllSharedDb();
        } finally {
            mClearSyncInfoRunning.set(false);

            synchronized (mLockClearSyncInfo) {
                mLockClearSyncInfo.notifyAll();
            }
        }
    }

    /**
     * Applies server-confirmed deletions through SharedImageConverter.deleteFromServer; null or
     * empty input is ignored.
     */
    private void onServerDeletedForBackup(JsonArray jsonArray, String moduleName) {
        if (jsonArray == null || jsonArray.size() <= 0) {
            return;
        }
        LogUtil2.info(TAG, LogHelper.buildMessage("onServerDeletedForBackup:moduleName = ", moduleName, ", jsonArray = ")
                .append(jsonArray.toString()).toString());
        PacketFactory factory = ((AppComponentImpl) mCloudContext).getPacketFactory();
        SharedImageConverter.deleteFromServer(factory, factory.newKvArray().parse(jsonArray));
    }

    /**
     * Converts updated rows from a recovery download into packets via convertFromServer and
     * returns them as a JSON array for the recovery result file. Returns null for null or empty
     * input, or when no packet array is built.
     */
    private JsonArray onServerUpdatedForRecovery(JsonArray jsonArray) {
        JsonArray resultArray = null;
        if (jsonArray == null || jsonArray.size() <= 0) {
            return resultArray;
        }
        PacketFactory factory = ((AppComponentImpl) mCloudContext).getPacketFactory();
        ArrayList<Packet<?>> resultList = SharedImageConverter.convertFromServer(factory,
                factory.newKvArray().parse(jsonArray));

        JsonPacketArray jsonPacketArray = (JsonPacketArray) CloudUtils.toPacketArray(resultList, factory);
        if (jsonPacketArray != null) {
            resultArray = (JsonArray) jsonPacketArray.toT();
        }

        return resultArray;
    }

    /**
     * Same conversion as onServerUpdatedForRecovery, used for added rows.
     */
    private JsonArray onServerAddedForRecovery(JsonArray jsonArray) {
        JsonArray resultArray = null;
        if (jsonArray == null || jsonArray.size() <= 0) {
            return resultArray;
        }
        PacketFactory factory = ((AppComponentImpl) mCloudContext).getPacketFactory();
        ArrayList<Packet<?>> resultList = SharedImageConverter.convertFromServer(factory,
                factory.newKvArray().parse(jsonArray));

        JsonPacketArray jsonPacketArray = (JsonPacketArray) CloudUtils.toPacketArray(resultList, factory);
        if (jsonPacketArray != null) {
            resultArray = (JsonArray) jsonPacketArray.toT();
        }

        return resultArray;
    }

    /**
     * Removes rows deleted on the server through removeFromServer; it returns nothing, so a delete
     * batch adds nothing to the recovery result file.
     */
    private void onServerDeletedForRecovery(JsonArray jsonArray) {
        if (jsonArray == null || jsonArray.size() <= 0) {
            return;
        }
        PacketFactory factory = ((AppComponentImpl) mCloudContext).getPacketFactory();
        SharedImageConverter.removeFromServer(factory, factory.newKvArray().parse(jsonArray));
    }

    /**
     * Handles the syncdelete list through syncDeleteFromServer; nothing is written to the result
     * file for it either.
     */
    private void onServerSyncDeletedForRecovery(JsonArray jsonArray) {
        if (jsonArray == null || jsonArray.size() <= 0) {
            return;
        }
        PacketFactory factory = ((AppComponentImpl) mCloudContext).getPacketFactory();

        SharedImageConverter.syncDeleteFromServer(factory, factory.newKvArray().parse(jsonArray));
    }

    /**
     * Restores one group from the server. It loads the group's type-1 anchor, deletes leftover
     * temporary recovery files, lets getRecoverySyncType choose the sync type, downloads into
     * temporary files and parses them. The anchor is saved only after parsing returns a bundle, so
     * a failed parse keeps the old anchor and the next run fetches the same range again.
     */
    private void performRecoveryShareImage(int requestSource, String groupId, SyncResult result)
            throws ServiceConnectFailException {

        LogUtil2.info(TAG, "performRecoveryShareImage start. requestSource = " + requestSource + ", groupId = " + groupId);
        if (isCanceled(result)) {
            return;
        }

        SharedAnchorEntity anchor = ShareGalleryDbManager.getInstance().queryAnchor(groupId, 1);

        CloudUtils2.deleteRecoveryTmpFiles(mContext, "album_share",
                "tmp_recovery");

        Bundle recoveryCondition = new Bundle();
        String syncType = getRecoverySyncType(anchor, recoveryCondition);
        // A non-numeric group id is sent as -1.
        recoveryCondition.putLong("groupId", CloudUtils2.parseLongOrDefault(groupId, -1L));

        Context context = mContext;
        if (context == null) {
            LogUtil2.error(TAG, "performRecoveryShareImage mContext is null");
            return;
        }

        CloudResponse response = null;

        // An incremental restore first asks the server whether the group changed since the anchor
        // timestamp. It stops when the group id is not numeric, when there is no anchor or its
        // timestamp is -1, when the check fails, or when the server reports no change; other sync
        // types go straight to the download.
        if ("restore_incr".equals(syncType)) {
            Long gid = CloudUtils2.parseLongOrNull(groupId);
            if (gid == null) {
                return;
            }

            if (anchor == null || anchor.getTimestamp() == -1) {
                return;
            }
            Map<Long, Boolean> hasChangedMap = hasNewDataOnServer(anchor.getTimestamp(), "album_share", gid);
            if (hasChangedMap == null) {
                LogUtil2.debug(TAG, "no new data on server");
                return;
            }
            LogUtil2.info(TAG, LogHelper.startMessage("hasNewDataOnServer. hasNewMap = ")
                    .append(hasChangedMap.toString()).toString());

            // The map is looked up with the same group id that hasNewDataOnServer put in its
            // request.
            boolean hasNewResponse = hasChangedMap.get(gid);
            if (!hasNewResponse) {
                return;
            }
        }

        // Progress moves to 60 before the download and to 80 once a response has arrived.
        reportPress(60);

        if (isCanceled(result)) {
            return;
        }
        ArrayList<String> filePaths = new ArrayList<>();
        // filePaths is filled by doRecoveryHttpExecute and then handed to parseTempRecoveryFile.
        response = doRecoveryHttpExecute(syncType, recoveryCondition, requestSource, filePaths, "album_share", result);

        if (response != null) {
            reportPress(80);
            Bundle recoveryResultBundle = parseTempRecoveryFile(filePaths, "album_share", syncType, result);
            if (recoveryResultBundle == null) {
                LogUtil2.error(TAG, "recoveryResultBundle == null");
                return;
            }
            // The new anchor comes from the server response.
            long recoveryAnchor = response.getAnchorTime();
            LogUtil2.info(TAG, "performRecoveryShareImage() moduleName = album_share, recoveryAnchor = " + recoveryAnchor);

            updateLocalAnchorForRecovery(groupId, recoveryAnchor);
            // The recovery-done preference is set after each group that completes, not only after
            // the last one.
            PrefUtils.setRecoveryDone(mContext, "album_share", true);
        } else {
            LogUtil2.error(TAG, "(resultRestore == null) || (filePaths == null)");
        }
    }

    /**
     * Uploads one batch: the pending images of a group that share one share time. Progress goes to
     * 10, 20 and 40 as the data files are prepared, the HTTP exchange ends and the results have
     * been applied.
     */
    private void performBackupShareImage(Bundle inputBackupConditionOpt, String groupId,
                                         SharedImageEntity imageEntity, SyncResult result)
            throws ServiceConnectFailException {
        LogUtil2.info(TAG, "performBackupShareImage start");

        if (isCanceled(result)) {
            return;
        }
        long shareTime = imageEntity.getShareTime();

        SharedAnchorEntity anchor = ShareGalleryDbManager.getInstance().queryAnchor(groupId, 1);
        onBackupStart(inputBackupConditionOpt);

        reportPress(10);
        // The id uses the format that getDirtyData and hasDirtyData split back into this group and
        // share time.
        String uniqueId = getBackupUniqueId(groupId, shareTime);

        HashMap<Uri, String> dataUriMap = getBackupDataUriMap(uniqueId, anchor, result);
        // A null map ends this batch without any HTTP request.
        if (dataUriMap == null) {
            LogUtil2.info(TAG, "dataUriMap == null.");
            return;
        }

        Bundle inputLocalCondition = new Bundle();
        String syncType = getBackupSyncType(anchor);
        LogUtil2.info(TAG, LogHelper.buildMessage("syncType = ", syncType, ", dataUriMap.size = ")
                .append(dataUriMap.size()).toString());
        long last;
        // The anchor is read again before its timestamp is taken; with a blank group id the
        // earlier lookup is kept, and no anchor at all gives -1.
        if (!CloudUtils2.isBlank(groupId)) {
            anchor = ShareGalleryDbManager.getInstance().queryAnchor(groupId, 1);
        }
        if (anchor != null) {
            last = anchor.getTimestamp();
        } else {
            last = -1L;
        }
        // The condition describes the batch: last anchor, numeric group id or -1, share time,
        // share text and counts. batchId is the share time as a string, so every image of one
        // batch carries the same id.
        inputLocalCondition.putLong("last", last);
        inputLocalCondition.putLong("groupId", CloudUtils2.parseLongOrDefault(groupId, -1L));
        inputLocalCondition.putLong("shareTime", shareTime);
        inputLocalCondition.putString("shareContent", imageEntity.getShareContent());
        inputLocalCondition.putInt("shareCount", imageEntity.getShareCount());
        inputLocalCondition.putInt("shareVideoCount", imageEntity.getShareVideoCount());
        inputLocalCondition.putString("batchId", String.valueOf(imageEntity.getShareTime()));

        Bundle resultBundleFromServer = new Bundle();
        HashMap<String, Uri> uriMap = new HashMap<>();
        String moduleName = "album_share";
        // The request fills uriMap with result file URIs keyed by op; a true return stops this
        // batch before any result is applied.
        boolean shouldStopBackup = doBackupHttpExecute(moduleName, dataUriMap,
                inputLocalCondition, inputBackupConditionOpt, syncType, uriMap, result);
        if (shouldStopBackup) {
            LogUtil2.info(TAG, "doBackupHttpExecute shouldStopBackup = " + shouldStopBackup);
            return;
        }
        reportPress(20);
        /*
         * 至此，所有的备份http请求都以及完成；接下来进入解析服务器返回结果过程
         */
        // backup temp result file and process temp result file
        // 首先关掉输出结果数据的helper，然后处理服务器返回的结果
        closeBackupResultJsonWriteHelper();

        // Each known op gets its URI and MD5 under the keys that processBackupResultFromServer
        // reads; a null URI, an empty MD5 or an unknown op leaves that entry out.
        for (String currKey : uriMap.keySet()) {
            Uri uri = uriMap.get(currKey);
            String resultMD5 = MD5Utils.getMD5(mContext, uri);
            if (uri != null && !TextUtils.isEmpty(resultMD5)) {
                switch (currKey) {
                    case "add":
                        LogHelper.putMetadata(uri, resultBundleFromServer, "add_metadata_uri",
                                "add_metadata_md5", resultMD5);
                        break;
                    case "update":
                        LogHelper.putMetadata(uri, resultBundleFromServer, "update_metadata_uri",
                                "update_metadata_md5", resultMD5);
                        break;
                    case "delete":
                        LogHelper.putMetadata(uri, resultBundleFromServer, "delete_metadata_uri",
                                "delete_metadata_md5", resultMD5);
                        break;
                    case "syncdelete":
                        LogHelper.putMetadata(uri, resultBundleFromServer, "syncdelete_metadata_uri",
                                "syncdelete_metadata_md5", resultMD5);
                        break;
                    default:
                        break;
                }
            }
        }
        if (!resultBundleFromServer.isEmpty()) {
            LogHelper.logDebug("performBackup processBackupResultFromServer resultBundle = ",
                    resultBundleFromServer, TAG);
            processBackupResultFromServer(resultBundleFromServer);
        } else {
            LogUtil2.warning(TAG, "performBackup resultBundle is empty");
        }

        // Writing through updateLocalAnchorForRecovery means backup and recovery share one stored
        // anchor for the group.
        if (mBackupAnchorFromServer > 0) {
            //如果mBackupAnchorFromServer一直未被更新，说明此次没有真实的备份上传，不需要更新同步锚点
            updateLocalAnchorForRecovery(groupId,
                    mBackupAnchorFromServer);
        }

        reportPress(40);
    }

    /**
     * Passes the current album list to updateAlbumCovers in the share gallery database.
     */
    private void syncGroupId2SharedImage(List<SharedAlbumEntity> albumList) {
        ShareGalleryDbManager.getInstance().updateAlbumCovers(albumList);
    }

    /**
     * 把新增、更新、删除结果文件的地址和MD5放入Bundle返回
     *
     * @param result        结果Bundle，为空时新建
     * @param needRemoveKey 依次为新增、更新、删除数据文件地址
     * @return 结果Bundle
     */
    private Bundle buildResultBundle(Bundle result, Uri... needRemoveKey) {
        if (result == null) {
            result = new Bundle();
        }

        //--添加共享的文件信息
        String addMD5 = MD5Utils.getMD5(mContext, needRemoveKey[0]);
        // Positions 0, 1 and 2 of needRemoveKey must be the add, update and delete URIs; a file
        // whose MD5 comes back empty is left out, so the bundle can hold fewer than three entries.
        if (!TextUtils.isEmpty(addMD5)) {
            LogHelper.putMetadata(needRemoveKey[0], result, "add_metadata_uri",
                    "add_metadata_md5", addMD5);
        }
        String updateMD5 = MD5Utils.getMD5(mContext, needRemoveKey[1]);
        if (!TextUtils.isEmpty(updateMD5)) {
            LogHelper.putMetadata(needRemoveKey[1], result, "update_metadata_uri",
                    "update_metadata_md5", updateMD5);
        }
        String deleteMD5 = MD5Utils.getMD5(mContext, needRemoveKey[2]);
        if (!TextUtils.isEmpty(deleteMD5)) {
            LogHelper.putMetadata(needRemoveKey[2], result, "delete_metadata_uri",
                    "delete_metadata_md5", deleteMD5);
        }

        return result;
    }

    /**
     * Applies the server's answer files for a backup. checkDataMD5 must accept the bundle's
     * digests before any file is read; when it does not, nothing is applied and only a warning is
     * logged. Files are processed in the order add, update, delete, syncdelete.
     */
    @Override
    protected void processBackupResultFromServer(Bundle resultBundle) throws ServiceConnectFailException {
        LogUtil2.debug(TAG, "processBackupResultFromServer");
        if (resultBundle == null) {
            return;
        }
        LogUtil2.info(TAG, LogHelper.startMessage("processBackupResultFromServer bundle = ").append(resultBundle.toString()).toString());
        boolean checkedResult = FileProviderUtils.checkDataMD5(mContext, resultBundle);
        if (checkedResult) {
            String addResultUri = resultBundle.getString("add_metadata_uri");
            if (!TextUtils.isEmpty(addResultUri)) {
                processBackupResultFromServer("add", Uri.parse(addResultUri));
            }

            String updateResultUri = resultBundle.getString("update_metadata_uri");
            if (!TextUtils.isEmpty(updateResultUri)) {
                processBackupResultFromServer("update", Uri.parse(updateResultUri));
            }

            String deleteResultUri = resultBundle.getString("delete_metadata_uri");
            if (!TextUtils.isEmpty(deleteResultUri)) {
                processBackupResultFromServer("delete", Uri.parse(deleteResultUri));
            }

            String syncDeleteResultUri = resultBundle.getString("syncdelete_metadata_uri");
            if (!TextUtils.isEmpty(syncDeleteResultUri)) {
                processBackupResultFromServer("syncdelete", Uri.parse(syncDeleteResultUri));
            }

        } else {
            LogUtil2.warning(TAG, "processBackupResultFromServer checkDataMD5 failed");
        }

    }

    /**
     * Turns downloaded recovery files into local rows and collects each op's result file with its
     * MD5 in a new bundle. Returns null for a null input and an empty bundle when the MD5 check
     * fails; an op whose result URI is null or whose MD5 is empty is left out.
     */
    @Override
    protected Bundle processRecoveryDataFromServer(Bundle dataBundle) throws ServiceConnectFailException {
        if (dataBundle == null) {
            return null;
        }
        LogUtil2.debug(TAG, LogHelper.startMessage("processRecoveryDataFromServer bundle = ").append(dataBundle.toString()).toString());
        Bundle resultBundle = new Bundle();
        boolean checkedResult = FileProviderUtils.checkDataMD5(mContext, dataBundle);
        if (checkedResult) {
            String addResultUri = dataBundle.getString("add_metadata_uri");
            if (!TextUtils.isEmpty(addResultUri)) {
                Uri addRecoveryResultUri = processRecoveryDataFromServer("add", Uri.parse(addResultUri));
                if (addRecoveryResultUri != null) {
                    String resultMD5 = MD5Utils.getMD5(mContext, addRecoveryResultUri);
                    if (!TextUtils.isEmpty(resultMD5)) {
                        LogHelper.putMetadata(addRecoveryResultUri, resultBundle, "add_metadata_uri",
                                "add_metadata_md5", resultMD5);
                    }
                }
            }

            String updateResultUri = dataBundle.getString("update_metadata_uri");
            if (!TextUtils.isEmpty(updateResultUri)) {
                Uri updateRecoveryResultUri = processRecoveryDataFromServer("update", Uri.parse(updateResultUri));
                if (updateRecoveryResultUri != null) {
                    String resultMD5 = MD5Utils.getMD5(mContext, updateRecoveryResultUri);
                    if (!TextUtils.isEmpty(resultMD5)) {
                        LogHelper.putMetadata(updateRecoveryResultUri, resultBundle, "update_metadata_uri",
                                "update_metadata_md5", resultMD5);
                    }
                }
            }

            String deleteResultUri = dataBundle.getString("delete_metadata_uri");
            if (!TextUtils.isEmpty(deleteResultUri)) {
                Uri deleteRecoveryResultUri = processRecoveryDataFromServer("delete", Uri.parse(deleteResultUri));
                if (deleteRecoveryResultUri != null) {
                    String resultMD5 = MD5Utils.getMD5(mContext, deleteRecoveryResultUri);
                    if (!TextUtils.isEmpty(resultMD5)) {
                        LogHelper.putMetadata(deleteRecoveryResultUri, resultBundle, "delete_metadata_uri",
                                "delete_metadata_md5", resultMD5);
                    }
                }
            }

            String syncDeleteResultUri = dataBundle.getString("syncdelete_metadata_uri");
            if (!TextUtils.isEmpty(syncDeleteResultUri)) {
                Uri syncDeleteRecoveryResultUri = processRecoveryDataFromServer("syncdelete",
                        Uri.parse(syncDeleteResultUri));
                if (syncDeleteRecoveryResultUri != null) {
                    String resultMD5 = MD5Utils.getMD5(mContext, syncDeleteRecoveryResultUri);
                    if (!TextUtils.isEmpty(resultMD5)) {
                        LogHelper.putMetadata(syncDeleteRecoveryResultUri, resultBundle, "syncdelete_metadata_uri",
                                "syncdelete_metadata_md5", resultMD5);
                    }
                }
            }
        }
        return resultBundle;
    }

    /**
     * Streams the answer file object by object and applies it in batches. A batch is flushed once
     * it holds more than getTransLimit objects, so with a limit of 100 each full batch has 101
     * objects and the remainder goes after the loop. Null objects are skipped, and the reader is
     * closed even when opening it failed.
     */
    private void processBackupResultFromServer(String ops, Uri result) {
        if (result == null) {
            return;
        }
        JsonReaderHelper reader = new JsonReaderHelper(mContext);
        if (reader.open(result)) {
            JsonArray dataPacket = new JsonArray();
            while (reader.hasNext()) {
                JsonObject jsonObject = reader.readNextJsonObject();
                if (jsonObject != null) {
                    dataPacket.add(jsonObject);
                }
                if (dataPacket.size() > getTransLimit()) {
                    String module = "album_share";
                    processShareAlbumBackupResult(ops, dataPacket, module);
                    dataPacket = new JsonArray();
                }
            }
            if (dataPacket.size() > 0) {
                processShareAlbumBackupResult(ops, dataPacket, "album_share");
            }
        }
        reader.close();
    }

    /**
     * Applies an in-memory array in one call, without batching.
     */
    private void processBackupResultFromServer(String ops, JsonArray jsonArray) {
        processShareAlbumBackupResult(ops, jsonArray, "album_share");
    }

    /**
     * Dispatches one batch by op; ops other than add, update and delete are only logged.
     * Exceptions are caught and logged, so one failing batch does not stop the later batches of
     * the same file.
     */
    private void processShareAlbumBackupResult(String ops, JsonArray jsonArray, String moduleName) {
        LogHelper.logInfo("processBackupResultFromServer1 opType : ", ops, TAG);
        try {
            if ("add".equals(ops)) {
                onServerAddedForBackup(jsonArray, moduleName);
            } else if ("update".equals(ops)) {
                onServerUpdatedForBackup(jsonArray, moduleName);
            } else if ("delete".equals(ops)) {
                onServerDeletedForBackup(jsonArray, moduleName);
            }
        } catch (Exception ex) {
            LogUtil2.error(TAG, "processBackupResultFromServer error");
        }
        LogHelper.logInfo("processBackupResultFromServer1 end opType : ", ops, TAG);
    }

    /**
     * 处理服务器上的原始恢复数据串并返回相关信息（原始串过长时需分段处理）
     *
     * @param ops       操作类型
     * @param dataUri   服务器返回恢复数据文件地址
     * @return 处理服务器上的原始恢复数据存入数据库后返回的数据文件地址
     */
    protected Uri processRecoveryDataFromServer(String ops, Uri dataUri) {
        // Returns null for a null URI, an empty op, a download that cannot be opened, or a result
        // file that cannot be created or opened. When both files open, the result URI is returned
        // even if no rows were written, as happens for delete and syncdelete.
        if (dataUri == null) {
            return null;
        }
        if (TextUtils.isEmpty(ops)) {
            return null;
        }

        Uri recoveryResultDataUri = null;
        JsonReaderHelper reader = new JsonReaderHelper(mContext);
        if (reader.open(dataUri)) {
            JsonWriterHelper writer = new JsonWriterHelper(mContext);
            recoveryResultDataUri = FileProviderUtils.makeUri(getModuleName(),
                    "recovery", ops, true);
            if (recoveryResultDataUri != null) {
                if (writer.open(recoveryResultDataUri)) {
                    JsonArray dataPacket = new JsonArray();
                    JsonArray resultPacket = new JsonArray();
                    while (reader.hasNext()) {
                        JsonObject jsonObject = reader.readNextJsonObject();
                        if (jsonObject != null) {
                            dataPacket.add(jsonObject);
                        }
                        // Batching follows the same rule as the backup reader: flush after more
                        // than getTransLimit objects, then flush the remainder after the loop.
                        if (dataPacket.size() > getTransLimit()) {
                            resultPacket = processRecoveryDataFromServer(ops, dataPacket);
                            dataPacket = new JsonArray();
                            if (resultPacket != null && resultPacket.size() > 0) {
                                writer.appendJsonArrayToFile(resultPacket);
                                resultPacket = new JsonArray();
                            }
                        }
                    }
                    if (dataPacket.size() > 0) {
                        resultPacket = processRecoveryDataFromServer(ops, dataPacket);
                        if (resultPacket != null && resultPacket.size() > 0) {
                            writer.appendJsonArrayToFile(resultPacket);
                            resultPacket = new JsonArray();
                        }
                    }
                    writer.close();
                } else {
                    LogUtil.e(TAG, "processRecoveryDataFromServer open uri failed, resultUri = " + recoveryResultDataUri);
                    recoveryResultDataUri = null;
                }
            } else {
                LogUtil.e(TAG, "processRecoveryDataFromServer makeRecoveryResultDataUri failed, dataUri = " + dataUri);
            }
        }
        reader.close();
        return recoveryResultDataUri;
    }

    /**
     * Returns the converted rows for add and update. Delete and syncdelete change the database and
     * return null, as do unknown ops and any batch that throws.
     */
    protected JsonArray processRecoveryDataFromServer(String ops, JsonArray jsonArray) {
        LogUtil2.debug(TAG, "processRecoveryDataFromServer3");
        JsonArray resultArray = null;
        try {
            if ("add".equals(ops)) {
                resultArray = onServerAddedForRecovery(jsonArray);
            } else if ("update".equals(ops)) {
                resultArray = onServerUpdatedForRecovery(jsonArray);
            } else if ("delete".equals(ops)) {
                onServerDeletedForRecovery(jsonArray);
            } else if ("syncdelete".equals(ops)) {
                onServerSyncDeletedForRecovery(jsonArray);
            }
        } catch (Exception ex) {
            LogUtil2.errorWithThrowable(TAG, "processRecoveryDataFromServer3 error", ex);
        }
        LogUtil2.debug(TAG, "processRecoveryDataFromServer3 end");
        return resultArray;
    }

    /**
     * Asks the server whether a group has data newer than the given anchor. A one-entry map from
     * group id to that anchor is serialised as the request body, posted with headers from
     * buildHttpRequestHeadersNoEncypt, and the reply is parsed as a DirectoryMapResult. Returns
     * its data map, or null when a CloudException was thrown, nothing was parsed or the result is
     * not successful; the HTTP response is closed in every case.
     */
    protected Map<Long, Boolean> hasNewDataOnServer(long last, String module, long groupId) {
        Response response = null;
        DirectoryMapResult hasNewResponse = null;
        try {
            HashMap<String, String> header = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
            String url = DefaultURLFactory.getInstance().get(62, 65536, module);
            Map<Long, Long> jsonMap = new HashMap<>();
            jsonMap.put(groupId, last);
            LogUtil2.debug(TAG, "hasNewDataOnServer last:" + last);
            response = HttpClientHelper.getInstance().post(header, url, CloudUtils.toJson(jsonMap));
            hasNewResponse = (DirectoryMapResult) CloudUtils.parseResponse(response, DirectoryMapResult.class);
        } catch (CloudException e) {
            LogUtil2.error(TAG, "applySpace e=" + e);
        } finally {
            CloudUtils.closeQuietly(response);
        }
        if (hasNewResponse == null || !hasNewResponse.isSuccessful()) {
            LogHelper.logWithBuilder(
                    LogHelper.startMessage("hasNewDataOnServer hasNewResponse = "), hasNewResponse != null ? hasNewResponse.toString() : "null", TAG);
            return null;
        }
        return (Map<Long, Boolean>) hasNewResponse.getData();
    }

    /**
     * Clears all shared-album data on logout; deleteCloudDataIfNeeded is only logged and does not
     * change what is cleared.
     */
    @Override
    public void onAccountLogout(boolean deleteCloudDataIfNeeded, Account loggingOutAccount) {
        LogUtil2.debug(TAG, LogHelper.startMessage("onAccountLogout! module = ").append(getModuleName())
                .append(", deleteData = ").append(deleteCloudDataIfNeeded).toString());
        clearSyncInfo();
    }

    /**
     * Reacts only to push messages whose op is "sync" while gallery sync is active, by starting
     * the restore service in this app for the album_share module; a null message or any other
     * message is ignored.
     */
    @Override
    public void processPushMessage(CloudMessage cloudMessage) {
        LogHelper.logDebug("processPushMessage--cloudMessage->", cloudMessage, TAG);
        if (cloudMessage == null) {
            return;
        }
        LogUtil2.debug(TAG, "processPushMessage--module->" + cloudMessage.getModule());
        if (RuntimeEnvironment.isGallerySyncActive() && "sync"
                .equals(cloudMessage.getOp())) {
            LogUtil2.debug(TAG, "processPushMessage-- OP-> sync");
            Intent intent = new Intent("com.coloros.intent.action.module.restore");
            intent.setPackage("com.coloros.cloud");
            intent.putExtra("source.restore", 65536);
            intent.putExtra("module.restore", "album_share");
            AppComponentImpl.getInstance().getContext().startService(intent);
        }
    }

    /**
     * Stores the anchor with type 1, the type that performBackupShareImage and
     * performRecoveryShareImage both read, so backup and recovery advance one shared anchor per
     * group.
     */
    @Override
    protected void updateLocalAnchorForRecovery(String groupId, long newAnchor) {
        ShareGalleryDbManager.getInstance().saveAnchor(groupId, 1, newAnchor);
        LogUtil2.debug(TAG, "set recovery timestamp:" + newAnchor);
    }

    /**
     * After the base handling, an empty sync result triggers a refresh of all shared albums, a
     * ThumbUpdatedEvent on the default EventBus and a refresh of shared images.
     */
    @Override
    protected void onBackupEnd(SyncResult result, boolean ignore) throws ServiceConnectFailException {
        super.onBackupEnd(result, ignore);
        if (result.isEmpty()) {
            CloudDataModel.updateAllSharedAlbum();
            EventBus.getDefault().post(new ThumbUpdatedEvent());
            ShareGallerySyncManager.getInstance().refreshSharedImages();
        }
    }

    /**
     * Blocks the caller until no clear is running. The flag is tested under mLockClearSyncInfo,
     * and clearSyncInfo notifies under the same lock after clearing the flag, so a thread that saw
     * the flag set is already waiting when the notification comes. An interrupt is only logged,
     * and waiting resumes.
     */
    private void waitForClearSyncInfoLocked(String byWhere) {
        LogUtil2.verbose(TAG, "waitForClearSyncInfoLocked start where=" + byWhere);
        synchronized (mLockClearSyncInfo) {
            while (mClearSyncInfoRunning.get()) {
                try {
                    LogUtil2.verbose(TAG, "waitForClearSyncInfoLocked wait...");
                    mLockClearSyncInfo.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil2.verbose(TAG, "waitForClearSyncInfoLocked end");
    }

    /**
     * Keeps a sync from starting while clearSyncInfo is still wiping the shared data.
     */
    @Override
    protected void onPreparePerformSync() {
        waitForClearSyncInfoLocked("onPreparePerformSync");
    }

    /**
     * Does the same refresh as onBackupEnd for an empty result, in a different order; a null
     * result returns right after the base call.
     */
    @Override
    protected void onRecoveryEnd(SyncResult result) throws ServiceConnectFailException {
        super.onRecoveryEnd(result);
        if (result == null) {
            return;
        }

        //是否需要独立出去
        if (result.isEmpty()) {
            ShareGallerySyncManager.getInstance().refreshSharedImages();
            CloudDataModel.updateAllSharedAlbum();
            EventBus.getDefault().post(new ThumbUpdatedEvent());
        }
    }

    /**
     * Backs up every shared album. Failed album creations are retried first, the album list is
     * refreshed through CloudDataModel, and cover links are re-synced before each album with a
     * positive group id is backed up. A ServiceConnectFailException records local exception 19 in
     * the result, and onBackupEnd runs in every case, including the early return for a null album
     * list.
     */
    @Override
    public void performBackup(Bundle inputBackupCondition, SyncResult result) {
        try {
            ShareGallerySyncManager.getInstance().retryCreateFailedAlbums();

            List<SharedAlbumEntity> albumList = getAllAlbumEntity(true);
            if (albumList == null) {
                return;
            }

            //防止分享相册和本地相册的关联关系出现不一致的场景
            syncGroupId2SharedImage(albumList);

            for (int i = 0; i < albumList.size(); i++) {
                SharedAlbumEntity entity = albumList.get(i);
                if ((entity == null) || (entity.getGroupId() <= 0)) {
                    continue;
                }
                backupByGroupId(inputBackupCondition, entity.getGroupId(), result);
            }

        } catch (ServiceConnectFailException e) {
            LogUtil2.error(TAG, "performBackup ServiceConnectFailException e:"
                    + e.getMessage());
            result.localException = 19;
        } finally {
            try {
                onBackupEnd(result, false);
            } catch (ServiceConnectFailException e) {
                LogUtil2.error(TAG, "performBackup onBackupEnd e:" + e.getMessage());
                result.localException = 19;
                return;
            }
            LogUtil2.warning(TAG, "performBackup onBackupEnd");
        }
    }

    /**
     * Restores every shared album with a positive group id, using 65536 as the request source when
     * the condition has none. A ServiceConnectFailException records local exception 19,
     * onRecoveryEnd runs in every case, and progress 90 is reported only when onRecoveryEnd does
     * not throw.
     */
    @Override
    public void performRecovery(Bundle inputRecoveryCondition, SyncResult result) {
        try {
            int requestSource = inputRecoveryCondition.getInt("REQUEST_SOURCE", 65536);
            onRecoveryStart(requestSource);

            List<SharedAlbumEntity> albumList = getAllAlbumEntity(true);
            if (albumList == null) {
                return;
            }

            for (int i = 0; i < albumList.size(); i++) {
                SharedAlbumEntity entity = albumList.get(i);
                if ((entity == null) || (entity.getGroupId() <= 0)) {
                    continue;
                }
                performRecoveryShareImage(requestSource, String.valueOf(entity.getGroupId()), result);
            }
        } catch (ServiceConnectFailException e) {
            LogUtil2.error(TAG, "performRecovery ServiceConnectFailException e:" + e.getMessage());
            result.localException = 19;
        } finally {
            try {
                onRecoveryEnd(result);
            } catch (ServiceConnectFailException e) {
                LogHelper.logExceptionWithBuilder(e,
                        LogHelper.startMessage("performRecovery onRecoveryEnd e:"), TAG);
                result.localException = 19;
                return;
            }
            LogUtil2.debug(TAG, "performRecovery onRecoveryEnd");
            reportPress(90);
        }
    }

}
