/*
 * Bridges the album's local media records and the cloud sync framework. It turns changed rows of
 * the images provider into add, update and sync-delete packets for backup, applies the server's
 * replies and recovery records back to those rows, and tells the file sync manager which files to
 * upload, download or remove, storing progress, status and failure counts on each row by item id.
 * A binder (mBinder) lets the gallery app request or cancel downloads and register one static task
 * callback, while mSyncOperate, bound from the gallery's sync service, moves files into, out of
 * and from its recycle bin. syncToGalleryRecovery reconciles that recycle bin after every
 * file-result batch and after recovery data arrives. clearSyncInfo, mClearingSyncInfo and mLock
 * make the data-reading methods wait while sync info is being cleared.
 */
package com.coloros.cloud.agent.gallery;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.agent.InwardBaseSyncAgent;
import com.coloros.cloud.agent.SyncData;
import com.coloros.cloud.agent.gallery.db.DbBatchManager;
import com.coloros.cloud.agent.gallery.db.FilterDirsUris;
import com.coloros.cloud.agent.gallery.db.GalleryDataSync;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.agent.gallery.db.GsonUtils;
import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.coloros.cloud.agent.gallery.db.ImagesUris;
import com.coloros.cloud.agent.gallery.db.MediaDataSyncUtils;
import com.coloros.cloud.agent.gallery.db.RecycleDataSyncUtil;
import com.coloros.cloud.agent.gallery.exif.ExifUtils;
import com.coloros.cloud.agent.gallery.slimming.SlimmingUtils;
import com.coloros.cloud.anchor.Anchor;
import com.coloros.cloud.anchor.AnchorDbHelper;
import com.coloros.cloud.data.Packet;
import com.coloros.cloud.data.PacketArray;
import com.coloros.cloud.data.PacketFactory;
import com.coloros.cloud.directoryconfig.DirectoryResult;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.file.SyncFilesParams;
import com.coloros.cloud.file.SyncFilesStore;
import com.coloros.cloud.policy.SyncRequest;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.push.CloudMessage;
import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.encryption.EncryptionInstance;
import com.google.gson.JsonObject;
import com.oppo.gallery3d.sync.ISyncGallery3d;
import com.oppo.gallery3d.sync.ITaskCallback;

import app.upload.crypto.CloudSettings;
import app.upload.crypto.FileUtil;
import text.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

/**
 * Registered with the file sync manager under module "album" in onCreateAgent and unregistered in
 * onDestroyAgent; while registered, the manager calls the SyncFilesStore methods below
 * (needUploadFiles, needDownloadFiles, syncResult, syncSingleResult and the progress recorders)
 * for this module.
 */
public class GallerySyncAgent extends InwardBaseSyncAgent implements SyncFilesStore {

    private static final String TAG = "GallerySyncAgent";

    /**
     * One static callback shared by every instance of this agent; only the most recently
     * registered callback is kept, and doDownloadResult and syncReleaseCshot report through it
     * only when it is non-null.
     */
    private static ITaskCallback sCallbacks;

    /**
     * Used as a monitor in two ways: waitForClearSyncInfoLocked waits on it until clearSyncInfo
     * clears its flag and calls notifyAll, and syncToGalleryRecovery waits on it for at most 10
     * seconds after asking for the gallery service binding.
     */
    final Object mLock = new Object();

    /**
     * Interface of the gallery's sync service; unbindGallerySyncService resets it to null,
     * bindGallerySyncService does nothing while it is set, and syncToGalleryRecovery skips the
     * recycle, restore and delete calls while it is null.
     */
    ISyncGallery3d mSyncOperate;

    /**
     * Binder handed out by onBind. Methods that need the cloud component check mCloudContext first
     * and fall back to a fixed value when it is null: false, 0, or true for cancelDownload.
     */
    private final ISyncOcloud.Stub mBinder = new ISyncOcloud.Stub() {

        // Looks up the download params for the path and passes a one-item list to syncFiles for
        // "album", then clears the row's failure count and failure time and resets its progress to
        // 0. Returns true in every case, including when no params are found or mCloudContext is
        // null.
        @Override
        public boolean cancelDownload(String filePath) throws RemoteException {
            LogHelper.logValue("cancelDownload, filePath=", filePath, TAG);
            if (mCloudContext != null) {
                AppComponentImpl cloudContext = (AppComponentImpl) mCloudContext;
                SyncFilesParams params = GalleryProviderUtils.getDownLoadFile(cloudContext.getContext(), filePath, true);
                if (null != params) {
                    List<SyncFilesParams> files = new ArrayList<>();
                    files.add(params);
                    cloudContext.getFileSyncManager().syncFiles("album", files);

                    ContentValues values = new ContentValues();
                    // The row is only updated when its failure count is non-zero; the item id is
                    // appended as a number because getItemId returns an int.
                    String whereClause = "_file_failed_count!=0 AND _id=" + params.getItemId();
                    values.putNull("_file_failed_count");
                    values.putNull("_file_failed_time");
                    values.put("_sync_percent", 0);
                    GalleryProviderUtils.updateImages(cloudContext.getContext(), null, values, whereClause, null);
                }
            }
            return true;
        }

        @Override
        public boolean createFolder(String path) throws RemoteException {
            return FileUtil.mkdirsSafe(path);
        }

        // Returns true without starting anything when no params exist for the path, so "nothing to
        // download" reads as success; false comes only from a null mCloudContext or from syncFile
        // itself. allowGPRS is passed on as 1 or 0.
        @Override
        public boolean downloadFile(String filePath, boolean allowGPRS) throws RemoteException {
            LogHelper.logBuilderValue(new StringBuilder().append("downloadFile, filePath=").append(filePath)
                    .append(" allowGPRS=").append(allowGPRS).append(", mCloudContext="), mCloudContext, TAG);
            boolean ret = false;
            if (mCloudContext != null) {
                AppComponentImpl appComponent = (AppComponentImpl) mCloudContext;
                SyncFilesParams params = GalleryProviderUtils.getDownLoadFile(appComponent.getContext(), filePath, false);
                if (null != params) {
                    LogUtil2.debug(TAG, "doDownload, file=" + params);
                    // The third syncFile argument carries allowGPRS as an int, 1 for true and 0
                    // for false.
                    ret = appComponent.getFileSyncManager().syncFile("album", params, allowGPRS ? 1 : 0);
                } else {
                    ret = true;
                }
            }
            return ret;
        }

        // True only when the agent holds a cloud context and the runtime reports gallery sync as
        // open.
        @Override
        public boolean getAutoUploadState() throws RemoteException {
            return mCloudContext != null && RuntimeEnvironment.isGallerySyncOpen();
        }

        // Fixed at false, independent of any stored setting.
        @Override
        public boolean getAllowGPRSUploadState() throws RemoteException {
            return false;
        }

        // Returns 0 when mCloudContext is null, the same value a caller might get when no previous
        // upload time has been stored.
        @Override
        public long getPrevUploadTime() throws RemoteException {
            if (mCloudContext != null) {
                AppComponentImpl appComponent = (AppComponentImpl) mCloudContext;
                return PrefUtils.getPrevUploadTime(appComponent.getContext());
            }
            return 0;
        }

        // Reads the big-file backup preference; false when the agent has no cloud context.
        @Override
        public boolean getUploadAllowBigFile() throws RemoteException {
            if (mCloudContext != null) {
                AppComponentImpl appComponent = (AppComponentImpl) mCloudContext;
                return PrefUtils.isGalleryBackupFile(appComponent.getContext());
            }
            return false;
        }

        // Replaces any earlier callback; passing null or the callback already registered leaves
        // sCallbacks as it is.
        @Override
        public void registerDownloadTaskCallback(ITaskCallback callback) throws RemoteException {
            LogHelper.logObject("registerDownloadTaskCallback, callback=", callback, TAG);
            if (callback != null && sCallbacks != callback) {
                sCallbacks = callback;
            }
        }

        @Override
        public void setAutoUploadState(boolean enable) throws RemoteException {
        }

        @Override
        public void setAllowGPRSUploadState(boolean allowed) throws RemoteException {
        }

        // Reads the login state through mContext, set in onCreate, but still requires
        // mCloudContext to be non-null.
        @Override
        public boolean getLoginState() throws RemoteException {
            return mCloudContext != null && AccountUtils.isLogin(mContext);
        }

        // Writes the login flag through the application context; does nothing when mCloudContext
        // is null.
        @Override
        public void setLoginState(boolean isLogin) throws RemoteException {
            if (mCloudContext != null) {
                AppComponentImpl appImplComponent = (AppComponentImpl) mCloudContext;
                PrefUtils.setLoginState(appImplComponent.getContext(), isLogin);
            }
        }

        // 500 * 1024 * 1024 = 524,288,000, which fits in an int (below 2^31) before it is widened
        // to the long return type.
        @Override
        public long getBigFileThreshold() throws RemoteException {
            return 500 * 1024 * 1024;
        }

        // Runs GalleryDataSync.syncData synchronously with a null argument and both flags false,
        // so releaseCshotDone is signalled only after that call returns; a RemoteException from
        // the callback is logged and not rethrown.
        @Override
        public void syncReleaseCshot() throws RemoteException {
            if (mCloudContext != null) {
                AppComponentImpl appComponent = (AppComponentImpl) mCloudContext;
                Context context = appComponent.getContext();

                GalleryDataSync.getInstance().syncData(context, null, false, false);

                try {
                    if (sCallbacks != null) {
                        sCallbacks.releaseCshotDone();
                    }
                } catch (RemoteException e) {
                    LogUtil2.warningWithThrowable(TAG, "syncReleaseCshot, e=", e);
                }
            }
        }

        // Clears the registration only when the same callback object is passed in; any other
        // callback leaves sCallbacks untouched.
        @Override
        public void unregisterDownloadTaskCallback(ITaskCallback callback) throws RemoteException {
            LogUtil2.debug(TAG, "unregisterDownloadTaskCallback");
            if (callback != null && sCallbacks == callback) {
                sCallbacks = null;
            }
        }

        // Stores the big-file backup preference; only enabling it also sends the album
        // data-changed broadcast, disabling just stores the value.
        @Override
        public void setUploadAllowBigFile(boolean isAllowed) throws RemoteException {
            if (mCloudContext != null) {
                AppComponentImpl appImplComponent = ((AppComponentImpl) mCloudContext);
                PrefUtils.setGalleryBackupFile(appImplComponent.getContext(), isAllowed, true);
                if (isAllowed) {
                    AlbumSyncDataChangedReceiver.sendAlbumDataChangedBroadcast(appImplComponent.getContext());
                }
            }
        }
    };

    /**
     * Does nothing while mSyncOperate is set. Otherwise binds with BIND_AUTO_CREATE to an explicit
     * service component through mServiceConnection; any exception from bindService is logged and
     * swallowed, so callers carry on as if the request had been made.
     */
    private void bindGallerySyncService() {
        LogHelper.logBuilderValue(new StringBuilder("bindGallerySyncService, mSyncOperate="), mSyncOperate, TAG);
        if (mSyncOperate == null) {
            try {
                Intent localIntent = new Intent("com.oppo.gallery3d.sync.action.SyncOperate");
                localIntent.setComponent(new ComponentName("com.coloros.gallery3d",
                        "com.oppo.gallery3d.sync.SyncOperateService"));
                ((AppComponentImpl) mCloudContext).getContext().bindService(localIntent, mServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                LogUtil2.error(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Reconciles downloaded cloud records with the gallery in a fixed order: pass rows with
     * operation 21 and download status 1 back to syncFiles, read the recycle and media-store
     * download info, copy thumbnails into the recycle area for recycled items whose originals are
     * gone, read the restore list, then ask the gallery service to recycle, restore and delete
     * paths in pages of 100. Paths the service does not confirm go into failedList, which is then
     * applied to the recycle and download data before media-store downloads are synced. Called at
     * the end of syncResult and from processRecoveryDataFromServer.
     */
    private void syncToGalleryRecovery() {
        ContentResolver cr = mContext.getContentResolver();
        Uri uri = ImagesUris.imagesUri;
        String[] columns;
        Cursor cursor;

        columns = new String[]{"_upload_data"};
        cursor = null;
        try {
            // Rows with a file id, a global id, operation 21 and download status 1 are rebuilt as
            // params and passed as one list to syncFiles("album", ...), the same call
            // cancelDownload makes for a single file.
            String selection = "_file_id IS NOT NULL  AND _global_id IS NOT NULL  AND _operation = 21 AND _file_download_status=1";
            cursor = cr.query(uri, columns, selection, null, null);
            // An empty result leaves the list unbuilt, so syncFiles is not called.
            if (cursor != null && cursor.getCount() > 0) {
                List<SyncFilesParams> list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex("_upload_data");
                    ImageFile data = GsonUtils.fromJson(cursor.getString(index), ImageFile.class);
                    // Recycled items use mData and the rest mOriginalData, so each params path
                    // matches the location that row actually uses.
                    String filePath = data.isRecycle() ? data.mData : data.mOriginalData;
                    // Only module, the literal 1, path, size, file id, media type, md5,
                    // orientation and mime type are filled; the remaining slots are zeros or null.
                    SyncFilesParams params = new SyncFilesParams(
                            "album", 1, filePath,
                            null, data.mSize, data.mFileid,
                            0,
                            0,
                            0, null,
                            0, data.mMediaType, data.mMd5,
                            data.mOrientation, data.mMimeType);
                    list.add(params);
                    // A malformed _upload_data makes fromJson or the field reads throw; the catch
                    // below logs it and the rest of this stage is skipped, but the following
                    // stages still run.
                    LogUtil2.verbose("GalleryProviderSyncFileUtils", "syncDeleteData, cancel downloding file=" + data.makeKey());
                }

                if (list.size() > 0) {
                    AppComponentImpl.getInstance().getFileSyncManager().syncFiles("album", list);
                }
            }
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderSyncFileUtils", "syncDeleteData, e=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 查询系统相册MediaProvider数据库
        GalleryProviderUtils.DownloadSyncInfo recycleFileInfo = GalleryProviderUtils.getDownLoadRecycleFiles(mContext);
        // Both download infos are read before the thumbnail copying and the gallery calls;
        // recycleFileInfo later drives syncToGalleryRecoveryDelete and applyDownloadChanges, and
        // mediaFileInfo feeds syncDownloadData at the end.
        GalleryProviderUtils.DownloadSyncInfo mediaFileInfo = GalleryProviderUtils.getDownLoadMediaDbFiles(mContext);

        // 查找同步下载的原图或thumb，放到回收站
        Context context = mContext;
        LogUtil2.debug("GalleryProviderSyncFileUtils", "getRecycleFileList.");
        ContentResolver recycleResolver = context.getContentResolver();
        String[] recycleColumns = new String[]{"_original_data", "_key", "_operation"};
        List<String> recycleList = null;
        Cursor recycleCursor = null;
        try {
            // Candidates are rows with a file id, a global id, download status 2, operation 20 or
            // higher and recycle status 1; only their non-empty _original_data values are kept in
            // pathList.
            recycleCursor = recycleResolver.query(ImagesUris.imagesUri, recycleColumns,
                    "_file_id IS NOT NULL AND _global_id IS NOT NULL  AND _file_download_status=2 AND _operation >= 20 AND _recycle_status=1",
                    null, null);
            if (recycleCursor == null || recycleCursor.getCount() == 0) {
                LogUtil2.debug("GalleryProviderSyncFileUtils", "getRecycleFileList, cursro is empty. cursor=" + recycleCursor);
            } else {
                List<String> pathList = new ArrayList<>();
                while (recycleCursor.moveToNext()) {
                    String path = recycleCursor.getString(recycleCursor.getColumnIndex("_original_data"));
                    if (!TextUtils.isEmpty(path)) {
                        pathList.add(path);
                    }
                }
                // pathList is split three ways: paths found among the media-store rows with an
                // existing file go to recycleList for the gallery to recycle,
                // removeExistingInRecycle then works on what is left, and the remaining paths get
                // a thumbnail copy in the recycle area.
                if (pathList.size() > 0) {
                    recycleList = new ArrayList<>();
                    List<String> selectionArgList = new ArrayList<>();
                    String limitEnd = null;
                    List<ImageFile> imageList;
                    // 分页查询本地已存在的文件
                    do {
                        // The argument list is rebuilt on each pass, so it holds at most the one
                        // bound value for the current page.
                        selectionArgList.clear();
                        String selection;
                        // The first page has no bound; later pages add a condition comparing
                        // LOWER(_data) with LOWER(limitEnd), passed as the only selection
                        // argument, so the scan moves forward page by page instead of re-reading
                        // the first rows.
                        if (TextUtils.isEmpty(limitEnd)) {
                            selection = "cshot_id != 0 OR media_type=3 OR media_type=1";
                        } else {
                            selection = "cshot_id != 0 OR media_type=3 OR media_type=1" + ") AND (LOWER(" + "_data"
                                    + ") > LOWER(?)";
                            selectionArgList.add(limitEnd);
                        }
                        String[] selectionArgs = new String[selectionArgList.size()];
                        selectionArgList.toArray(selectionArgs);
                        // Each page is requested with offset 0 and limit 400; a null or empty page
                        // ends the scan.
                        imageList = GalleryDataSync.getMediaData(context, selection, selectionArgs, 0, 400);
                        if (imageList == null || imageList.isEmpty()) {
                            break;
                        }
                        for (ImageFile image : imageList) {
                            // A path counts as present only when a media row carries it and the
                            // file exists. Removing it from pathList prevents duplicates in
                            // recycleList and lets the scan stop early: with 3 pending paths and 2
                            // matched on page one, one remains and paging continues; a match on
                            // page two empties the list and breaks.
                            if (pathList.contains(image.mOriginalData) && new File(image.mOriginalData).exists()) {
                                recycleList.add(image.mOriginalData);
                                pathList.remove(image.mOriginalData);
                            }
                        }
                        // The last row's original path becomes the bound for the next page.
                        limitEnd = imageList.get(imageList.size() - 1).mOriginalData;
                        LogUtil2.debug("GalleryProviderSyncFileUtils",
                                "getRecycleFileList, limitEnd=" + limitEnd + ", size=" + imageList.size());
                        // Stops as soon as every pending path has been found, without reading
                        // further pages.
                        if (pathList.size() == 0) {
                            break;
                        }
                    } while (imageList.size() > 0);

                    // Runs even when the scan matched everything, in which case it receives an
                    // empty list.
                    RecycleDataSyncUtil.removeExistingInRecycle(context, pathList);
                    if (!pathList.isEmpty()) {
                        List<ImageFile> recycleImages = new ArrayList<>();
                        for (String path : pathList) {
                            // Paths whose file exists but was not matched in the media pages are
                            // skipped here, as are rows missing from the images table, items for
                            // which isCshot is true and items without a thumbnail file.
                            if (new File(path).exists()) {
                                continue;
                            }
                            ImageFile image = GalleryProviderUtils.queryImageFile(context, "_original_data=?",
                                    new String[]{path});
                            if (image == null || image.isCshot()) {
                                continue;
                            }
                            File thumbFile = new File(image.getThumbPath(context));
                            if (!thumbFile.exists()) {
                                LogUtil2.info("GalleryProviderSyncFileUtils", "getRecycleFileList, thumb not exist");
                                continue;
                            }
                            // Rows with no recycle path get one from makeRecycleData before the
                            // thumbnail is copied there through RecycleDirManager.copyFile.
                            if (TextUtils.isEmpty(image.mData)) {
                                image.mData = ImageFile.makeRecycleData(context, image);
                            }
                            LogUtil2.verbose("GalleryProviderSyncFileUtils", "getRecycleFileList, file.data=" + image.mData);
                            File destFile = new File(image.mData);
                            try {
                                File dest = RecycleDirManager.copyFile(thumbFile, destFile, false);
                                // A null or missing destination counts as a failed copy and the
                                // item is skipped without being added to the batch.
                                if (dest == null || !dest.exists()) {
                                    LogUtil2.debug("GalleryProviderSyncFileUtils", "getRecycleFileList, file rename failed.");
                                    continue;
                                }
                                image.mData = destFile.getAbsolutePath();
                                // The copy is marked original only when its length equals the
                                // recorded size; a 2,000,000-byte item whose thumbnail copy has
                                // 150,000 bytes is marked not original.
                                image.setIsOriginalFile(dest.length() == image.mSize);
                                GalleryFileUtil.setLongConfig(destFile.getAbsolutePath(), image.mDateModify);
                                // makeUploadData runs after mData and the original flag are
                                // updated, so the stored upload data carries the new recycle path.
                                image.makeUploadData();
                                recycleImages.add(image);
                                // Recycle inserts are written in batches of 100 with the remainder
                                // after the loop; 250 copied items give writes of 100, 100 and 50.
                                if (recycleImages.size() >= 100) {
                                    RecycleDataSyncUtil.syncDownloadRecycleBatch(context, recycleImages);
                                    recycleImages.clear();
                                }
                                TraceLogger.getInstance(context).submitTraceRequest(image.mOriginalData, "RecycleInsert",
                                        "RestoreRecycle", true);
                            } catch (Exception e) {
                                LogUtil2.debug("GalleryProviderSyncFileUtils", "getRecycleFileList, file rename failed. e=" + e);
                            }
                        }
                        if (recycleImages.size() > 0) {
                            RecycleDataSyncUtil.syncDownloadRecycleBatch(context, recycleImages);
                            recycleImages.clear();
                        }
                        // Flushes the trace requests submitted for each copied item in one call
                        // after the loop.
                        TraceLogger.getInstance(context).requestFlush();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in this stage sets recycleList to null, so the gallery recycle step
            // below is skipped and updateRecycleFileData receives null; thumbnail copies and
            // batches already written stay in place.
            LogUtil2.error("GalleryProviderSyncFileUtils", "getRecycleFileList, e=" + e);
            recycleList = null;
        } finally {
            if (recycleCursor != null) {
                recycleCursor.close();
            }
        }

        // 查询回收站数据库
        GalleryProviderUtils.RestoreFileList restoreInfo = GalleryProviderUtils.getRestoreFileList(mContext);

        LogUtil2.verbose(TAG, "syncToGalleryRecovery, recycleFileInfo=" + recycleFileInfo);
        LogUtil2.verbose(TAG, "syncToGalleryRecovery, mediaFileInfo=" + mediaFileInfo);
        LogUtil2.verbose(TAG, "syncToGalleryRecovery, recycleList=" + recycleList);
        // restoreInfo may be null, so its paths are only read when it is present.
        LogUtil2.verbose(TAG, "syncToGalleryRecovery, restoreList=" + (restoreInfo == null ? null : restoreInfo.restorePaths));

        LogUtil2.debug(TAG, "syncToGalleryRecovery, mSyncOperate=" + mSyncOperate);
        List<String> failedList = new ArrayList<>();
        // Binds on demand and waits up to 10 seconds on mLock; the wait also ends on any notify of
        // mLock, clearSyncInfo issues one, or on interruption, and mSyncOperate is checked again
        // afterwards.
        if (mSyncOperate == null) {
            bindGallerySyncService();
            synchronized (mLock) {
                try {
                    mLock.wait(10000);
                } catch (InterruptedException e) {
                    LogUtil2.error(TAG, "syncToGalleryRecovery, InterruptedException=" + e);
                }
            }
        }
        // Without the gallery service none of the recycle, restore or delete calls run and
        // failedList stays empty, yet applyDownloadChanges, updateRecycleFileData and
        // syncDownloadData below still run.
        if (mSyncOperate != null) {
            if (recycleList != null && !recycleList.isEmpty()) {
                try {
                    int succeedRefactorDBCount = 0;
                    LogUtil2.debug(TAG, "syncToGalleryRecoveryRecyce, recycle size=" + recycleList.size());

                    // 分批处理
                    int pageIndex = 0;
                    // Pages are fetched by a zero-based index that grows by one per pass; the loop
                    // ends when paginate returns null or an empty list.
                    List<String> pageDataList = com.android.ex.chips.util.CloudUtils.paginate(recycleList, pageIndex, 100);
                    while (pageDataList != null && !pageDataList.isEmpty()) {
                        // Sums the sizes of the pages sent, not the paths the service confirmed,
                        // so it equals recycleList.size() once every page has been handed over.
                        succeedRefactorDBCount = succeedRefactorDBCount + pageDataList.size();
                        // The service returns the paths it handled; collectFailedPaths adds the
                        // rest of the page to failedList.
                        List<String> successful = mSyncOperate.recycle(pageDataList, "com.coloros.cloud");
                        collectFailedPaths(successful, pageDataList, failedList);
                        pageIndex++;
                        pageDataList = com.android.ex.chips.util.CloudUtils.paginate(recycleList, pageIndex, 100);
                    }

                    LogUtil2.debug(TAG, "syncToGalleryRecoveryRecyce, refactor_db_batch count=" + succeedRefactorDBCount + ", sucessful=" + (succeedRefactorDBCount == recycleList.size() ? true : false));
                } catch (Exception e) {
                    LogHelper.logException("syncToGalleryRecoveryRecyce, Exception=", e, TAG);
                }
                // Trace records are submitted for the whole recycleList, including when a call
                // above threw.
                TraceLogger.getInstance(mContext).submitTraceRequests(recycleList, "RecycleInsert", "RecoveryRecycle", true);
            }

            // 从回收站恢复到图库
            syncToGalleryRecoveryRestore(restoreInfo, 100, failedList);

            //删除
            syncToGalleryRecoveryDelete(recycleFileInfo, 100, failedList);
        }

        LogUtil2.debug(TAG, "syncToGalleryRecovery, failed count=" + failedList.size());
        LogUtil2.verbose(TAG, "syncToGalleryRecovery, failed items=" + failedList);
        // failedList now holds paths from the recycle, restore and delete steps together, and both
        // updates receive the same list.
        RecycleDataSyncUtil.applyDownloadChanges(mContext, recycleFileInfo, failedList);
        GalleryProviderUtils.updateRecycleFileData(mContext, recycleList, failedList);

        // Runs last, after the recycle-related updates, using the media info read at the start.
        MediaDataSyncUtils.syncDownloadData(mContext, mediaFileInfo);
        TraceLogger.getInstance(mContext).requestFlush();
    }

    /**
     * Unbinds only when a service interface is held; mSyncOperate is set to null only when
     * unbindService did not throw.
     */
    private void unbindGallerySyncService() {
        LogUtil2.debug(TAG, "-------unbindGallerySyncService--------");
        if (null != mSyncOperate) {
            try {
                AppComponentImpl appComponent = ((AppComponentImpl) mCloudContext);
                appComponent.getContext().unbindService(mServiceConnection);
                mSyncOperate = null;
            } catch (Exception e) {
                LogUtil2.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * Resets global status, optionally deletes locally synced data, clears sync data and the
     * backup-time flag while mClearingSyncInfo is true, then wakes every thread waiting on mLock.
     * A call made while another is running returns at once without waiting for it.
     */
    public void clearSyncInfo(boolean syncAlbum) {
        if (mClearingSyncInfo.get()) {
            LogUtil2.info(TAG, "clearSyncInfo is running");
            return;
        }
        mClearingSyncInfo.set(true);
        // Readers that call waitForClearSyncInfoLocked block from here until notifyAll below.
        GalleryProviderUtils.resetGlobalStatus(mContext);
        if (syncAlbum) {
            // 直接删除本地已同步的媒体库数据
            GalleryProviderUtils.deleteLocalSyncedData(mContext);
        }
        GalleryProviderUtils.clearSyncData(mContext);
        CloudSettings.setHasBackupTime(mContext, false);
        mClearingSyncInfo.set(false);
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

    /**
     * Set while clearSyncInfo runs; getDirtyData, hasDirtyData and processRecoveryDataFromServer
     * wait in waitForClearSyncInfoLocked until it is false.
     */
    private volatile AtomicBoolean mClearingSyncInfo = new AtomicBoolean(false);
    /**
     * Item ids filled by addSyncedItemId and doDownloadResult; updateAlbumStatus reports and
     * clears both lists when the sync state turns off.
     */
    private List<Integer> mUploadedIds = new ArrayList<>();
    private List<Integer> mDownloadedIds = new ArrayList<>();
    /**
     * elapsedRealtime marks taken when the upload or download flag turns on; 0 means no interval
     * is running, so turning the flag off reports nothing.
     */
    private long mUploadStartTime = 0;
    private long mDownloadStartTime = 0;
    /**
     * Set when recovery data produced any insert, update or delete; setRecoveryDone reads and
     * clears it.
     */
    private boolean mIsDirty = false;
    /**
     * Both helpers receive this agent; mServiceConnection is the connection passed to bindService
     * and unbindService.
     */
    IBinder.DeathRecipient mDeathRecipient = new GallerySyncDeathRecipient(this);
    private ServiceConnection mServiceConnection = new GallerySyncServiceConnection(this);

    /**
     * Full and incremental backup use the same query, so "all data" is the set of rows still
     * marked dirty.
     */
    @Override
    public SyncData<PacketArray<?>> getAllData() {
        return getDirtyData();
    }

    /**
     * Builds add, update and sync-delete packet arrays from dirty rows after waiting for any
     * clearSyncInfo in progress. Returns null when no row matches or on any exception, and
     * attaches only the arrays that received at least one packet.
     */
    @Override
    public SyncData<PacketArray<?>> getDirtyData() {
        ContentResolver cr = mContext.getContentResolver();
        String[] columns = new String[]{
                "_upload_data",
                "_id",
                "_bucket_id",
                "_operation",
                "_global_id",
                "_file_id",
                "_route_sn"
        };
        Uri uri = ImagesUris.imagesUri;

        waitForClearSyncInfoLocked("getDirtyData");

        Cursor cursor = null;
        try {
            // Requiring a file id means metadata is sent only after the file has one; syncResult
            // stores _file_id for uploads with result 2 and resets _file_id_copy to 0.
            String selection = "_operation IS NOT 0 AND _file_id IS NOT NULL AND _file_id_copy IS NOT 1";
            cursor = cr.query(uri, columns, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                LogUtil2.warning(TAG, "getDirtyData, count = " + count);

                SyncData<PacketArray<?>> syncData = new SyncData<>();
                AppComponentImpl appComponent = (AppComponentImpl) mCloudContext;
                PacketFactory packetFactory = appComponent.getPacketFactory();
                PacketArray addData = packetFactory.newKvArray();
                PacketArray updateData = packetFactory.newKvArray();
                PacketArray syncDeletedData = packetFactory.newKvArray();
                do {
                    int index = cursor.getColumnIndex("_upload_data");
                    String data = cursor.getString(index);
                    index = cursor.getColumnIndex("_id");
                    int id = cursor.getInt(index);
                    index = cursor.getColumnIndex("_operation");
                    int operation = cursor.getInt(index);
                    index = cursor.getColumnIndex("_global_id");
                    String globalId = cursor.getString(index);
                    index = cursor.getColumnIndex("_file_id");
                    String fileId = cursor.getString(index);
                    index = cursor.getColumnIndex("_route_sn");
                    String routeSn = cursor.getString(index);
                    // _upload_data holds the ImageFile JSON; global id, file id and route sn come
                    // from their own columns and replace whatever the JSON carried.
                    ImageFile image = GsonUtils.fromJson(data, ImageFile.class);

                    image.mGlobalId = globalId;
                    image.mFileid = fileId;
                    image.mRouteSn = routeSn;
                    // 检查媒体库orientation
                    if (image.isVideo() && image.mOppoOrientation < 0) {
                        // For videos whose stored orientation is negative, getFileWidthHeight
                        // reads it again; a positive result of 90 or 270 swaps width and height,
                        // and any positive result rewrites the upload data by key so later reads
                        // see it. A result of 0 or less writes nothing.
                        image.getFileWidthHeight();
                        if (image.mOppoOrientation > 0) {
                            if (image.mOppoOrientation == 90 || image.mOppoOrientation == 270) {
                                image.swapWidthHeight();
                            }
                            ContentValues values = new ContentValues();
                            values.put("_upload_data", image.makeUploadData());
                            GalleryProviderUtils.updateByKey(mContext, values, image.makeKey());
                            LogUtil2.debug(TAG, "getDirtyData, udpate orientation. path = " + image.mOriginalData
                                    + ", oppo_ori = " + image.mOppoOrientation + ", " + image.mWidth + ", " + image.mHeight);
                        }
                    }

                    // Runs before makeUploadData below, so any change it makes to the image is
                    // included in the metaData packet.
                    RecycleTimeCalibrater.getInstance().calibrateUploadRecycleTime(image);

                    Packet object = packetFactory.newKv();
                    // metaData is regenerated from the image at this point, so it carries the
                    // column values copied into the image above.
                    object.putString("metaData", image.makeUploadData());
                    object.putNumber("itemId", id);
                    object.putString("filePath", image.mOriginalData);
                    object.putString("fileMD5", image.mMd5);
                    object.putString("fileId", image.mFileid);
                    object.putString("globalId", image.mGlobalId);
                    object.putNumber("fileSize", image.mSize);
                    object.putNumber("fileMediaType", image.mMediaType);
                    object.putString("routeSN", image.mRouteSn);
                    // status carries the item's mRecycle value.
                    object.putNumber("status", image.mRecycle);
                    // Routing by _operation: 1 goes to add, 2 to sync-delete, 3 to update when the
                    // item has a global id and to add otherwise, 4 uses the same add/update choice
                    // only for images with isCshot false and sends every other item to
                    // sync-delete. Other values are read but not sent; a video row with operation
                    // 4 and a global id ends up in syncDeletedData.
                    switch (operation) {
                        case 1:
                            addData.add(object);
                            break;
                        case 2:
                            syncDeletedData.add(object);
                            break;
                        case 3:
                            if (image.hasGlobalId()) {
                                updateData.add(object);
                            } else {
                                addData.add(object);
                            }
                            break;
                        case 4:
                            if (image.isImage() && !image.isCshot()) {
                                if (image.hasGlobalId()) {
                                    updateData.add(object);
                                } else {
                                    addData.add(object);
                                }
                            } else {
                                syncDeletedData.add(object);
                            }
                            break;
                        default:
                            break;
                    }
                    LogUtil2.verbose(TAG, "getDirtyData, one=" + object.toT());
                    LogUtil2.verbose(TAG, "getDirtyData, operation=" + operation);
                } while (cursor.moveToNext());
                // Empty arrays are left off, so a batch of only operation-1 rows yields SyncData
                // with just add data.
                if (addData.size() > 0) {
                    syncData.putAddData(addData);
                }
                if (updateData.size() > 0) {
                    syncData.putUpdateData(updateData);
                }
                if (syncDeletedData.size() > 0) {
                    syncData.putSyncDeletedData(syncDeletedData);
                }
                return syncData;
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "getDirtyData, e=" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Reached on an empty cursor or after an exception, so callers receive null rather than an
        // empty SyncData.
        return null;
    }

    /**
     * Counts every row with a non-zero operation, a wider test than getDirtyData, which also needs
     * a file id and _file_id_copy not 1, so this can return true while getDirtyData returns null.
     * The result, false when the query fails, is reported through reportDirtyData before it is
     * returned.
     */
    @Override
    public boolean hasDirtyData() {
        LogUtil2.debug(TAG, "hasDirtyData");
        Cursor cursor = null;
        try {
            ContentResolver cr = mContext.getContentResolver();
            Uri uri = ImagesUris.imagesUri;
            String[] columns = new String[]{"_id"};
            String selection = "_operation IS NOT 0";

            waitForClearSyncInfoLocked("getDirtyCursor");

            cursor = cr.query(uri, columns, selection, null, null);
        } catch (Exception e) {
            LogHelper.logBuilderError(e, new StringBuilder("getDirtyCursor() failed. error = "), TAG);
            cursor = null;
        }

        boolean hasDirty = false;
        if (cursor != null) {
            // Only the count is used; the cursor is closed right after.
            hasDirty = cursor.getCount() > 0;
            cursor.close();
        } else {
            LogUtil2.warning(TAG, "hasDirtyData, cursor == null");
        }

        AppComponentImpl cloudContext = AppComponentImpl.getInstance();
        CloudUtils.reportDirtyData(cloudContext.getContext(), hasDirty, "album");

        return hasDirty;
    }

    /**
     * Acts only when album auto sync is enabled: sends auto sync requests with 1 and then 0 and
     * marks the batch manager's flush threshold as reached. Otherwise only a warning is logged.
     */
    @Override
    public void onAccountLogin(Account account) {
        LogUtil2.debug(TAG, "onAccountLogin");
        if (PrefUtils.isAgentAutoSyncEnabled(mContext, "album")) {
            LogUtil2.info(TAG, "onAccountLogin, gallery start first time sync");
            sendAutoSyncRequest(1);
            sendAutoSyncRequest(0);

            DbBatchManager.setFlushThresholdReached(true);
        } else {
            LogUtil2.warning(TAG, "onAccountLogin, gallery sync is not enabled, do sync when it is enabled.");
        }
    }

    /**
     * Logout cleanup runs on a background thread through GallerySyncRunnable, which receives this
     * agent and loginChanged.
     */
    @Override
    public void onAccountLogout(boolean loginChanged, Account account) {
        LogUtil2.debug(TAG, "onAccountLogout");
        ThreadUtils.runInBackground(new GallerySyncRunnable(this, loginChanged));
    }

    /**
     * The superclass runs first; enabling then binds both the gallery service and the encryption
     * instance, disabling unbinds both.
     */
    @Override
    public void onAutoSyncEnabled(boolean enable) {
        super.onAutoSyncEnabled(enable);
        if (enable) {
            bindGallerySyncService();
            EncryptionInstance.getInstance().bind();
        } else {
            unbindGallerySyncService();
            EncryptionInstance.getInstance().unbind();
        }
    }

    /**
     * Unless mIsSkipDBSync is set, refreshes the album directory config from the server, rescans
     * the media store, clears error status, rebuilds the thumb cache and requests file sync in
     * both directions; a set skip flag is cleared instead. In both cases, when no earlier backup
     * or upload time is known, the previous upload time is seeded with the current time.
     */
    @Override
    protected void onBackupStart(Bundle reqInfo) {
        LogHelper.logBuilderFlag(new StringBuilder("onBackupStart, mIsSkipDBSync="), mIsSkipDBSync, TAG);
        super.onBackupStart(reqInfo);
        // mContext may be unset when the agent starts here, so it is taken from the cloud
        // component.
        if (mContext == null) {
            mContext = ((AppComponentImpl) mCloudContext).getContext();
        }
        // Logged out: the skip flag is cleared and the method returns, so neither the config
        // refresh nor the upload-time seeding runs.
        if (!AccountUtils.isLogin(mContext)) {
            LogUtil2.error(TAG, "onBackupStart, log out.");
            mIsSkipDBSync = false;
            return;
        }

        // 尝试从Server拉取Album的配置数据
        if (!mIsSkipDBSync) {
            // A CloudException leaves directory as the empty DirectoryResult created here, and the
            // response is closed in every case.
            AppComponentImpl appComponent = AppComponentImpl.getInstance();
            DirectoryResult directory = new DirectoryResult();
            Response response = null;
            try {
                HashMap<String, String> headers = HttpClientHelper.buildNonTokenHttpRequestHeaders(appComponent.getContext());
                // The request carries the stored config version, 0 when none was saved, and is
                // built with headers that carry no token.
                String url = DefaultURLFactory.getInstance().get(13, 65536, "album");
                long configVersion = PrefUtils.getLong(appComponent.getContext(), "album_config_version", 0L);
                JsonObject object = new JsonObject();
                object.addProperty("configVersion", configVersion);
                response = HttpClientHelper.getInstance().post(headers, url, object.toString());
                directory = com.android.ex.chips.util.CloudUtils.parseResponse(response, DirectoryResult.class);
            } catch (CloudException e) {
                LogUtil2.error("DirectoryManager", "getDirectoryConfig e=" + e);
            } finally {
                com.android.ex.chips.util.CloudUtils.closeQuietly(response);
            }

            // A null or unsuccessful result skips the config update but not the media sync below.
            if (directory != null && directory.isSuccessful()) {
                DirectoryResult.Data data = directory.getData();
                if (data == null) {
                    LogUtil2.warning("SyncAlbumConfigUtil", "updateSyncAlbumConfig ddata is null.");
                } else {
                    boolean isNew = data.isNew();
                    long configVersion = data.getConfigVersion();
                    long serverTime = data.getServerTime();
                    // Server time is handed to RecycleTimeCalibrater before the isNew check, so it
                    // is stored even when the config is not applied.
                    RecycleTimeCalibrater.getInstance().setCurrentServerTime(serverTime);
                    LogUtil2.verbose("SyncAlbumConfigUtil", "updateSyncAlbumConfig, server time=" + serverTime + ", new=" + isNew + ", configVersion=" + configVersion);

                    // Only when isNew is false are the version and directory list applied; a true
                    // value leaves the local config and caches as they are.
                    if (!isNew) {
                        List<Map<String, String>> allDirs = data.getSyncDir();
                        PrefUtils.putLong(appComponent.getContext(), "album_config_version", configVersion);

                        Context context = appComponent.getContext();
                        // With a non-empty list, one "?" per directory name is built, 3 dirs give
                        // "?,?,?" once the trailing comma is cut, and local filter rows whose
                        // _data is not among the names are deleted. An empty list keeps every
                        // local row.
                        if (context != null && allDirs != null && !allDirs.isEmpty()) {
                            LogUtil2.debug("SyncAlbumConfigUtil", "updateFilterDirs, all dirs.size=" + allDirs.size());
                            ContentResolver cr = context.getContentResolver();
                            StringBuilder whereBuilder = new StringBuilder();
                            List<String> whereList = new ArrayList<>();
                            for (Map<String, String> subMap : allDirs) {
                                whereBuilder.append("?,");
                                whereList.add(subMap.get("name"));
                            }
                            // The list is known to be non-empty here, so there is always a
                            // trailing comma to remove.
                            whereBuilder.delete(whereBuilder.length() - 1, whereBuilder.length());
                            String[] whereArgs = new String[allDirs.size()];
                            whereList.toArray(whereArgs);
                            try {
                                // 先删除本地不在返回列表中的目录配置
                                int delete = cr.delete(FilterDirsUris.filterDirsUri,
                                        "_data NOT IN ( " + whereBuilder.toString() + " )", whereArgs);
                                // A failed delete is logged by the catch below, and the upserts
                                // still run.
                                LogUtil2.debug("SyncAlbumConfigUtil", "updateFilterDirs, delete=" + delete);
                            } catch (Exception e) {
                                LogHelper.logException("updateFilterDirs, e = ", e, "SyncAlbumConfigUtil");
                            }

                            // Upsert per directory: update _type by name, and insert a new row
                            // with _data only when no row was updated.
                            for (Map<String, String> map : allDirs) {
                                ContentValues values = new ContentValues();
                                values.put("_type", map.get("type"));
                                int update = GalleryProviderUtils.updateImages(context, FilterDirsUris.filterDirsUri,
                                        values, "_data=?", new String[]{map.get("name")});
                                if (update == 0) {
                                    values.put("_data", map.get("name"));
                                    GalleryProviderUtils.insertImages(context, FilterDirsUris.filterDirsUri, values);
                                }
                            }

                            // 将新的配置版本写入本地database
                            GalleryProviderUtils.setFilterConfigVersion(context, configVersion);
                        } else {
                            LogUtil2.warning("SyncAlbumConfigUtil", "updateFilterDirs, empty list.");
                        }

                        // 更新后，update cache的值。
                        Context filterContext = appComponent.getContext();
                        // The three filter-id caches are reloaded with force true whenever isNew
                        // is false, even when the directory list was empty.
                        GalleryFileUtil.getRootFilterIds(filterContext, true);
                        GalleryFileUtil.getType10FilterIds(filterContext, true);
                        GalleryFileUtil.getType20FilterIds(filterContext, true);
                    }
                }
            } else {
                LogUtil2.warning("SyncAlbumConfigUtil", "updateSyncAlbumConfig, directoryResult is null.");
            }

            // Manual request sources pass true as the third syncData argument; every other source
            // passes false.
            int source = reqInfo.getInt("REQUEST_SOURCE");
            if (SyncRequest.isManualSourceType(source)) {
                GalleryDataSync.getInstance().syncData(mContext, null, true, false);
            } else {
                GalleryDataSync.getInstance().syncData(mContext, null, false, false);
            }

            GalleryProviderUtils.clearErrorStatus(mContext, true, true);
            GalleryProviderUtils.generateThumbCache(mContext);
            // File sync is requested with 0 and then 1 after the thumb cache is rebuilt.
            AlbumSyncDataChangedReceiver.requestFileSync(0, mContext);
            AlbumSyncDataChangedReceiver.requestFileSync(1, mContext);
        } else {
            // The skip set by syncResult after uploads lasts one call: clearing it here makes the
            // next backup start do the full work.
            mIsSkipDBSync = false;
        }

        Anchor anchor = AnchorDbHelper.getInstance(mContext).getLast("album", 1);
        // && binds tighter than ||, so seeding is skipped when a previous upload time exists, or
        // when the last anchor has a timestamp other than -1 and hasBackupTime is true; in every
        // other case the current time becomes the previous upload time.
        if (anchor != null && -1 != anchor.getTimestamp() && CloudSettings.hasBackupTime(mContext) || PrefUtils.getPrevUploadTime(mContext) > 0) {
            // do nothing
        } else {
            GalleryProviderUtils.setPrevUploadTime(mContext, System.currentTimeMillis());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil2.debug(TAG, "onBind, start");
        return mBinder;
    }

    /**
     * Takes mCloudContext and mContext from the application component; the binder methods and
     * agent callbacks cast mCloudContext to AppComponentImpl.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil2.debug(TAG, "onCreate, this=" + this);
        mCloudContext = AppComponentImpl.getInstance();
        mContext = ((AppComponentImpl) mCloudContext).getContext();
    }

    /**
     * Registers for "album" file sync, schedules slimming, binds the gallery service and
     * encryption only when auto sync is enabled, and finally calls updateAlbumStatus with every
     * flag false.
     */
    @Override
    public void onCreateAgent() {
        super.onCreateAgent();
        if (mContext != null) {
            TraceLogger.getInstance(mContext).submitAssetInfo("onCreateAgent");
        }

        AppComponentImpl app = (AppComponentImpl) mCloudContext;
        app.getFileSyncManager().register(this, "album");

        SlimmingUtils.scheduleStartSlimming(mContext);

        if (PrefUtils.isAgentAutoSyncEnabled(mContext, "album")) {
            bindGallerySyncService();
            EncryptionInstance.getInstance().bind();
        }

        // With every flag false, updateAlbumStatus turns off any upload, download and sync state
        // still stored in the provider and clears mIsSkipDBSync.
        updateAlbumStatus(false, false, false);
        LogUtil2.debug(TAG, "-------onCreateAgent--------");
    }

    /**
     * Mirrors onCreateAgent: unregisters from file sync and unbinds the gallery service and
     * encryption regardless of the auto sync setting.
     */
    @Override
    public void onDestroyAgent() {
        super.onDestroyAgent();
        AppComponentImpl app = (AppComponentImpl) mCloudContext;
        app.getFileSyncManager().unregister(this, "album");

        unbindGallerySyncService();

        EncryptionInstance.getInstance().unbind();
        LogUtil2.debug(TAG, "onDestroyAgent");
    }

    /**
     * updateShareDbAfterSync runs only when the sync result is empty.
     */
    @Override
    public void onPerformSyncDone(SyncResult syncResult) {
        super.onPerformSyncDone(syncResult);
        if (syncResult.isEmpty()) {
            ShareGallerySyncManager.getInstance().updateShareDbAfterSync();
        }
    }

    /**
     * Sets metadata code 14 for this module before the superclass recovery runs.
     */
    @Override
    public void performRecovery(Bundle reqInfo, SyncResult syncResult) {
        com.android.ex.chips.util.CloudUtils.setMetaDataCode(mContext, getModuleName(), 14);

        super.performRecovery(reqInfo, syncResult);
    }

    /**
     * Applies the server's reply to a backup: "add" stores the returned global id and clears the
     * operation, "update" clears the operation by global id and restores missing items, "delete"
     * and "syncdelete" remove rows by item id. A null array returns at once; otherwise
     * clearInvalidThumb runs at the end even when a case throws.
     */
    @Override
    protected void processBackupResultFromServer(String type, PacketArray<?> array) {
        if (array == null || array.toT() == null) {
            return;
        }
        LogUtil2.info(TAG, "processBackupResultFromServer, " + type + " " + array.size() + " items.");
        try {
            switch (type) {
                case "add": {
                    Cursor cursor = null;

                    for (int i = 0; i < array.size(); ++i) {
                        Packet object = array.get(i);
                        String gid = object.getString("globalId");
                        String itemId = object.getString("itemId");
                        // Entries missing either the global id or the item id are skipped but
                        // still logged.
                        if (!TextUtils.isEmpty(gid) && !TextUtils.isEmpty(itemId)) {
                            ImageFile image = null;
                            String whereClause = "_id=?";
                            String[] whereArgs = new String[1];
                            whereArgs[0] = itemId;
                            try {
                                cursor = GalleryProviderUtils.queryImages(mContext, null,
                                        null, whereClause, whereArgs, null);
                                // The row is read back with status 2, so the upload data
                                // regenerated below reflects the current columns plus the new
                                // global id.
                                if (cursor != null && cursor.moveToNext()) {
                                    int status = 2;
                                    image = new ImageFile(cursor, status);
                                    image.mGlobalId = gid;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (null != cursor) {
                                    cursor.close();
                                }
                            }

                            if (image != null) {
                                ContentValues values = new ContentValues();
                                values.put("_upload_data", image.makeUploadData());
                                values.put("_global_id", gid);
                                values.put("_operation", 0);
                                // mDateAdded is multiplied by 1000L, so the product is a long and
                                // cannot overflow an int; 1,600,000,000 becomes 1,600,000,000,000.
                                values.put("_latest_file_usage_time", image.mDateAdded * 1000L);
                                // parseInt throws on a non-numeric item id; nothing in this case
                                // catches it, so it ends the whole switch and only the finally
                                // block runs.
                                GalleryProviderUtils.updateById(mContext, values, Integer.parseInt(itemId));
                                boolean copy = false;
                                // The source is the recycle path for recycled items and the
                                // original path otherwise, together with the thumbnail path,
                                // global id and modify time; the boolean result is handed to
                                // updateThumbData.
                                copy = ExifUtils.copyExifFromPath(image,
                                        image.isRecycle() ? image.mData : image.mOriginalData,
                                        image.getThumbPath(mContext),
                                        gid, image.mDateModify, true);

                                GalleryDataSync.updateThumbData(mContext, image, copy);
                            }
                        }
                        LogUtil2.verbose(TAG, "processBackupResultFromServer.ADD, gid=" + gid);
                    }

                    // Rebuilds the thumb cache once after all entries instead of once per item.
                    GalleryProviderUtils.generateThumbCache(mContext);
                }
                break;

                case "update": {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < array.size(); ++i) {
                        Packet object = array.get(i);
                        String gid = object.getString("globalId");
                        String itemId = object.getString("itemId");
                        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(itemId)) {
                            continue;
                        }

                        ContentValues values = new ContentValues();
                        values.put("_operation", 0);
                        // Rows with operation 4 stay dirty; a global id that updated no row is
                        // collected for restoreThumbs.
                        String selection = "_operation!=4 and _global_id=?";
                        String[] whereArgs = new String[1];
                        whereArgs[0] = gid;

                        int count = GalleryProviderUtils.updateImages(mContext, null, values,
                                selection, whereArgs);
                        if (count == 0) {
                            list.add(gid);
                        }
                        LogUtil2.verbose(TAG, "processBackupResultFromServer.UPDATE, count=" + count + ", gid=" + gid);
                    }

                    restoreThumbs(list);
                }
                break;

                case "delete":
                case "syncdelete": {
                    for (int i = 0; i < array.size(); ++i) {
                        Packet object = array.get(i);
                        String gid = object.getString("globalId");
                        String itemId = object.getString("itemId");
                        String fileId = object.getString("fileId");
                        // A delete entry needs an item id plus a global id or a file id; the row
                        // is then deleted from the provider by item id.
                        if ((!TextUtils.isEmpty(gid) || !TextUtils.isEmpty(fileId))
                                && !TextUtils.isEmpty(itemId)) {
                            // 直接从media数据库删除
                            GalleryProviderUtils.deleteById(mContext, Integer.parseInt(itemId));
                        }
                        LogUtil2.verbose(TAG,
                                "processBackupResultFromServer.DELETE, gid=" + gid);
                    }
                }
                break;

                default:
                    break;
            }
        } finally {
            GalleryProviderUtils.clearInvalidThumb(mContext);
        }
    }

    /**
     * Acts only on pushes whose module has auto sync enabled and whose op is "sync": it starts the
     * restore service in this app's own package with source 65536 and module "album". Other ops
     * and null messages are ignored.
     */
    @Override
    public void processPushMessage(CloudMessage cloudMessage) {
        LogHelper.logObject("processPushMessage--cloudMessage->", cloudMessage, TAG);
        if (cloudMessage == null) {
            return;
        }
        String module = cloudMessage.getModule();
        LogUtil2.debug(TAG, "processPushMessage--module->" + module);
        AppComponentImpl appComponent = AppComponentImpl.getInstance();
        // 如果相册开关是打开的
        if (PrefUtils.isAgentAutoSyncEnabled(appComponent.getContext(), module)) {
            // OP是sync
            String op = cloudMessage.getOp();
            if ("sync".equals(op)) {
                LogUtil2.debug(TAG, "processPushMessage-- OP-> sync");
                // 启动同步的服务
                Intent intent = new Intent("com.coloros.intent.action.module.restore");
                intent.setPackage("com.coloros.cloud");
                intent.putExtra("source.restore", 65536);
                intent.putExtra("module.restore", "album");
                appComponent.getContext().startService(intent);
            }
        }
    }

    /**
     * Turns one page of server records into insert, update or delete lists, applies them through
     * syncDataDownload and runs syncToGalleryRecovery when any list is non-empty, after waiting
     * for clearSyncInfo. Returns an empty packet array, which nothing here fills, on completion or
     * after a caught error, and null only when the input is null.
     */
    @Override
    protected PacketArray<?> processRecoveryDataFromServer(final String type, PacketArray<?> array) {
        waitForClearSyncInfoLocked("processRecoveryDataFromServer");

        PacketArray<?> result = null;
        AppComponentImpl appComponent = (AppComponentImpl) mCloudContext;
        PacketFactory packetFactory = appComponent.getPacketFactory();
        result = packetFactory.newKvArray();

        LogUtil2.info(TAG, "processRecoveryDataFromServer, operationType=" + type);

        ArrayList<ImageFile> insertList = new ArrayList<>();
        ArrayList<ImageFile> updateList = new ArrayList<>();
        ArrayList<ImageFile> deleteList = new ArrayList<>();

        try {
            if (array == null || array.toT() == null) {
                LogUtil2.warning(TAG, "processRecoveryDataFromServer, packetArray is null");
                return null;
            }

            LogUtil2.info(TAG, "processRecoveryDataFromServer, packetArray size=" + array.size());
            LogUtil2.debug(TAG, "processRecoveryDataFromServer, packetArray=" + array.toT().toString());

            for (int i = 0; i < array.size(); ++i) {
                Packet object = array.get(i);
                LogUtil2.verbose(TAG, "processRecoveryDataFromServer, packet[" + i + "]=" + object.toT().toString());
                // For non-syncdelete types, a record needs global id, metadata, md5 and file id;
                // the first missing one, checked in that order, is logged and the record dropped.
                // A type other than "add", "update" or "syncdelete" passes the check but joins no
                // list.
                if (!type.equals("syncdelete")) {
                    String gid = object.getString("globalId");
                    String fileid = object.getString("fileId");
                    String metaData = object.getString("metaData");
                    String md5 = object.getString("fileMD5");
                    // metaData is parsed before its emptiness is checked; the parsed image is used
                    // only when all four fields are present.
                    ImageFile image = GsonUtils.fromJson(metaData, ImageFile.class);
                    if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(metaData) || TextUtils.isEmpty(md5)
                            || TextUtils.isEmpty(fileid)) {
                        if (TextUtils.isEmpty(gid)) {
                            LogUtil2.warning(TAG, "meta data is illegal, globalId is NULL");
                        } else if (TextUtils.isEmpty(metaData)) {
                            LogUtil2.warning(TAG, "meta data is illegal, metaData is NULL");
                        } else if (TextUtils.isEmpty(md5)) {
                            LogUtil2.warning(TAG, "meta data is illegal, fileMd5 is NULL");
                        } else {
                            LogUtil2.warning(TAG, "meta data is illegal, fileId is NULL");
                        }
                    } else {
                        image.mGlobalId = gid;
                        image.mFileid = fileid;
                        if (type.equals("add")) {
                            insertList.add(image);
                        } else if (type.equals("update")) {
                            updateList.add(image);
                        }
                    }
                } else {
                    String gId = object.getString("globalId");
                    Cursor cursor = null;
                    // 用global_id找不到对应的文件数据，则跳过不处理
                    try {
                        // syncdelete records carry only a global id; when no local row has it, the
                        // record is skipped, and a query error is logged without stopping the
                        // loop.
                        cursor = GalleryProviderUtils.queryImages(mContext, null, null,
                                "_global_id=?",
                                new String[]{gId}, null);
                        if (cursor != null && cursor.moveToNext()) {
                            int status = 2;
                            ImageFile image = new ImageFile(cursor, status);
                            deleteList.add(image);
                        }
                    } catch (Exception e) {
                        LogUtil2.debug(TAG, "processRecoveryDataFromServer, e=" + e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }

            LogUtil2.debug(TAG, "processRecoveryDataFromServer, syncDataDownload");
            // Recycle times of incoming inserts and updates are adjusted before they are written.
            RecycleTimeCalibrater.getInstance().calibrateDownloadRecycleTime(insertList);
            RecycleTimeCalibrater.getInstance().calibrateDownloadRecycleTime(updateList);
            GalleryDataSync.getInstance().syncDataDownload(mContext, insertList, updateList, deleteList);

            if (!insertList.isEmpty() || !updateList.isEmpty() || !deleteList.isEmpty()) {
                // mIsDirty tells setRecoveryDone to rescan and request file sync once recovery
                // finishes.
                mIsDirty = true;
                syncToGalleryRecovery();
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "processRecoveryDataFromServer, error=" + e);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * When this recovery changed data, rescans the media store only if the last anchor is missing
     * or has timestamp -1, rebuilds the thumb cache and requests file sync with 1 then 0. The
     * recovery end time is stored on every call.
     */
    @Override
    public void setRecoveryDone(String type, boolean success) {
        super.setRecoveryDone(type, success);

        LogHelper.logBuilderFlag(new StringBuilder("setRecoveryDone, mIsDirty = "), mIsDirty, TAG);
        if (mIsDirty) {
            mIsDirty = false;
            Anchor anchor = AnchorDbHelper.getInstance(mContext).getLast("album", 1);
            if (anchor == null || -1 == anchor.getTimestamp()) {
                GalleryDataSync.getInstance().syncData(mContext, null, true, false);
            }

            GalleryProviderUtils.generateThumbCache(mContext);
            AlbumSyncDataChangedReceiver.requestFileSync(1, mContext);
            AlbumSyncDataChangedReceiver.requestFileSync(0, mContext);
        }

        long currentTime = System.currentTimeMillis();
        GalleryProviderUtils.setRecoveryEndTime(mContext, currentTime);
        LogUtil2.debug(TAG, "setRecoveryDone, end");
    }

    /**
     * Returns the provider's list of files to remove, or null when there is no batch.
     */
    @Override
    public List<SyncFilesParams> needRemoveFiles() {
        GalleryProviderUtils.SyncFileBatch syncFileInfo = GalleryProviderUtils.getRemoveFileList(mContext);
        LogHelper.logObject("needRemoveFiles, syncFileInfo=", syncFileInfo, TAG);
        if (syncFileInfo != null) {
            return syncFileInfo.getSyncFiles();
        }
        return null;
    }

    /**
     * 文件下载成功或失败的回调
     *
     * @param fileParams 下载文件的详细信息
     */
    @Override
    public void onDownloadResult(SyncFilesParams fileParams) {
        // Same routine that syncSingleResult uses for origin downloads.
        doDownloadResult(fileParams);
    }

    /**
     * 上传
     *
     * @param maxsize   每次上传文件总大小
     * @param maxnumber 每次上传文件最大数量
     */
    @Override
    public List<SyncFilesParams> needUploadFiles(long maxsize, int maxnumber) {
        // Upload and download selection and both priority queries require the album anchor to be
        // enabled; otherwise nothing is offered, as null or -1.
        if (!AlbumSyncDataChangedReceiver.isAlbumAnchorEnabled(mContext)) {
            LogUtil2.debug(TAG, "needUploadFiles, anchor is null.");
            return null;
        }

        GalleryProviderUtils.SyncFileBatch syncFileInfo = GalleryProviderUtils.getUploadFileList(mContext, maxsize, maxnumber);
        LogUtil2.debug(TAG, "needUploadFiles, maxsize=" + maxsize + ", maxnumber=" + maxnumber + ", syncFileInfo=" + syncFileInfo);
        if (syncFileInfo != null) {
            List<SyncFilesParams> syncFileList = syncFileInfo.getSyncFiles();
            LogUtil2.debug(TAG, "needUploadFiles, syncFileList count = " + syncFileList.size());
            // Each file handed out gets _file_upload_status 1 on its row before the list is
            // returned; syncResult and syncSingleResult later set it to 0 or 2.
            for (SyncFilesParams params : syncFileList) {
                ContentValues values = new ContentValues();
                values.put("_file_upload_status", 1);
                int id = params.getItemId();
                LogUtil2.verbose(TAG, "needUploadFiles, itemId=" + id + ", path=" + params.getFilePath());
                GalleryProviderUtils.updateById(mContext, values, id);
            }
            return syncFileList;
        }
        return null;
    }

    /**
     * Returns null both when there is no batch and when the batch is empty, so callers need only a
     * null check; otherwise stores whether the batch is an origin download before returning it.
     */
    private List<SyncFilesParams> getDownloadSyncFilesParamsList(long maxsize, int maxnumber) {
        GalleryProviderUtils.SyncFileBatch syncFileInfo = GalleryProviderUtils.getDownloadFileList(mContext, maxsize, maxnumber);

        if (syncFileInfo == null) {
            LogUtil2.debug(TAG, "getDownloadSyncFilesParamsList, syncFileInfo is null");
            return null;
        }
        List<SyncFilesParams> syncFileList = syncFileInfo.getSyncFiles();
        if (syncFileList.size() == 0) {
            LogUtil2.debug(TAG, "getDownloadSyncFilesParamsList, syncFileList is empty");
            return null;
        }
        if (LogUtil2.debugMode) {
            LogUtil2.debug(TAG, "getDownloadSyncFilesParamsList, syncFileList count = " + syncFileList.size());
        }

        GalleryProviderUtils.setSyncStateDownloadOrigin(mContext, syncFileInfo.isOrigin());
        return syncFileList;
    }

    /**
     * 恢复未完全同步到本地的图片和视频
     *
     * @param maxsize   每次下载文件总大小
     * @param maxnumber 每次下载文件最大数量
     */
    @Override
    public List<SyncFilesParams> needDownloadFiles(long maxsize, int maxnumber) {
        // Tries up to 100 rounds. In each, files that checkRepeatedMd5FileDownload can satisfy
        // from a local copy are completed in place, and the first round that leaves any file
        // needing a real download returns those files. Returns null when the first probe finds
        // nothing or after 100 rounds without one.
        if (!AlbumSyncDataChangedReceiver.isAlbumAnchorEnabled(mContext)) {
            LogUtil2.debug(TAG, "needDownloadFiles, anchor is null.");
            return null;
        }

        // This first call only decides whether to go on; its list is discarded and every round
        // queries again.
        if (getDownloadSyncFilesParamsList(maxsize, maxnumber) == null) {
            return null;
        }

        for (int loop = 0; loop < 100; loop++) {
            List<SyncFilesParams> doMediaInfoDownloadLists = new ArrayList<>();
            List<SyncFilesParams> syncFileList = getDownloadSyncFilesParamsList(maxsize, maxnumber);
            if (syncFileList != null && syncFileList.size() != 0) {
                // 需要下载的文件如果存在md5相同的图片，则复制文件
                List<ImageFile> imageList = new ArrayList<>();

                for (SyncFilesParams params : syncFileList) {
                    // Params without a file id are neither copied nor returned.
                    if (params.getFileId() != null) {
                        LogUtil2.verbose(TAG, "getNeedDownloadSyncFiles, file=" + params.getFilePath());
                        int itemId = params.getItemId();
                        boolean isOrigin = params.isOrigin();
                        String selection = "_id=" + itemId;
                        ImageFile image = GalleryProviderUtils.queryImageFile(mContext, selection, null);
                        if (image != null) {
                            try {
                                // An exception from the copy check is logged and the file falls
                                // through to a normal download.
                                boolean copy = GalleryProviderUtils.checkRepeatedMd5FileDownload(mContext, image,
                                        isOrigin);
                                LogUtil2.verbose(TAG, "getNeedDownloadSyncFiles, copy=" + copy
                                        + ", modify time=" + image.mDateModify);
                                if (copy) {
                                    // 如果md5相同，并复制/重命名文件成功后，直接恢复modify时间
                                    GalleryFileUtil.setLongConfig(image.mOriginalData, image.mDateModify);
                                    // 如果原图不在回收站，则需要标记回收站状态
                                    if (!image.isRecycle()) {
                                        // Copied items that are not recycled are queued on the
                                        // batch recycle writer, which is flushed once per round
                                        // after the loop.
                                        DbBatchManager.getRecycleWriter().add(mContext, image.mOriginalData);
                                    }
                                    ContentValues values = new ContentValues();
                                    values.put("_sync_percent", 1.0f);
                                    values.put("_start_sync_time", System.currentTimeMillis());
                                    values.put("_file_download_status", 2);
                                    values.put("_file_upload_status", 2);
                                    values.put("_operation", 0);
                                    // The row is marked original when an origin download was asked
                                    // for or needDownload reports nothing more to fetch.
                                    if (isOrigin || !image.needDownload(mContext, true)) {
                                        values.put("_is_original_file", 1);
                                    } else {
                                        values.put("_is_original_file", 0);
                                    }

                                    // writeExif may add md5, thumb md5, date and original-file
                                    // columns to the same values, so one updateById writes them
                                    // all.
                                    writeExif(mContext, itemId, params.getFilePath(), values, image);

                                    GalleryProviderUtils.updateById(mContext, values, itemId);
                                    imageList.add(image);
                                    continue;
                                }
                            } catch (Exception e) {
                                LogHelper.logException("getNeedDownloadSyncFiles, e=", e, TAG);
                            }
                        }

                        // Reached when the row is missing, no copy was made or the copy check
                        // threw. Progress is reset to 0 only for origin downloads, and the row
                        // gets auto origin download 1 and download status 1.
                        doMediaInfoDownloadLists.add(params);
                        ContentValues values = new ContentValues();
                        if (params.isOrigin()) {
                            values.put("_sync_percent", 0);
                        }
                        values.put("_auto_download_origin", 1);
                        values.put("_file_download_status", 1);
                        GalleryProviderUtils.updateById(mContext, values, itemId);
                    }
                }

                // Queued recycle marks are flushed before the copied items are added to the media
                // data.
                DbBatchManager.getRecycleWriter().flush(mContext);

                // 数据库复制成功insert
                MediaDataSyncUtils.syncDownloadAdd(mContext, imageList);
            }

            if (LogUtil2.debugMode) {
                LogUtil2.debug(TAG, "getBatchDownloadFiles, downloadSyncFileLists size: " + doMediaInfoDownloadLists.size() + " i :" + loop);
            }

            if (doMediaInfoDownloadLists.size() > 0) {
                return doMediaInfoDownloadLists;
            }
        }
        return null;
    }

    /**
     * 查询需要上传的文件优先级
     */
    @Override
    public int getWaitingUploadFilesPriority() {
        if (!AlbumSyncDataChangedReceiver.isAlbumAnchorEnabled(mContext)) {
            return -1;
        }
        int proirity = GalleryProviderUtils.getWaitingUploadFilesPriority(mContext);
        LogHelper.logIntValue("getWaitingUploadFilesProirity, proirity=", proirity, TAG);
        return proirity;
    }

    /**
     * 查询需要下载文件的优先级
     */
    @Override
    public int getWaitingDownloadFilesPriority() {
        if (!AlbumSyncDataChangedReceiver.isAlbumAnchorEnabled(mContext)) {
            LogUtil2.debug(TAG, "getWaitingDownloadFilesProirity, anchor is null.");
            return -1;
        }
        int proirity = GalleryProviderUtils.getWaitingDownloadPriority(mContext);
        LogHelper.logIntValue("getWaitingDownloadFilesProirity, proirity=", proirity, TAG);
        return proirity;
    }

    /**
     * Upload or download resuslt
     *
     * @param fileList SyncFilesParams
     * @param type     0 upload, 1 download, 2 remove
     */
    @Override
    public void syncResult(List<SyncFilesParams> fileList, int type) {
        // After the per-type handling, always runs syncToGalleryRecovery and finally deletes dirty
        // upload data for the ids collected when a file vanished during upload. An empty list
        // still triggers both.
        LogUtil2.debug(TAG, "syncResult, files count=" + fileList.size() + ", type=" + type);
        LogUtil2.debug(TAG, "syncResult, files=" + fileList);
        List<Integer> idList = new ArrayList<>();
        switch (type) {
            case 0:
                for (SyncFilesParams params : fileList) {
                    LogUtil2.verbose(TAG, "syncResult-upload, getFilepath=" + params.getFilePath());
                    // An upload with a file id and result 2 stores the file id and any route sn
                    // and sets upload and download status 2; every other upload result resets
                    // upload status to 0 and clears file id and route sn.
                    if (params.getFileId() != null && params.getSyncResult() == 2) {
                        int itemId = params.getItemId();
                        String routeSn = params.getRouteSn();
                        ContentValues values = new ContentValues();
                        values.put("_file_id", params.getFileId());
                        if (!TextUtils.isEmpty(routeSn)) {
                            values.put("_route_sn", routeSn);
                        }
                        if (params.getSyncResult() != 2) {
                            values.put("_file_upload_status", 0);
                        } else {
                            values.put("_file_upload_status", 2);
                            values.put("_file_download_status", 2);
                            values.put("_sync_type", 0);
                        }
                        values.put("_file_id_copy", 0);
                        GalleryProviderUtils.updateLocalOnlyById(mContext, values, itemId);
                    } else {
                        int id = params.getItemId();
                        ContentValues values = new ContentValues();
                        values.put("_file_upload_status", 0);
                        values.putNull("_file_id");
                        values.putNull("_route_sn");
                        values.put("_file_id_copy", 0);
                        // For result 3, when the file still exists or the path is null, the
                        // failure count grows by 5, 10 becomes 15, and a negative count leaves it
                        // unchanged. When the file is gone, its id goes into idList for
                        // deleteDirtyUploadDataById at the end.
                        if (params.getSyncResult() == 3) {
                            // 如果在上传过程中文件被删除，应该立刻删除数据库
                            if (params.getFilePath() == null || new File(params.getFilePath()).exists()) {
                                int failedCount = GalleryProviderUtils.getUploadFailedCount(mContext, id);
                                if (failedCount >= 0) {
                                    failedCount += 5;
                                    values.put("_file_failed_count", failedCount);
                                    values.put("_file_failed_time", System.currentTimeMillis());
                                }
                            } else {
                                idList.add(id);
                                GalleryProviderUtils.updateLocalOnlyById(mContext, values, id);
                                continue;
                            }
                        }
                        GalleryProviderUtils.updateLocalOnlyById(mContext, values, id);
                    }
                }
                // After uploads, an auto sync with 0 is requested and mIsSkipDBSync is set, so the
                // next onBackupStart skips the config and media rescan once.
                sendAutoSyncRequest(0);
                mIsSkipDBSync = true;
                GalleryProviderUtils.clearErrorStatus(mContext, true, false);
                break;
            case 1:
                for (SyncFilesParams params : fileList) {
                    String filePath = params.getFilePath();
                    LogUtil2.verbose(TAG, "syncResult, download, getFilepath=" + filePath);
                    // An origin download with result 2 is handled here only when isOnlyOriginFile
                    // holds for its item; non-origin downloads and non-2 results always go
                    // through.
                    if (!params.isOrigin() || params.getSyncResult() != 2
                            || GalleryProviderUtils.isOnlyOriginFile(mContext, params.getItemId())) {
                        if (params.getFileId() != null) {
                            int itemId = params.getItemId();
                            ContentValues values = new ContentValues();
                            values.put("_file_id", params.getFileId());
                            values.put("_latest_file_usage_time", System.currentTimeMillis());
                            if (params.getSyncResult() == 2) {
                                values.put("_file_download_status", 2);
                                values.put("_file_upload_status", 2);
                            } else {
                                // Failed origin downloads still record download status 2; failed
                                // non-origin ones record 0.
                                if (params.isOrigin()) {
                                    values.put("_file_download_status", 2);
                                } else {
                                    values.put("_file_download_status", 0);
                                }
                                if (params.getSyncResult() == 3) {
                                    int failedCount = GalleryProviderUtils.getUploadFailedCount(mContext,
                                            itemId);
                                    if (failedCount >= 0) {
                                        // A path that differs from its own absolute path, such as
                                        // a relative one, gets a failure count of 10000 instead of
                                        // the usual +5.
                                        if (!TextUtils.isEmpty(filePath) && !filePath.equalsIgnoreCase(new File(filePath).getAbsolutePath())) {
                                            LogUtil2.debug(TAG, "syncResult, invalid path = " + filePath);
                                            values.put("_file_failed_count", 10000);
                                            values.put("_file_failed_time", System.currentTimeMillis());
                                        } else {
                                            failedCount += 5;
                                            values.put("_file_failed_count", failedCount);
                                            values.put("_file_failed_time", System.currentTimeMillis());
                                        }
                                    }
                                }
                            }
                            // A result-2 row is left alone when the update matched a row or
                            // gallery sync is off; otherwise, including every failure, the
                            // separate real file, if any, is deleted.
                            int count = GalleryProviderUtils.updateById(mContext, values, itemId);
                            if ((count != 0 || !RuntimeEnvironment.isGallerySyncOpen())
                                    && params.getSyncResult() == 2) {
                                continue;
                            }
                            String realPath = params.getRealFilePath();
                            if (realPath != null) {
                                if (!params.deleteLocalFiles(true)) {
                                    LogUtil2.warning(TAG, "syncResult, file deleted failure. path=" + realPath);
                                } else {
                                    LogUtil2.warning(TAG, "syncResult, file deleted sucess. path=" + realPath);
                                    TraceLogger.getInstance(mContext).submitFileDelete(realPath, "syncResult_delete_realFile");
                                }
                            }
                        }
                    }
                }
                // Download error status is cleared once for the batch, then queued recycle marks
                // are flushed and the thumb cache rebuilt.
                GalleryProviderUtils.clearErrorStatus(mContext, false, true);

                DbBatchManager.getRecycleWriter().flush(mContext);

                GalleryProviderUtils.generateThumbCache(mContext);
                break;
            case 2:
                // Only entries with a file id and result 2 delete their row; the rest are ignored.
                for (SyncFilesParams params : fileList) {
                    if (params.getFileId() != null) {
                        if (params.getSyncResult() == 2) {
                            int itemId = params.getItemId();
                            GalleryProviderUtils.deleteById(mContext, itemId);
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Runs for every type, including removal, so the recycle bin is reconciled after each
        // batch.
        syncToGalleryRecovery();

        GalleryProviderUtils.deleteDirtyUploadDataById(mContext, idList);
    }

    /**
     * Per-file counterpart of syncResult. With a file id and result 2, origin downloads that left
     * a separate real file or are not origin-only go to doDownloadResult; otherwise the row is
     * marked uploaded and downloaded, a download also gets EXIF columns, a recycle mark and
     * deletion of its separate real file, and the item id is recorded. Any other outcome stores
     * the file id and resets status for the given type.
     */
    @Override
    public void syncSingleResult(SyncFilesParams params, int type) {
        LogUtil2.debug(TAG, "syncSingleResult, type = " + type + ", origin = " + params.isOrigin() + ", file = " + params);
        String fileId = params.getFileId();
        if (fileId != null && params.getSyncResult() == 2) {
            String originalPath = params.getFilePath();
            String realFile = params.getRealFilePath();
            // True when the real file is a different path that exists, for example a temporary
            // file beside the original path.
            boolean deleteOriginal = !TextUtils.isEmpty(realFile) && !realFile.equalsIgnoreCase(originalPath)
                    && new File(realFile).exists();
            if (params.isOrigin() && (deleteOriginal || !GalleryProviderUtils.isOnlyOriginFile(mContext, params.getItemId()))) {
                doDownloadResult(params);
            } else {
                ContentValues values = new ContentValues();
                values.put("_file_id", params.getFileId());

                values.put("_file_download_status", 2);
                values.put("_file_upload_status", 2);
                GalleryProviderUtils.updateById(mContext, values, params.getItemId());

                if (type == 1) {
                    ContentValues exifV = new ContentValues();
                    writeExif(mContext, params.getItemId(), params.getFilePath(), exifV, null);
                    if (exifV.size() > 0) {
                        GalleryProviderUtils.updateById(mContext, exifV, params.getItemId());
                    }
                    // The downloaded path is queued for a recycle mark; it is written when the
                    // recycle writer is next flushed.
                    DbBatchManager.getRecycleWriter().add(mContext, params.getFilePath());

                    if (!TextUtils.isEmpty(realFile) && !realFile.equalsIgnoreCase(originalPath)) {
                        LogUtil2.debug(TAG, "syncSingleResult, delete real file: " + realFile);
                        if (params.deleteLocalFiles(true)) {
                            TraceLogger.getInstance(mContext).submitTraceRequest(realFile, "FileDelete", "SingleResult_delete_realFile", true);
                        }
                    }
                }
                // Records the item id for the stats that updateAlbumStatus reports when sync turns
                // off.
                addSyncedItemId(params, type);
            }
        } else {
            int id = params.getItemId();
            ContentValues values = new ContentValues();
            values.put("_file_id", params.getFileId());
            // For uploads, the file id just put is replaced with null along with the route sn, so
            // only downloads keep the reported id.
            if (type == 0) {

                values.put("_file_upload_status", 0);

                values.putNull("_file_id");
                values.putNull("_route_sn");
            } else if (type == 1) {
                if (params.isOrigin()) {
                    values.put("_file_download_status", 2);
                } else {
                    values.put("_file_download_status", 0);
                }
            }
            // _file_id_copy is reset to 0 for every failed type, including types other than 0 and
            // 1.
            values.put("_file_id_copy", 0);
            GalleryProviderUtils.updateById(mContext, values, id);
        }
    }

    /**
     * Uploads always refresh _start_sync_time and set _sync_type 0.
     */
    @Override
    public void recordUploadPercents(SyncFilesParams fileParams, double persents) {
        LogUtil2.verbose(TAG, "recordUploadPersents, persents=" + persents + ", file=" + fileParams);
        int itemId = fileParams.getItemId();
        ContentValues values = new ContentValues();
        values.put("_sync_percent", persents);
        values.put("_start_sync_time", System.currentTimeMillis());
        values.put("_sync_type", 0);
        GalleryProviderUtils.updateById(mContext, values, itemId);
    }

    /**
     * Downloads set _sync_type 1 and refresh the start time only for non-origin files.
     */
    @Override
    public void recordDownloadPercents(SyncFilesParams fileParams, double persents, boolean isOrigin) {
        LogUtil2.verbose(TAG, "recordDownloadPersents, persents=" + persents + ", file=" + fileParams);
        int itemId = fileParams.getItemId();
        ContentValues values = new ContentValues();
        values.put("_sync_percent", persents);
        values.put("_sync_type", 1);
        if (!isOrigin) {
            values.put("_start_sync_time", System.currentTimeMillis());
        }
        GalleryProviderUtils.updateById(mContext, values, itemId);
    }

    /**
     * True only when the item's row exists with _is_original_file 0; then the origin-download flag
     * is cleared, auto origin download set to 0 and the download file state set to 1. Returns
     * false when there is no such row or the query fails.
     */
    @Override
    public boolean needDownloadFirstFile(SyncFilesParams params) {
        String selection = "_id=" + params.getItemId() + " AND "
                + "_is_original_file" + "=" + 0;
        Cursor cursor = GalleryProviderUtils.queryImages(mContext, null,
                null, selection, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                LogUtil2.verbose(TAG, "needDownloadFirstFile, can download.");
                GalleryProviderUtils.setSyncStateDownloadOrigin(mContext, false);
                ContentValues values = new ContentValues();
                values.put("_auto_download_origin", 0);
                GalleryProviderUtils.updateDownloadFileState(mContext, params, 1, values);
                return true;
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "needDownloadFirstFile, e=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Each flag is written only when it differs from the stored value: wifi to the upload state,
     * allowBigFile to the download state, enable to the sync state. Turning upload or download on
     * records elapsedRealtime; turning it off reports the elapsed milliseconds when a start was
     * recorded, on at 100,000 and off at 160,000 reports 60000.
     */
    @Override
    public void updateAlbumStatus(boolean enable, boolean wifi, boolean allowBigFile) {
        boolean uploadState = GalleryProviderUtils.isSyncStateUpload(mContext, false);
        // Written out with booleans, this is true exactly when the stored and new values differ.
        if (!uploadState && wifi || uploadState && !wifi) {
            GalleryProviderUtils.setSyncStateUpload(mContext, wifi);
            if (wifi) {
                mUploadStartTime = SystemClock.elapsedRealtime();
            } else {
                if (mUploadStartTime > 0) {
                    long duration = SystemClock.elapsedRealtime() - mUploadStartTime;
                    if (duration > 0) {
                        Map<String, String> reportMap = new HashMap<>();
                        reportMap.put("user_action_upload_duration", String.valueOf(duration));
                        com.android.ex.chips.util.CloudUtils.reportGalleryEvent(mContext, "2020002", 20008121, reportMap);
                    }
                }
                mUploadStartTime = 0;
            }
        }

        boolean downloadState = GalleryProviderUtils.isSyncStateDownload(mContext, false);
        if (!downloadState && allowBigFile || downloadState && !allowBigFile) {
            GalleryProviderUtils.setSyncStateDownload(mContext, allowBigFile);
            if (allowBigFile) {
                mDownloadStartTime = SystemClock.elapsedRealtime();
            } else {
                if (mDownloadStartTime > 0) {
                    long duration = SystemClock.elapsedRealtime() - mDownloadStartTime;
                    if (duration > 0) {
                        Map<String, String> reportMap = new HashMap<>();
                        reportMap.put("user_action_download_duration", String.valueOf(duration));
                        com.android.ex.chips.util.CloudUtils.reportGalleryEvent(mContext, "2020002", 20008121, reportMap);
                    }
                }
                mDownloadStartTime = 0;
            }
        }

        boolean oldStatus = GalleryProviderUtils.isSyncState(mContext, false);
        LogUtil2.debug(TAG, "updateAlbumStatus, start=" + enable + ", oldState=" + oldStatus);
        // enable false clears mIsSkipDBSync and enable true resets the sync result code on every
        // call, whether or not the stored state changes.
        if (!enable) {
            mIsSkipDBSync = false;
        } else {
            GalleryProviderUtils.setSyncResultCode(CloudApplication.appContext, 0);
        }
        if (!oldStatus && enable || oldStatus && !enable) {
            GalleryProviderUtils.setSyncState(mContext, enable);
            // Turning sync off stamps the previous upload time, reports the collected ids and
            // clears both lists.
            if (!enable) {
                GalleryProviderUtils.setPrevUploadTime(mContext, System.currentTimeMillis());
                GalleryUserDataReporter.reportSyncStats(mContext, mUploadedIds, mDownloadedIds);
                mUploadedIds.clear();
                mDownloadedIds.clear();
            }
        }
    }

    /**
     * Writes the space-full state only when it changes.
     */
    @Override
    public void updateSpaceStatus(boolean isFull) {
        boolean oldStatus = GalleryProviderUtils.isSpaceFullState(mContext, false);
        LogUtil2.debug(TAG, "updateSpaceStatus, full=" + isFull + ", oldFull=" + oldStatus);
        if (oldStatus && isFull || !oldStatus && !isFull) {
            return;
        }
        GalleryProviderUtils.setSpaceFullState(mContext, isFull);
    }

    /**
     * Loads images for the global ids whose update matched no row; each without a file at mData
     * but with a thumbnail gets the thumbnail copied there, is marked recycled with operation 3
     * and marked original only when sizes match, and is written through syncDownloadRecycle.
     * Queued recycle writes and traces are flushed at the end.
     */
    private void restoreThumbs(List<String> list) {
        List<ImageFile> imageList = GalleryProviderUtils.getThirdDeleteFileList(mContext, list);
        if (imageList == null || imageList.isEmpty()) {
            LogUtil2.debug(TAG, "syncToGalery_backup, list is null.");
            return;
        }

        // 如果原图不存在，则需要使用缩图覆盖
        TraceLogger.getInstance(mContext).submitTraceRequest("Need restore thumb count is " + imageList.size(),
                "RecycleInsert", "RestoreThumb", true);
        for (ImageFile image : imageList) {
            Context context = mContext;

            String destPath = image.mData;
            // Items without a recycle path are skipped; unlike syncToGalleryRecovery, no path is
            // generated for them here.
            if (TextUtils.isEmpty(destPath)) {
                LogUtil2.error("GalleryDataSync", "restoreThumb, dest path is null.");
                continue;
            }

            File thumbFile = new File(image.getThumbPath(context));

            File destFile = new File(destPath);
            // An existing destination is never overwritten, and a missing thumbnail leaves nothing
            // to copy.
            if (!destFile.exists() && thumbFile.exists()) {
                try {
                    File dest = RecycleDirManager.copyFile(thumbFile, destFile, false);
                    if (dest != null && dest.exists()) {
                        image.setRecycle(true);
                        image.setIsOriginalFile(dest.length() == image.mSize);
                        image.mOperation = 3;

                        GalleryFileUtil.setLongConfig(destFile.getAbsolutePath(), image.mDateModify);
                        image.mData = destFile.getAbsolutePath();
                        image.makeUploadData();
                        RecycleDataSyncUtil.syncDownloadRecycle(context, image);

                        TraceLogger.getInstance(context).submitTraceRequest(image.mOriginalData, "RecycleInsert", "RestoreThumb", true);
                    } else {
                        LogUtil2.error("GalleryDataSync", "restoreThumb, thumb file copy failed.");
                    }
                } catch (Exception e) {
                    LogHelper.logException("restoreThumb, e=", e, "GalleryDataSync");
                }
            } else {
                LogUtil2.info("GalleryDataSync", "restoreThumb, thumb not exist or dest file has beed existed.");
            }
        }

        DbBatchManager.getRecycleWriter().flush(mContext);
        TraceLogger.getInstance(mContext).requestFlush();
        LogUtil2.debug(TAG, "syncToGalleryBackup, end");
    }

    /**
     * 将destFile移动到pathFile所在的路径
     *
     * @param pathFile
     * @param destFile
     */
    private static void renameFile(File pathFile, File destFile) {
        // The comparison ignores letter case, so paths differing only in case count as the same
        // and nothing is moved. Otherwise pathFile is deleted first and destFile moved onto it,
        // and both results are only logged.
        String path = pathFile.getAbsolutePath();
        String destPath = destFile.getAbsolutePath();
        if (destPath.equalsIgnoreCase(path)) {
            LogUtil2.debug(TAG, "rename, same path.");
            return;
        }
        boolean delete = pathFile.delete();
        boolean rename = GalleryFileUtil.moveFile(destFile, pathFile);
        LogUtil2.debug(TAG, "rename, " + destPath + " to " + path + ", rename=" + rename + ", delete=" + delete);
    }

    /**
     * Maps the sync result to a callback state (0 to 1, 2 to 2, 3 through 6 to 0, any other to 2),
     * deleting the partial file on failures. When the row exists and its operation is not under
     * encryption, the state is then recomputed from whether a file was put in place, the download
     * state and media data are updated, and the final state is sent to the callback.
     */
    void doDownloadResult(final SyncFilesParams params) {
        int state = params.getSyncResult();
        switch (state) {
            case 0:
                state = 1;
                break;
            case 2:
                // Every result-2 download is recorded for stats, even when the placement below
                // fails.
                mDownloadedIds.add(params.getItemId());
                state = 2;
                break;
            case 3:
            case 4:
            case 5:
            case 6:

                state = 0;

                // The partial file is deleted unless the original path is empty or equals the real
                // path; that case is only logged and traced.
                String filePath = params.getFilePath();
                // 删除上次下载到一半的文件
                if (TextUtils.isEmpty(filePath) || filePath.equals(params.getRealFilePath())) {
                    LogUtil2.error(TAG, "callback, error real path.");
                    TraceLogger.getInstance(mContext).submitFileDelete(params.getRealFilePath(), "callback_error_real_path");
                } else if (!params.deleteLocalFiles(true)) {
                    LogUtil2.warning(TAG, "callback, real file deleted failure. path=" + params.getRealFilePath());
                } else {
                    LogUtil2.warning(TAG, "callback, real file deleted sucess. path=" + params.getRealFilePath());
                }

                break;
            default:
                state = 2;
                break;
        }

        Context context = ((AppComponentImpl) mCloudContext).getContext();

        String originalPath = params.getFilePath();
        String realFile = params.getRealFilePath();
        LogUtil2.debug(TAG, "doDownloadResult, filePath=" + originalPath + ", realFilePath=" + realFile + ", state=" + params.getSyncResult());

        String imageKey = "_id=" + params.getItemId();
        ImageFile image = GalleryProviderUtils.queryImageFile(context, imageKey, null);
        // do/while(false) lets the early cases break straight to the callback.
        do {
            // Missing rows and rows whose operation is under encryption skip reconciliation; for
            // result 2 the local files are deleted, and an existing row gets download state 0.
            if (image == null || image.isOperationEncryption()) {

                if (params.getSyncResult() == 2) {
                    LogUtil2.debug(TAG, "doDownloadResult, delete real=" + params.deleteLocalFiles(true) + ", image=" + image);
                }

                if (image != null) {
                    GalleryProviderUtils.updateDownloadFileState(context, params, 0, null);
                }
                break;
            }

            File originalFile = TextUtils.isEmpty(originalPath) ? null : new File(originalPath);
            // realFileObj is null when either path is empty or both are equal, so the branches
            // below treat the download as having landed on the original path.
            File realFileObj = (TextUtils.isEmpty(originalPath)
                    || TextUtils.isEmpty(realFile)
                    || realFile.equalsIgnoreCase(originalPath))
                    ? null : new File(realFile);
            File recycleFile = TextUtils.isEmpty(image.mData) ? null : new File(image.mData);
            boolean download = false;

            LogUtil2.verbose(TAG, "doDownloadResult, (originalFile, realFile, recycleFile)="
                    + ((originalFile != null && originalFile.exists()) + " "
                    + (realFileObj != null && realFileObj.exists()) + " "
                    + (recycleFile != null && recycleFile.exists())));

            // With a separate downloaded file: it replaces the original when that exists,
            // otherwise it replaces the recycle file and sets _recycle_status 1, and otherwise it
            // is deleted.
            if (realFileObj != null && realFileObj.exists()) {
                if (originalFile != null && originalFile.exists()) {
                    renameFile(originalFile, realFileObj);
                    download = true;
                } else if (recycleFile != null && recycleFile.exists()) {
                    renameFile(recycleFile, realFileObj);

                    ContentValues values = new ContentValues();
                    values.put("_recycle_status", 1);
                    GalleryProviderUtils.updateById(context, values, params.getItemId());
                    download = true;
                } else {
                    if (!params.deleteLocalFiles(true)) {
                        LogHelper.logFailure("doDownloadResult-real file deleted failure: ", realFile, TAG);
                    } else {
                        LogUtil2.warning(TAG, "doDownloadResult-real file deleted sucess: " + realFile);
                        TraceLogger.getInstance(context).submitFileDelete(realFile, "doDownloadResult_delete_realFile");
                    }
                }
            } else {
                // Without a separate file: an existing original that is a thumbnail is not counted
                // as downloaded, an existing recycle file is replaced by the original and marked
                // recycled, and for result 2 the original is deleted when its modification time in
                // seconds differs from mDateModify or its length equals mSize.
                if (originalFile != null && originalFile.exists()) {
                    if (ImageFile.isThumb(context, originalPath, image)) {
                        LogUtil2.debug(TAG, "doDownloadResult, this is thumb file, original image download failed.");
                    } else if (recycleFile != null && recycleFile.exists()) {
                        renameFile(recycleFile, originalFile);

                        ContentValues values = new ContentValues();
                        values.put("_recycle_status", 1);
                        GalleryProviderUtils.updateById(context, values, params.getItemId());
                        download = true;
                    } else if (params.getSyncResult() == 2
                            && (originalFile.lastModified() / 1000L != image.mDateModify
                            || originalFile.length() == image.mSize)) {
                        if (!params.deleteLocalFiles(false)) {
                            LogHelper.logFailure("doDownloadResult, original file deleted failure: ", originalPath, TAG);
                        } else {
                            LogUtil2.warning(TAG, "doDownloadResult, original file deleted sucess: " + originalPath);
                            TraceLogger.getInstance(context).submitFileDelete(originalPath, "doDownloadResult_delete_localFile");
                        }
                    } else {
                        LogUtil2.debug(TAG, "doDownloadResult, maybe thumb file md5 changed.");
                    }
                } else {
                    LogUtil2.warning(TAG, "doDownloadResult, original image download failed.");
                }
            }

            // Only the replacement branches set download, so every other path reports state 0 to
            // the row and the callback.
            state = download ? 2 : 0;
            LogUtil2.verbose(TAG, "doDownloadResult, download=" + download);
            GalleryProviderUtils.updateDownloadFileState(context, params, state, null);

            if (download) {
                // After a successful placement, an item whose md5 changed has its orientation
                // re-read and EXIF copied into the file; when that changes the file length, the
                // new size is stored by key.
                if (image.isFileMd5Changed()) {
                    image.mOrientation = MediaDataSyncUtils.getImageOrientation(context, image);

                    if (ExifUtils.copyExifOfImage(image, image.mOriginalData, true)
                            && image.mSize != new File(image.mOriginalData).length()) {
                        image.mSize = new File(image.mOriginalData).length();

                        ContentValues valueOps = new ContentValues();
                        valueOps.put("_size", image.mSize);
                        GalleryProviderUtils.updateByKey(context, valueOps, image.mKey);
                    }
                }

                // Every successful placement is inserted into the media data, whether or not the
                // md5 changed.
                MediaDataSyncUtils.insertMediaFile(context, image);
            }
        } while (false);

        try {
            // The callback gets the original path and the final state; a RemoteException from the
            // other process is logged and not rethrown.
            if (sCallbacks != null) {
                sCallbacks.onTaskStateChanged(params.getFilePath(), null, state);
            } else {
                LogUtil2.debug(TAG, "callback, sCallbacks is null!");
            }
        } catch (RemoteException e) {
            LogUtil2.warningWithThrowable(TAG, "callback, e:", e);
        }
    }

    @Override
    public String getModuleName() {
        return "album";
    }

    /**
     * A null or empty success list fails the whole page; otherwise each input path missing from it
     * is failed, but only when the sizes differ. Input [a,b,c] with successes [a,c] adds b;
     * successes [a,a,c] have the same size, so nothing is added.
     */
    private void collectFailedPaths(List<String> successful, List<String> input, List<String> failedList) {
        if (successful == null || successful.isEmpty()) {
            if (input != null) {
                failedList.addAll(input);
            }
        } else {
            if (input != null && successful.size() != input.size()) {
                for (String path : input) {
                    if (!successful.contains(path)) {
                        failedList.add(path);
                    }
                }
            }
        }
    }

    /**
     * Sends restore paths in pages of batchSize and merges the returned successes. Each restore
     * file whose mData or mOriginalData appears in them gets operation 0; every other one is added
     * to failedList by original path, so a call that throws partway fails all files not confirmed
     * by earlier pages.
     */
    private void syncToGalleryRecoveryRestore(GalleryProviderUtils.RestoreFileList restoreInfo, int batchSize, List<String> failedList) {
        if (restoreInfo != null && !restoreInfo.restorePaths.isEmpty()) {
            List<String> successful = null;
            LogUtil2.debug(TAG, "syncToGalleryRecoveryRestore, restore size=" + restoreInfo.restorePaths.size());
            try {
                int succeedRefactorDBCount = 0;
                // 分批处理
                int pageIndex = 0;
                List<String> restorePageList = com.android.ex.chips.util.CloudUtils.paginate(restoreInfo.restorePaths, pageIndex, batchSize);
                while (restorePageList != null && !restorePageList.isEmpty()) {
                    succeedRefactorDBCount = succeedRefactorDBCount + restorePageList.size();
                    List<String> sucPageList = mSyncOperate.restore(restorePageList, "com.coloros.cloud");
                    if (sucPageList != null && !sucPageList.isEmpty()) {
                        if (successful == null) {
                            successful = new ArrayList<>();
                        }
                        successful.addAll(sucPageList);
                    }
                    pageIndex++;
                    restorePageList = com.android.ex.chips.util.CloudUtils.paginate(restoreInfo.restorePaths, pageIndex, batchSize);
                }

                LogUtil2.debug(TAG, "syncToGalleryRecoveryRestore, refactor_db_batch count=" + succeedRefactorDBCount + ", sucessful=" + (succeedRefactorDBCount == restoreInfo.restorePaths.size() ? true : false));
            } catch (Exception e) {
                LogHelper.logException("syncToGalleryRecoveryRestore, Exception=", e, TAG);
            }
            // Matching by either path covers files restored under their recycle path or their
            // original path.
            for (ImageFile image : restoreInfo.restoreFiles) {
                if (successful != null
                        && (successful.contains(image.mData) || successful.contains(image.mOriginalData))) {
                    ContentValues values = new ContentValues();
                    values.put("_operation", 0);
                    GalleryProviderUtils.updateByKey(mContext, values, image.makeKey());
                } else {
                    failedList.add(image.mOriginalData);
                }
            }

            // Trace records cover every restore path, confirmed or not.
            TraceLogger.getInstance(mContext).submitTraceRequests(restoreInfo.restorePaths, "RecycleDelete", "RecoveryRestore", true);
        }
    }

    /**
     * Sends extraList to the gallery's deleteRecycled in pages and adds unconfirmed paths page by
     * page through collectFailedPaths; an exception stops the remaining pages without adding them
     * to failedList.
     */
    private void syncToGalleryRecoveryDelete(GalleryProviderUtils.DownloadSyncInfo deleteInfo, int batchSize, List<String> failedList) {
        if (deleteInfo != null && deleteInfo.extraList != null && !deleteInfo.extraList.isEmpty()) {
            try {
                LogUtil2.debug(TAG, "syncToGalleryRecoveryDelete, delete size=" + deleteInfo.extraList.size());
                int succeedRefactorDBCount = 0;
                int pageIndex = 0;
                List<String> deleteList = deleteInfo.extraList;
                List<String> deletePageList = com.android.ex.chips.util.CloudUtils.paginate(deleteList, pageIndex, batchSize);
                while (deletePageList != null && !deletePageList.isEmpty()) {
                    succeedRefactorDBCount = succeedRefactorDBCount + deletePageList.size();
                    List<String> deleteSucPageList = mSyncOperate.deleteRecycled(deletePageList, "com.coloros.cloud");

                    collectFailedPaths(deleteSucPageList, deletePageList, failedList);
                    pageIndex++;
                    deletePageList = com.android.ex.chips.util.CloudUtils.paginate(deleteInfo.extraList, pageIndex, batchSize);
                }

                LogUtil2.debug(TAG, "syncToGalleryRecoveryDelete, refactor_db_batch count=" + succeedRefactorDBCount + ", sucessful=" + (succeedRefactorDBCount == deleteInfo.extraList.size() ? true : false));
            } catch (Exception e) {
                LogHelper.logException("syncToGalleryRecoveryDelete, Exception=", e, TAG);
            }

            TraceLogger.getInstance(mContext).submitTraceRequests(deleteInfo.extraList, "RecycleDelete", "RecoveryDelete", true);
        }
    }

    private void waitForClearSyncInfoLocked(String reason) {
        LogUtil2.verbose(TAG, "waitForClearSyncInfoLocked start where=" + reason);
        // Make sure clear sync info finished.
        synchronized (mLock) {
            // The flag is checked in a loop, so a notify from syncToGalleryRecovery's use of mLock
            // or a spurious wakeup only re-checks it; an interrupt is printed and the wait
            // resumes.
            while (mClearingSyncInfo.get()) {
                try {
                    LogUtil2.verbose(TAG, "waitForClearSyncInfoLocked wait...");
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil2.verbose(TAG, "waitForClearSyncInfoLocked end");
    }

    /**
     * Type 0 ids go to the upload list and type 1 to the download list; other types are ignored.
     * Both lists grow until updateAlbumStatus turns sync off.
     */
    public void addSyncedItemId(SyncFilesParams params, int type) {
        if (type == 0) {
            mUploadedIds.add(params.getItemId());
        } else if (type == 1) {
            mDownloadedIds.add(params.getItemId());
        }
    }

    /**
     * Does nothing unless the synced file exists and an image is available, looked up by id when
     * none is passed and id > 0. Full-size files get _is_original_file 1, reduced files 0; a
     * successful EXIF copy stores md5 or thumb md5 and the thumb date and returns. When no copy
     * returned early, _is_exif_thumb may be set to 0 and the item's modify time is restored on the
     * file.
     */
    public void writeExif(Context context, int id, String sync_original_path, ContentValues exif_values, ImageFile image) {
        File f = new File(sync_original_path);
        if (!f.exists()) {
            return;
        }

        if (image == null && id > 0) {
            image = GalleryProviderUtils.queryImageFile(context, "_id=?",
                    new String[]{String.valueOf(id)});
        }

        if (image == null) {
            LogHelper.logIntValue("writeExif, image is null. id=", id, TAG);
            return;
        }

        // 原图直接写入md5及datemodified
        if (f.length() == image.mSize || !image.isNeedSlimming()) {
            // Treated as original when the file length equals mSize or the item needs no slimming;
            // a 3,000,000-byte file for a 3,000,000-byte item qualifies.
            LogUtil2.debug(TAG, "writeExif, original file.");
            exif_values.put("_is_original_file", 1);

            if (image.isFileMd5Changed() && ExifUtils.copyExifFromFile(image, sync_original_path, true)) {
                // The thumb date is stored in seconds, lastModified in milliseconds divided by
                // 1000.
                exif_values.put("_md5", CloudUtils.md5OfFile(new File(sync_original_path)));
                exif_values.put("_thumb_date_modified", f.lastModified() / 1000L);
                return;
            }

        } else {
            // 缩图替换原图,往新图里写入md5和datemodified
            LogUtil2.debug(TAG, "writeExif, thumb file.");
            exif_values.put("_is_original_file", 0);

            // image.checkThumbMd5 refreshes mThumbMd5 after the EXIF copy, so the stored thumb md5
            // matches the rewritten file.
            if (ExifUtils.copyExifFromFile(image, sync_original_path, true)) {
                image.checkThumbMd5(context, true);
                exif_values.put("_thumb_md5", image.mThumbMd5);
                exif_values.put("_thumb_date_modified", f.lastModified() / 1000L);
                return;
            }

            // 修改后缀，再试一次
            File jpegFile = GalleryProviderUtils.transformToJpg(context, sync_original_path);
            // Retries on a JPEG copy of the file; when EXIF copies into it, renameFile replaces
            // the synced file with it, and f, still pointing at the original path, is read after
            // the replacement.
            if (jpegFile != null && jpegFile.exists()
                    && ExifUtils.copyExifFromFile(image, jpegFile.getAbsolutePath(), false)) {
                renameFile(new File(sync_original_path), jpegFile);
                image.checkThumbMd5(context, true);
                exif_values.put("_thumb_md5", image.mThumbMd5);
                exif_values.put("_thumb_date_modified", f.lastModified() / 1000L);
                return;
            }
        }

        // Reached only when no EXIF copy returned above: non-original items that are not EXIF
        // thumbs get _is_exif_thumb 0 when their thumbnail's length differs from the original's.
        if (!image.isOriginalFile() && !image.isExifThumb()) {
            String thumbPath = image.getThumbPath(context);
            File thumbFile = new File(thumbPath);
            if (thumbFile.exists() && thumbFile.length() != new File(image.mOriginalData).length()) {
                exif_values.put("_is_exif_thumb", 0);
            }
        }

        // Restores the item's modify time on the synced file; the EXIF success paths return before
        // this.
        GalleryFileUtil.setLongConfig(sync_original_path, image.mDateModify);
    }
}
