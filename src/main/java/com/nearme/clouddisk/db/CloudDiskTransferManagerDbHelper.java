/*
 * Stores cloud-disk upload and download tasks as rows of the "cloud_disk_transfer" table, and
 * updates and reads them back. A lazily created singleton keeps one SQLiteDatabase handle from
 * CloudDiskDbManager and reuses it until dispose releases it. Inserts turn entities into
 * ContentValues through the nested TransferModelFactory, and queries turn cursor rows back into
 * entities through the same factory with DatabaseActions. Most single-row updates open a
 * transaction, check with a query that a row matches the where clause, and then update with the
 * same clause and arguments, returning false when nothing matched. Download inserts also renumber
 * titles that clash with existing local files, and can finish or fail a task at once when an
 * identical local file is reported.
 */
package com.nearme.clouddisk.db;

import com.nearme.clouddisk.util.CloudDiskConstants.TransferStatusType;
import com.nearme.clouddisk.util.CloudDiskConstants.TransferWarn;
import text.LogHelper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.data.bean.RestoreNotify;
import com.nearme.clouddisk.data.bean.list.CloudFileTransEntity;
import com.nearme.clouddisk.db.sqlhelp.DatabaseActions;
import com.nearme.clouddisk.db.sqlhelp.IModelFactory;
import com.nearme.clouddisk.db.sqlhelp.QueryStatement;
import com.nearme.clouddisk.db.sqlhelp.SqlExpression;
import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import com.nearme.clouddisk.manager.common.MD5CheckFileManager;
import com.nearme.clouddisk.manager.transfer.CloudTransferManager;
import com.nearme.clouddisk.module.filemanager.common.FileUtils;
import com.nearme.clouddisk.module.filemanager.common.FileWrapper;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.oppo.ocloud.clouddisk.CloudSyncFilesManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps no state besides the cached database handle, so its methods need no call order after
 * getInstance. No method is declared synchronized, so callers on several threads share mDb and any
 * transaction begun on it.
 */
public class CloudDiskTransferManagerDbHelper {
    private static final String TAG = "CloudDiskTransferManagerDbHelper";
    
    /**
     * One stateless mapper shared by every insert and load, so the column list for writing and
     * reading lives in a single place.
     */
    private static final TransferModelFactory transferModelFactory = new TransferModelFactory();

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance rather than a half-published one.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static volatile CloudDiskTransferManagerDbHelper sInstance;

    /**
     * Opened lazily by getDatabase and set back to null by dispose. While it is null, the next
     * getDatabase call asks CloudDiskDbManager to open the database again.
     */
    private SQLiteDatabase mDb;

    /**
     * Private so that getInstance is the only way to create the helper.
     */
    private CloudDiskTransferManagerDbHelper() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static CloudDiskTransferManagerDbHelper getInstance() {
        if (sInstance == null) {
            synchronized (CloudDiskTransferManagerDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new CloudDiskTransferManagerDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the cached handle, or opens one through CloudDiskDbManager on first use. If the open
     * returns null, mDb stays null, and methods that check the result return their failure value
     * (false, -1, 0 or null).
     */
    private SQLiteDatabase getDatabase() {
        if (mDb == null) {
            mDb = CloudDiskDbManager.getInstance().openDatabase();
        }
        return mDb;
    }

    /**
     * Closes through the manager only when this helper actually opened a handle, then clears mDb
     * so that a later call opens a fresh one. A second dispose in a row does nothing.
     */
    public void dispose() {
        if (mDb != null) {
            CloudDiskDbManager.getInstance().closeDatabase();
            mDb = null;
        }
    }

    /**
     * Copies the file at download root + the entity's current localPath to the path built by
     * getNewName, which is the same folder with the title as the file name. InsertDownDatas calls
     * this before setNewLocalPath, so localPath still names the source file here. An IOException
     * is only logged, so the insert goes on and the row is still stored as finished.
     */
    private void copyLocalFile(CloudFileTransEntity etclist) {
        File oldFile = new File(CloudDiskSettingManager.getInstance().CLOUD_DRIVE_DOWNLOAD_ROOT_PATH + etclist.getLocalPath());
        File newFile = new File(getNewName(etclist));
        try {
            FileUtils.copy(oldFile, newFile);
        } catch (IOException e) {
            LogHelper.appendErrorAndLog(e, LogHelper.newBuilder("copyLocalFile failed : "), TAG);
        }

    }

    /**
     * Replaces the last "/"-separated segment of localPath with the title and prefixes the
     * download root. Example: root R, localPath "docs/a.txt", title "a(1).txt" gives R +
     * "docs/a(1).txt". A localPath of "" gives R + title. A trailing slash is dropped by split, so
     * with "docs/" the title replaces "docs".
     */
    private String getNewName(CloudFileTransEntity etclist) {
        String[] strList = etclist.getLocalPath().split("/");
        int len = strList.length;
        strList[len - 1] = etclist.getTitle();
        StringBuilder localPath = new StringBuilder();
        localPath.append(CloudDiskSettingManager.getInstance().CLOUD_DRIVE_DOWNLOAD_ROOT_PATH + strList[0]);

        for(int i = 1; i < strList.length; ++i) {
            localPath.append("/").append(strList[i]);
        }

        return localPath.toString();
    }

    /**
     * Builds the same relative path as setNewLocalPath, using the entity's current title, prefixes
     * the download root, and reports whether that file exists. The renaming loop in
     * InsertDownDatas calls this after each title change, so every check sees the latest candidate
     * name.
     */
    private boolean isFileNameExist(CloudFileTransEntity etclist) {
        String[] strList = etclist.getLocalPath().split("/");
        int len = strList.length;
        strList[len - 1] = etclist.getTitle();
        StringBuilder localPath = new StringBuilder();
        localPath.append(strList[0]);

        for(int i = 1; i < strList.length; ++i) {
            localPath.append("/").append(strList[i]);
        }
        String realPath = CloudDiskSettingManager.getInstance().CLOUD_DRIVE_DOWNLOAD_ROOT_PATH + localPath.toString();
        FileWrapper fileWrapper = new FileWrapper(realPath);
        return fileWrapper.exists();
    }

    /**
     * Rewrites localPath so that its last segment is the current title. The download root is not
     * added, so the stored localPath stays relative to the root, which is the form that
     * updateStatusByMd5AndFileId rebuilds by stripping the root.
     */
    private void setNewLocalPath(CloudFileTransEntity etclist) {
        String[] strList = etclist.getLocalPath().split("/");
        int len = strList.length;
        strList[len - 1] = etclist.getTitle();
        StringBuilder localPath = new StringBuilder();
        localPath.append(strList[0]);

        for(int i = 1; i < strList.length; ++i) {
            localPath.append("/").append(strList[i]);
        }

        etclist.setLocalPath(localPath.toString());
    }

    /**
     * Inserts download tasks in one transaction. It returns 0 when every entity went in normally,
     * -2 when at least one was skipped as a duplicate or matched a local copy, and -1 when no
     * database is available or anything throws. On -1 the whole batch is rolled back, but file
     * copies and EventBus posts already made are not undone.
     */
    public int InsertDownDatas(List<CloudFileTransEntity> entities) {
        LogUtil2.log(TAG, LogHelper.newBuilder("InsertDatas   ").append(entities.toString()).toString());
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return -1;
        }

        int result = 0;
        try {
            db.beginTransaction();

            for (CloudFileTransEntity etclist: entities) {
                // A row counts as a duplicate when it is a download-type row (transferType 1) with
                // the same fileId, md5 and localPath and a status below 10. The check uses
                // localPath before any renaming below.
                String selection = "fileId = ? AND md5 = ? AND transferType = ? AND localPath = ? AND transferStatus < ?";

                String[] selectionArgs = {
                        etclist.getFileId(),
                        etclist.getMd5(),
                        String.valueOf(1),
                        etclist.getLocalPath(),
                        String.valueOf(10),
                };

                // queryNumEntries returns a long count of matching rows; any count above zero
                // skips this entity.
                if ((int) DatabaseUtils.queryNumEntries(db, "cloud_disk_transfer", selection, selectionArgs) > 0) {
                    LogUtil2.log(TAG, "repeat ignored, item = " + etclist.getTitle());
                    // The -2 is kept for the whole call, but the loop goes on with the remaining
                    // entities.
                    result = -2;
                    continue;
                }
                // Split the title into base name and extension
                String[] fileNames = etclist.getTitle().split("\\.");
                // Everything before the last dot becomes the base name. For example, "a.b.txt"
                // gives fName "a.b" and extName "txt", "readme" gives "readme" and "", and
                // ".bashrc" gives "" and "bashrc". Because split drops trailing empty strings,
                // "a." gives "a" with no extension.
                String fName = fileNames[0];
                if (fileNames.length > 2) {
                    for(int j = 1; j < fileNames.length - 1; ++j) {
                        fName = fName + "." + fileNames[j];
                    }
                }
                String extName = "";
                if (fileNames.length >= 2) {
                    extName = fileNames[fileNames.length - 1];
                }

                // Number the title until no local file has that name
                int k;
                String tmpName;
                // Each new candidate is built from the original base name, so the names tried are
                // "a(1).txt", then "a(2).txt", never "a(1)(2).txt". After 1000 attempts the loop
                // stops, and the last title, "a(1000).txt", is kept without being checked.
                for(k = 0; k < 1000 && isFileNameExist(etclist); ++k) {
                    tmpName = fName + "(" + (k + 1) + ")";
                    if (!TextUtils.isEmpty(extName)) {
                        tmpName = tmpName + "." + extName;
                    }
                    etclist.setTitle(tmpName);
                }
                // When MD5CheckFileManager reports a match for the renamed entity, the row is
                // stored already finished or already failed instead of waiting to be downloaded,
                // and the call reports -2.
                if (MD5CheckFileManager.isSameFileLocalAndCloud(etclist)) {
                    result = -2;
                    // Free space after the file must stay above 50 MiB (52,428,800 bytes).
                    // Example: with 100 MiB free, a 40 MiB file leaves 60 MiB, so it is copied and
                    // marked LOAD_FINISH. An 80 MiB file leaves 20 MiB, so it is marked LOAD_FAIL
                    // with LOCAL_SPACE_INSUFFICIENT.
                    long freeSpace = CloudDiskUtil.getAvailStorage() - etclist.getSize();
                    if (freeSpace > 50 * 1024 * 1024) {
                        etclist.setTransferStatus(TransferStatusType.LOAD_FINISH);
                        etclist.setUpdateTime(System.currentTimeMillis());
                        // The copy must run before setNewLocalPath, because copyLocalFile reads
                        // from the old localPath and writes to the renamed path.
                        this.copyLocalFile(etclist);
                        // Posted on the default EventBus for each entity that is completed from
                        // the local copy, so subscribers can refresh.
                        RestoreNotify restoreNotify = new RestoreNotify(true);
                        EventBus.getDefault().post(restoreNotify);
                    } else {

                        etclist.setTransferStatus(TransferStatusType.LOAD_FAIL);
                        etclist.setFailReason(TransferWarn.LOCAL_SPACE_INSUFFICIENT);
                        etclist.setUpdateTime(System.currentTimeMillis());
                        // The listener is optional; it is told about the space shortage only when
                        // one is registered.
                        if (CloudTransferManager.getInstance().getDownListener() != null) {
                            CloudTransferManager.getInstance().getDownListener().onRefreshData(CloudTransferManager.SPACE_NOT_ENOUGH);
                        }
                    }
                }

                // Every inserted row gets the current time as createTime. The queue queries sort
                // on createTime ascending, so this sets the order of downloads.
                etclist.setCreateTime(System.currentTimeMillis());
                // Must run after the copy and before the insert, so that the stored localPath
                // names the renamed file.
                this.setNewLocalPath(etclist);
                this.insertSingleEntity(etclist);
            }
            // Committed only after every entity was processed. An exception on any one entity
            // rolls back the rows already inserted in this call.
            db.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
            LogUtil2.logError(TAG, String.valueOf(e));
            return -1;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts upload tasks in one transaction, skipping an entity when an upload-type row
     * (transferType 0) with the same localPath and pageId and a status compared against 10 by
     * SqlExpression.low already exists. It returns true even when every entity was skipped. It
     * returns false when there is no database or an exception rolls back the batch.
     */
    public boolean InsertUPDatas(List<CloudFileTransEntity> entities) {
        LogUtil2.log(TAG, LogHelper.newBuilder("InsertUPDatas   ").append(entities.toString()).toString());
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }

        boolean result = true;
        try {
            db.beginTransaction();

            for (CloudFileTransEntity entity: entities) {
                // The four "?" placeholders are bound in order to localPath, 10, 0 and pageId by
                // the execute call below, so the placeholder order and the argument order must
                // change together.
                QueryStatement queryStatement = QueryStatement.select("*")
                        .from("cloud_disk_transfer")
                        .where(SqlExpression.equal("localPath", "?"))
                        .and(SqlExpression.low("transferStatus", "?"))
                        .and(SqlExpression.equal("transferType", "?"))
                        .and(SqlExpression.equal("pageId", "?"))
                        .toQuery();
                // A count of zero or less means no such row exists, and the entity is inserted.
                int count = DatabaseActions.loadCount(
                        queryStatement.execute(db, entity.getLocalPath(), String.valueOf(10), String.valueOf(0), String.valueOf(entity.getPageId()))
                );

                if (count <= 0) {
                    insertSingleEntity(entity);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            LogUtil2.logError(TAG, String.valueOf(e));
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * Inserts one row built by TransferModelFactory.extractFromModel. When called from the batch
     * inserts, it runs inside their transaction because it uses the same cached handle. The
     * boolean from DatabaseActions.insertOne is returned, but the batch callers ignore it.
     */
    public boolean insertSingleEntity(@NonNull CloudFileTransEntity entity) {
        LogUtil2.log(TAG, String.format("insert entity = %s", com.android.ex.chips.util.CloudUtils.toJson(entity)));
        SQLiteDatabase db = getDatabase();
        return DatabaseActions.insertOne(db, "cloud_disk_transfer", transferModelFactory, entity);
    }

    /**
     * Deletes by the "id" column, which holds the global id written by extractFromModel, not by
     * the "_id" row key used elsewhere. Returns true only when at least one row was removed.
     */
    public boolean deleteEntitie(String _id) {
        SQLiteDatabase db = getDatabase();
        return DatabaseActions.delete(db, "cloud_disk_transfer", "id=?", _id) > 0;
    }

    /**
     * Deletes all rows whose _id is in the set, in one statement within a transaction. Returns
     * false when there is no database or the delete throws.
     */
    public boolean deleteEntities(Set<String> fids) {
        LogUtil2.log(TAG, String.format("delete fid = %s", fids));
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }

        boolean result = true;
        // One placeholder per id; the ids are bound as arguments
        StringBuilder b = new StringBuilder("_id IN (");
        for (String id : fids) {
            b.append("?").append(",");
        }
        // Turns the trailing comma into the closing parenthesis. Three ids give "_id IN (?,?,?)".
        // An empty set replaces the "(" itself and gives "_id IN )", which SQLite rejects, so the
        // call logs the error and returns false.
        final String whereClause = b.replace(b.length() - 1, b.length(), ")").toString();
        LogHelper.concatAndLog("语句", whereClause, TAG);
        try {
            db.beginTransaction();
            // The array has one element per placeholder, because both come from the same set.
            db.delete("cloud_disk_transfer", whereClause, fids.toArray(new String[0]));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            LogUtil2.logError(TAG, String.valueOf(e));
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * A null where clause removes every row of the table. Returns false only when there is no
     * database or the delete throws.
     */
    public boolean deleteAllData() {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }

        boolean result = true;
        try {
            db.beginTransaction();
            db.delete("cloud_disk_transfer", null, null);
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            result = false;
            LogUtil2.logError(TAG, String.valueOf(e));
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Finds rows of the given type with the given md5 and localPath whose status is compared
     * against status through SqlExpression.low, oldest createTime first. transferType and status
     * are handed to SqlExpression as values rather than "?", so only md5 and localPath are bound
     * when the query runs.
     */
    @NonNull
    public List<CloudFileTransEntity> successQueryByMd5AndFilePath(
            String transferType,
            String md5,
            String status,
            String localPath) {
        LogUtil2.log(TAG, String.format("insert md5 = %s", md5));
        LogUtil2.log(TAG, String.format("insert filePath = %s", localPath));

        SQLiteDatabase db = getDatabase();
        QueryStatement queryStatement = QueryStatement.select("*")
                .from("cloud_disk_transfer")
                .where(SqlExpression.equal("transferType", transferType))
                .and(SqlExpression.equal("md5", "?"))
                .and(SqlExpression.equal("localPath", "?"))
                .and(SqlExpression.low("transferStatus", status))
                .orderBy("createTime", "ASC")
                .toQuery();
        Cursor c = queryStatement.execute(db, md5, localPath);

        return DatabaseActions.loadList(transferModelFactory, c);
    }

    /**
     * Returns every row of one transfer type, oldest createTime first. The type is bound through
     * the single placeholder.
     */
    @NonNull
    public List<CloudFileTransEntity> queryByTransferType(String transferType) {
        SQLiteDatabase db = getDatabase();
        QueryStatement queryStatement = QueryStatement.select("*")
                .from("cloud_disk_transfer")
                .where(SqlExpression.equal("transferType", "?"))
                .orderBy("createTime", "ASC")
                .toQuery();
        Cursor c = queryStatement.execute(db, transferType);

        return DatabaseActions.loadList(transferModelFactory, c);
    }

    /**
     * Same as successQueryByMd5AndFilePath, but status must match exactly. The three bound
     * arguments follow the placeholder order: md5, status, localPath.
     */
    @NonNull
    public List<CloudFileTransEntity> queryByMd5AndFilePath(String transferType,
                                                            String md5,
                                                            String status,
                                                            String localPath) {
        LogUtil2.log(TAG, String.format("insert md5 = %s", md5));
        LogUtil2.log(TAG, String.format("insert filePath = %s", localPath));

        SQLiteDatabase db = getDatabase();
        QueryStatement queryStatement = QueryStatement.select("*")
                .from("cloud_disk_transfer")
                .where(SqlExpression.equal("transferType", transferType))
                .and(SqlExpression.equal("md5", "?"))
                .and(SqlExpression.equal("transferStatus", "?"))
                .and(SqlExpression.equal("localPath", "?"))
                .orderBy("createTime", "ASC")
                .toQuery();
        Cursor c = queryStatement.execute(db, md5, status, localPath);

        return DatabaseActions.loadList(transferModelFactory, c);
    }

    /**
     * Uses the entity's in-memory status as the status the row must still have, so the update is
     * skipped, returning false, when the stored status has already moved on. applyId is passed as
     * null, which writes NULL into that column.
     */
    public boolean updateTransferStatusAndWarnTips(CloudFileTransEntity entity, int toTransferStatus, int failReason) {
        return updateStatusAndWarnTips(
                entity.getMd5(),
                entity.getLocalPath(),
                entity.getTransferType() + "",
                entity.getTransferStatus() + "",
                toTransferStatus + "",
                failReason + "",
                null
        );
    }

    /**
     * Fixes the required current status at 2, the status that saveFileId writes, so only rows in
     * that state are changed.
     */
    public boolean updateUploadingTasksStatusAndWarnTips(String md5, String localPath, String transferType,
                                                         String toTransferStatus, String failStatus, String applyId) {
        return updateStatusAndWarnTips(
                md5, localPath,
                transferType, String.valueOf(2), toTransferStatus,
                failStatus, applyId
        );
    }

    /**
     * Moves the row matching type, current status, md5 and localPath to toTransferStatus, writing
     * failReason and applyId. Returns false when there is no database or no row matches. A
     * failStatus that does not parse as an int, null included, throws inside the try, so nothing
     * is committed and false is returned.
     */
    public boolean updateStatusAndWarnTips(String md5, String localPath, String transferType,
                                           String fromStatus, String toTransferStatus, String failStatus,
                                           String applyId) {
        StringBuilder builder = LogHelper.concatToBuilder("updateUploadingTasksStatusAndWarnTips md5 = ", md5,
                "; localPath =", localPath, "-------transType=");
        LogHelper.appendAll(builder, transferType, "-------toTransferStatus=", toTransferStatus, "-------failStatus=");
        LogHelper.appendAndLog(builder, failStatus, TAG);

        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }

        boolean result = true;
        // One where clause and one argument array serve both the existence query and the update,
        // so the rows that are checked are the rows that change.
        final String whereClause =
                new StringBuffer()
                        .append("transferType").append("=? AND ")
                        .append("transferStatus").append("=?").append(" AND ")
                        .append("md5").append("=?").append(" AND ")
                        .append("localPath").append("=?")
                        .toString();
        final String[] whereArgv = new String[]{transferType, fromStatus, md5, localPath};
        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.query("cloud_disk_transfer", null, whereClause, whereArgv, null, null, null);
            // The cursor only proves that a match exists. Returning here skips
            // setTransactionSuccessful, so endTransaction commits nothing.
            if (null == cursor || !cursor.moveToFirst()) {
                return false;
            }
            ContentValues v = new ContentValues();
            v.put("transferStatus", toTransferStatus);
            v.put("failReason", failStatus);
            v.put("applyId", applyId);
            // A failReason of 10 or 13 also resets the stored progress to 0. Other values leave
            // the progress unchanged.
            if (Integer.parseInt(failStatus) == 10 || Integer.parseInt(failStatus) == 13) {
                v.put("transferProgress", 0);
            }
            db.update("cloud_disk_transfer", v, whereClause, whereArgv);
            LogUtil2.log(TAG, "updateUploadingTasksStatusAndWarnTips executed");
            result = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.logError(TAG, String.valueOf(e));
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return result;
    }

    /**
     * Like updateStatusAndWarnTips, but it always resets transferProgress to 0 and stores warnTips
     * in failReasonStr. failStatus is written as given and never parsed, so a non-numeric value
     * does not fail here.
     */
    public boolean updateStatusAndSaveWarnTips(String md5, String localPath, String transferType, String fromStatus,
                                               String toTransferStatus, String failStatus, String warnTips,
                                               String applyId) {
        StringBuilder builder = LogHelper.concatToBuilder("updateUploadingTasksStatusAndWarnTips md5 = ", md5,
                "; localPath =", localPath, "-------transType=");
        LogHelper.appendAll(builder, transferType, "-------toTransferStatus=", toTransferStatus, "-------failStatus=");
        LogHelper.appendAndLog(builder, failStatus, TAG);

        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }

        boolean result = true;
        final String whereClause =
                new StringBuffer()
                        .append("transferType").append("=? AND ")
                        .append("transferStatus").append("=?").append(" AND ")
                        .append("md5").append("=?").append(" AND ")
                        .append("localPath").append("=?")
                        .toString();
        final String[] whereArgv = new String[]{transferType, fromStatus, md5, localPath};
        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.query("cloud_disk_transfer", null, whereClause, whereArgv, null, null, null);
            if (null == cursor || !cursor.moveToFirst()) {
                return false;
            }
            ContentValues v = new ContentValues();
            v.put("transferStatus", toTransferStatus);
            v.put("failReason", failStatus);
            v.put("transferProgress", 0);
            v.put("failReasonStr", warnTips);
            v.put("applyId", applyId);
            db.update("cloud_disk_transfer", v, whereClause, whereArgv);
            LogUtil2.log(TAG, "updateUploadingTasksStatusAndWarnTips executed");
            result = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.logError(TAG, String.valueOf(e));
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return result;
    }

    /**
     * Matches on the row _id alone, whatever the transfer type, and writes only transferStatus and
     * failReason. Returns false when there is no database, no row has that _id, or the update
     * throws.
     */
    public boolean updateTranferStatusBy_ID(String transferStatus, int id, String failReason) {
        SQLiteDatabase db = this.getDatabase();
        if (db == null) {
            return false;
        } else {
            boolean result = true;
            String whereClause = "_id=?";
            String[] whereArgv = new String[]{String.valueOf(id)};
            Cursor cursor = null;

            try {
                db.beginTransaction();
                cursor = db.query("cloud_disk_transfer", null, whereClause, whereArgv, null, null, null);
                if (null == cursor || !cursor.moveToFirst()) {
                    return false;
                }

                ContentValues v = new ContentValues();
                v.put("transferStatus", transferStatus);
                v.put("failReason", failReason);
                db.update("cloud_disk_transfer", v, whereClause, whereArgv);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil2.logError("CloudDiskTransferManagerDbHelper", String.valueOf(e));
                result = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                db.endTransaction();
            }

            return result;
        }
    }

    /**
     * Writes md5 and uniqueId (from serverId) on the row with this _id. versionNo goes into the
     * "size" column only when it is positive, so 0 or a negative value leaves the stored size as
     * it was.
     */
    public boolean updateMD5By_ID(String md5, int id, String serverId, long versionNo) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }
        boolean result = true;

        String whereClause = "_id=?";
        String[] whereArgv = new String[]{String.valueOf(id)};
        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.query("cloud_disk_transfer", null, whereClause, whereArgv, null, null, null);
            if (null == cursor || !cursor.moveToFirst()) {
                return false;
            }
            ContentValues v = new ContentValues();
            v.put("md5", md5);
            v.put("uniqueId", serverId);
            if (versionNo > 0) {
                v.put("size", versionNo);
            }
            db.update("cloud_disk_transfer", v, "_id=?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.logError(TAG, String.valueOf(e));
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return result;
    }

    /**
     * Matches on _id and transferType, writes the new status, reason and size, and blanks md5 and
     * applyId to empty strings. Later lookups by md5 therefore no longer find this row until a new
     * md5 is stored.
     */
    public boolean updateStatueByFileChange(String _id, String transferType, String transferStatus, String reason, long newSize) {
        SQLiteDatabase db = this.getDatabase();
        if (db == null) {
            LogUtil2.log(TAG, "updateStatueByApplyFail db is null  success id false ");
            return false;
        } else {
            boolean result = true;
            StringBuffer whereClauseBuffer = new StringBuffer();
            whereClauseBuffer.append("_id").append("=? AND ");
            whereClauseBuffer.append("transferType").append("=?");
            String[] whereArgv = new String[]{_id, transferType};
            Cursor cursor = null;

            try {
                db.beginTransaction();
                cursor = db.query("cloud_disk_transfer", null,
                        whereClauseBuffer.toString(), whereArgv, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    LogUtil2.log(TAG, "updateStatueByApplyFail is success=false");
                    return false;
                }
                ContentValues v = new ContentValues();
                v.put("transferStatus", transferStatus);
                v.put("failReason", reason);
                v.put("md5", "");
                v.put("applyId", "");
                v.put("size", newSize);
                db.update("cloud_disk_transfer", v, whereClauseBuffer.toString(), whereArgv);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                result = false;
                LogUtil2.logError(TAG, String.valueOf(e));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }

            return result;
        }
    }

    /**
     * Matches on _id and transferType, writes status and reason, and blanks applyId. Progress is
     * reset to 0 only when reason parses to 10. A non-numeric reason throws, so nothing is
     * committed and false is returned.
     */
    public boolean updateStatueByApplyFail(String _id, String transferType, String transferStatus, String reason) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            LogUtil2.log(TAG, "updateStatueByApplyFail db is null  success id false ");
            return false;
        }
        boolean result = true;
        StringBuffer whereClauseBuffer = new StringBuffer();
        whereClauseBuffer.append("_id").append("=? AND ");
        whereClauseBuffer.append("transferType").append("=?");
        String[] whereArgv = {_id, transferType};
        Cursor cursor = null;

        try {
            db.beginTransaction();
            cursor = db.query("cloud_disk_transfer", null,
                    whereClauseBuffer.toString(), whereArgv, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                LogUtil2.log(TAG, "updateStatueByApplyFail is success=false");
                return false;
            }
            ContentValues v = new ContentValues();
            v.put("transferStatus", transferStatus);
            v.put("failReason", reason);
            if (Integer.parseInt(reason) == 10) {
                v.put("transferProgress", 0);
            }
            v.put("applyId", "");
            db.update("cloud_disk_transfer", v, whereClauseBuffer.toString(), whereArgv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.logError(TAG, String.valueOf(e));
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }

        return result;
    }

    /**
     * toTransferStatus filters rather than writes: only a row already in that status with this
     * md5, localPath and type gets the new progress and the current time. A row in any other
     * status is left alone, and false is returned.
     */
    public boolean updateProgressByMd5(String md5, String filePath,
                                       String transferType, String progres,
                                       String toTransferStatus) {
        LogUtil2.log(TAG, String.format("updateStatusByMd5AndFileId fileMd5 = %s", md5));
        LogUtil2.log(TAG, String.format("updateStatusByMd5AndFileId filePath = %s", filePath));
        LogUtil2.log(TAG, String.format("updateStatusByMd5AndFileId transferType = %s", transferType));
        LogUtil2.log(TAG, String.format("updateStatusByMd5AndFileId progress = %s", progres));
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }
        boolean result = true;

        StringBuffer whereClauseBuffer = new StringBuffer();
        whereClauseBuffer.append("md5").append("=? AND ");
        whereClauseBuffer.append("localPath").append("=? AND ");
        whereClauseBuffer.append("transferStatus").append("=? AND ");
        whereClauseBuffer.append("transferType").append("=?");

        String[] whereArgv = {md5, filePath, toTransferStatus, transferType};
        Cursor cursor = null;

        try {
            db.beginTransaction();
            cursor = db.query("cloud_disk_transfer", null,
                    whereClauseBuffer.toString(), whereArgv, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            ContentValues v = new ContentValues();
            LogUtil2.log(TAG, String.format("updateStatusByMd5AndFileId progres2 = %s", progres));
            v.put("transferProgress", progres);
            v.put("updateTime", System.currentTimeMillis());
            db.update("cloud_disk_transfer", v, whereClauseBuffer.toString(), whereArgv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.logError(TAG, String.valueOf(e));
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }

        return result;
    }

    /**
     * Matches on _id and transferType, sets the status, and sets fileId only when it is non-null.
     * applyId is always written, so passing null stores NULL.
     */
    public boolean updateStatusByID(String _id, String fileId, int toTransferStatus,
                                    int transferType, String applyId) {
        LogUtil2.log(TAG, "updateStatusByID _id =" + _id);
        LogUtil2.log(TAG, "updateStatusByID status =" + toTransferStatus);
        LogHelper.appendNumberAndLog(new StringBuilder().append("updateStatusByID transferType ="), transferType, TAG);
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        } else {
            boolean result = true;
            String whereClause = "_id= ? AND transferType=?";
            String[] whereArgv = {_id, String.valueOf(transferType)};
            Cursor cursor = null;
            try {
                db.beginTransaction();
                cursor = db.query("cloud_disk_transfer", null, whereClause, whereArgv, null, null, null);
                if (null == cursor || !cursor.moveToFirst()) {
                    return false;
                }
                ContentValues v = new ContentValues();
                v.put("transferStatus", toTransferStatus);
                if (fileId != null) {
                    v.put("fileId", fileId);
                }
                v.put("applyId", applyId);
                db.update("cloud_disk_transfer", v, whereClause, whereArgv);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil2.logError(TAG, String.valueOf(e));
                result = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
            return result;
        }
    }

    /**
     * Matches on _id and transferType and sets the status. failReason is written only when it is
     * neither null nor empty, otherwise the stored reason stays.
     */
    public boolean updateStatusById(String _id, int toState, int transferType, String failReason) {
        LogUtil2.log(TAG, "updateStatusById _id =" + _id);
        LogUtil2.log(TAG, "updateStatusById state =" + toState);
        LogHelper.appendNumberAndLog(new StringBuilder().append("updateStatusById transferType ="), transferType, TAG);
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        } else {
            boolean result = true;
            String whereClause = "_id=? AND transferType=?";
            String[] whereArgv = {_id, String.valueOf(transferType)};
            Cursor cursor = null;
            try {
                db.beginTransaction();
                cursor = db.query("cloud_disk_transfer", null, whereClause, whereArgv, null, null, null);
                if (null == cursor || !cursor.moveToFirst()) {
                    return false;
                }
                ContentValues v = new ContentValues();
                v.put("transferStatus", toState);
                if (!TextUtils.isEmpty(failReason)) {
                    v.put("failReason", failReason);
                }
                db.update("cloud_disk_transfer", v, whereClause, whereArgv);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil2.logError(TAG, String.valueOf(e));
                result = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
            return result;
        }
    }

    /**
     * Matches on transferType and _id, then stores the global id, status 10, lmtime as updateTime,
     * and the title.
     */
    public boolean updateEntity(String id, long lmtime, String _id, String title, int transferType) {
        LogHelper.concatAndLog("save success _id = ", _id, TAG);
        LogUtil2.log(TAG, String.format("updateOrInsertEntity entity = %s", id));
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }
        boolean result = true;
        String whereClause = "transferType=? AND _id=?";
        String[] whereArgv = {String.valueOf(transferType), _id};
        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.query("cloud_disk_transfer", null, whereClause, whereArgv, null, null, null);
            if (null == cursor || !cursor.moveToFirst()) {
                return false;
            }
            ContentValues v = new ContentValues();
            v.put("id", id);
            v.put("transferStatus", 10);
            v.put("updateTime", lmtime);
            v.put("title", title);
            db.update("cloud_disk_transfer", v, whereClause, whereArgv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.logError(TAG, String.valueOf(e));
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return result;
    }

    /**
     * The state argument is bound to the transferType column, not to transferStatus. The matching
     * row gets status 10 and the current time as updateTime.
     */
    public boolean updateDownSuccessEntity(String id, int state) {
        LogHelper.concatAndLog("save success _id = ", id, TAG);
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }
        boolean result = true;
        StringBuffer whereClauseBuffer = new StringBuffer();
        whereClauseBuffer.append("transferType").append("=? AND ");
        whereClauseBuffer.append("_id").append("=?");
        String[] whereArgv = {String.valueOf(state), id};
        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.query("cloud_disk_transfer", null, whereClauseBuffer.toString(), whereArgv, null, null, null);
            if (null == cursor || !cursor.moveToFirst()) {
                return false;
            }
            ContentValues v = new ContentValues();
            v.put("transferStatus", 10);
            v.put("updateTime", System.currentTimeMillis());
            db.update("cloud_disk_transfer", v, whereClauseBuffer.toString(), whereArgv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.logError(TAG, String.valueOf(e));
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return result;
    }

    /**
     * Matches on _id and transferType. A null applyId is stored as an empty string. isExist true
     * sets transferProgress to "1". isExist is unboxed, so passing null throws inside the try, and
     * false is returned with nothing committed.
     */
    public boolean updateApplyID(String id, String transferType, Boolean isExist, String applyId) {

        LogUtil2.log(TAG, String.format("updateStatusByMd5AndFileId _id = %s", id));
        LogUtil2.log(TAG, String.format("updateStatusByMd5AndFileId transferType = %s", transferType));
        LogUtil2.log(TAG, String.format("updateStatusByMd5AndFileId isExist = %s", isExist));
        LogUtil2.log(TAG, String.format("updateStatusByMd5AndFileId applyId = %s", applyId));

        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        } else {
            boolean result = true;

            StringBuffer whereClauseBuffer = new StringBuffer();
            whereClauseBuffer.append("_id").append("=? AND ");
            whereClauseBuffer.append("transferType").append("=?");
            String[] whereArgv = {
                    id,
                    transferType
            };
            Cursor cursor = null;

            try {
                db.beginTransaction();
                cursor = db.query("cloud_disk_transfer", null, whereClauseBuffer.toString(), whereArgv, null, null, null);
                if (null == cursor || !cursor.moveToFirst()) {
                    return false;
                } else {
                    ContentValues v = new ContentValues();
                    if (applyId != null) {
                        v.put("applyId", applyId);
                    } else {
                        v.put("applyId", "");
                    }
                    if (isExist) {
                        v.put("transferProgress", String.valueOf(1));
                    }
                    v.put("updateTime", System.currentTimeMillis());
                    db.update(
                            "cloud_disk_transfer",
                            v, whereClauseBuffer.toString(),
                            whereArgv
                    );
                    db.setTransactionSuccessful();
                }
            }   catch (Exception e) {
                LogUtil2.logError(TAG, String.valueOf(e));
                result = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }

            return result;
        }
    }

    /**
     * Sets every row of the type whose status is below 10 to toStatus in one statement, with no
     * existence check, so it returns true even when no row changed. For type 0 moving to status 3,
     * applyId is cleared as well.
     */
    public boolean updateAllPauseOrContinueByStatus(int transferType, int toStatus) {
        SQLiteDatabase db = this.getDatabase();
        if (db == null) {
            return false;
        }

        boolean result = true;

        StringBuffer whereClause = new StringBuffer();
        whereClause.append("transferType").append("=? AND ");
        whereClause.append("transferStatus").append("<?");

        String[] whereArgv = {String.valueOf(transferType), String.valueOf(10)};
        try {
            db.beginTransaction();
            ContentValues v = new ContentValues();
            v.put("transferStatus", String.valueOf(toStatus));
            if (transferType == 0 && toStatus == 3) {
                v.put("applyId", "");
            }
            db.update("cloud_disk_transfer", v, whereClause.toString(), whereArgv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.logError(TAG, String.valueOf(e));
            result = false;
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * When pausing, for each listed entity that is downloading, the sync manager is asked to clear
     * cached files. Each uploading one has its sync cancelled and the space held under its applyId
     * freed. The status change then applies to every unfinished row of the type, listed or not. A
     * null or empty list does nothing. The result is always true, even when the bulk update fails.
     */
    public boolean updateAllPauseOrContinue(List<CloudFileTransEntity> entities, int transferType, boolean pause) {
        LogUtil2.log(TAG, LogHelper.newBuilder("updateAllPauseOrContinue begin ").append(System.currentTimeMillis()).toString());
        if (entities != null && entities.size() > 0) {
            for (CloudFileTransEntity entity: entities) {
                if (pause) {
                    if (entity.getTransferStatus() == TransferStatusType.DOWN_LOADING) {
                        CloudSyncFilesManager manager = CloudSyncFilesManager.getInstance();
                        List arrayList = CloudTransferManager
                                .getInstance()
                                .streamSyncFileParamsList(entity);
                        manager.postClearCacheFiles(null, arrayList, false);
                    } else if (entity.getTransferStatus() == TransferStatusType.UP_LOADING) {
                        CloudSyncFilesManager manager = CloudSyncFilesManager.getInstance();
                        List arrayList = CloudTransferManager
                                .getInstance()
                                .streamSyncFileParamsList(entity);
                        manager.postCancelFiles(null, arrayList, false);
                        CloudDiskManager.getInstance().freeSpace(entity.getApplyId());
                    }
                }
            }

            if (pause) {
                updateAllPauseOrContinueByStatus(transferType, TransferStatusType.PAUSE);
            } else {
                updateAllPauseOrContinueByStatus(transferType, TransferStatusType.WAIT_LOAD);
            }

        }
        LogUtil2.log(TAG, LogHelper.newBuilder("updateAllPauseOrContinue end ").append(System.currentTimeMillis()).toString());
        return true;
    }

    /**
     * Returns the oldest rows of the type that are in WAIT_LOAD or NET_ERROR, at most limit of
     * them.
     */
    public List<CloudFileTransEntity> getWaitAndNetErrorList(int transferType, int limit) {
        List<CloudFileTransEntity> entities = this.queryDataByTwoStatuses(transferType,TransferStatusType.WAIT_LOAD, TransferStatusType.NET_ERROR, limit);
        return entities;
    }


    /**
     * Updates only the newest row, the one with the highest _id, that matches md5, fileId, type,
     * relative localPath and current status. A failReson of -1 leaves the stored reason unchanged.
     * Returns false when there is no database, no row matches, or anything throws.
     */
    public boolean updateStatusByMd5AndFileId(String md5, String fileId, int transferType, String filePath,
                                              int toTransferStatus, int failReson, int transferStatus) {
        LogUtil2.log(TAG, String.format("updateStatusByMd5AndFileId entity = %s", fileId));
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }
        boolean result = true;

        int rootPathLength = CloudDiskSettingManager.CLOUD_DRIVE_DOWNLOAD_ROOT_PATH.length();
        String localPath;
        // Strips the download root to recover the relative localPath stored in the table. Example:
        // root R of length 20 and filePath R + "docs/a.txt" give "docs/a.txt". A filePath no
        // longer than the root gives "".
        if (filePath.length() > rootPathLength) {
            localPath = filePath.substring(rootPathLength);
        } else {
            localPath = "";
        }
        LogHelper.concatAndLog("updateStatusByMd5AndFileId localPath = ", localPath, TAG);

        try {
            db.beginTransaction();

            QueryStatement queryStatement = QueryStatement.select("*")
                    .from("cloud_disk_transfer")
                    .where(SqlExpression.equal("md5", "?"))
                    .and(SqlExpression.equal("fileId", "?"))
                    .and(SqlExpression.equal("transferType", "?"))
                    .and(SqlExpression.equal("localPath", "?"))
                    .and(SqlExpression.equal("transferStatus", "?"))
                    .orderBy("_id", "DESC")
                    .toQuery();
            Cursor cursor = queryStatement.execute(db, md5, fileId, String.valueOf(transferType), localPath, String.valueOf(transferStatus));

            List<CloudFileTransEntity> entities = DatabaseActions.loadList(transferModelFactory, cursor);

            if (entities == null || entities.size() <= 0) {
                LogUtil2.log(TAG, "entity size is null");
                return false;
            }
            LogUtil2.log(TAG, "entity size=" + entities.size());
            CloudFileTransEntity entity = entities.get(0);
            LogUtil2.log(TAG, "entity _id=" + entity.get_id());


            ContentValues v = new ContentValues();
            v.put("transferStatus", toTransferStatus);
            v.put("updateTime", System.currentTimeMillis());
            if (failReson != -1) {
                v.put("failReason", failReson);
            }
            // The update targets the chosen row by _id, so other rows with the same fields keep
            // their status.
            db.update("cloud_disk_transfer", v, "_id=?", new String[]{String.valueOf(entity.get_id())});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            LogUtil2.logError(TAG, String.valueOf(e));
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Gives every matching row (same md5, localPath and type, status below dataState) the fileId
     * and status 2, then returns those rows. It returns null when there is no database, no row
     * matches, or anything throws.
     */
    public List<CloudFileTransEntity> saveFileId(String md5, String localPath,
                                                 String fileId, String dataState,
                                                 String transferType) {
        Cursor cursor = null;
        LogUtil2.log(TAG, String.format("saveFileId entity = %s", md5));
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }

        StringBuffer whereClause = new StringBuffer();
        whereClause.append("md5").append("=? AND ");
        whereClause.append("localPath").append("=? AND ");
        whereClause.append("transferStatus").append("<? AND ");
        whereClause.append("transferType").append("=?");
        String[] whereArgv = {md5, localPath, dataState, transferType};
        try {
            db.beginTransaction();

            cursor = db.query("cloud_disk_transfer", null,
                    whereClause.toString(), whereArgv, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            ContentValues v = new ContentValues();
            v.put("fileId", fileId);
            v.put("transferStatus", String.valueOf(2));
            db.update("cloud_disk_transfer", v, whereClause.toString(), whereArgv);
            // Because the transaction is marked successful before the rows are loaded, a failure
            // while loading still commits the update, even though null is returned.
            db.setTransactionSuccessful();
            // Moves the cursor back before the first row, undoing the moveToFirst used as the
            // existence check, before the rows are loaded.
            cursor.moveToPrevious();
            List<CloudFileTransEntity> entities = DatabaseActions.loadList(transferModelFactory, cursor);
            if (entities != null) {
                // The cursor was read before the update, so the loaded entities hold the old
                // values. fileId and status are set again in memory to match what was written.
                for (CloudFileTransEntity entity : entities) {
                    entity.setFileId(fileId);
                    entity.setTransferStatus(TransferStatusType.UP_LOADING);
                }
            }
            return entities;
        } catch (Exception e) {
            LogUtil2.logError(TAG, String.valueOf(e));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Returns rows of the type in either status, oldest createTime first. The limit goes into both
     * the query and the loader.
     */
    public List<CloudFileTransEntity> queryDataByTwoStatuses(int transferType, int firstStatus, int secondStatus, int limit) {

        SQLiteDatabase db = this.getDatabase();
        QueryStatement queryStatement = QueryStatement.select("*")
                .from("cloud_disk_transfer")
                .where(SqlExpression.equal("transferType", String.valueOf(transferType)))
                .and(SqlExpression.equal("transferStatus", String.valueOf(firstStatus))
                        .or(SqlExpression.equal("transferStatus", String.valueOf(secondStatus))))
                .orderBy("createTime", "ASC")
                .limit(limit)
                .toQuery();
        Cursor cursor = queryStatement.execute(db);

        return DatabaseActions.loadList(transferModelFactory, cursor, limit);
    }

    /**
     * Counts rows of any type with status 0 or 6 from the cursor size, then closes the cursor. A
     * null cursor counts as 0.
     */
    public int getNetWaitList() {
        SQLiteDatabase db = getDatabase();

        QueryStatement queryStatement = QueryStatement.select("*")
                .from("cloud_disk_transfer")
                .where(SqlExpression.equal("transferStatus", String.valueOf(0))
                        .or(SqlExpression.equal("transferStatus", String.valueOf(6))))
                .orderBy("createTime", "ASC")
                .toQuery();
        Cursor cursor = queryStatement.execute(db);

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Returns rows of any type with status 1, 2 or 6, oldest first, for callers that want active
     * tasks together with network-blocked ones.
     */
    public List<CloudFileTransEntity> getAllTransferAndNetworkBlockTasks() {
        SQLiteDatabase db = getDatabase();
        QueryStatement queryStatement = QueryStatement.select("*")
                .from("cloud_disk_transfer")
                .where(SqlExpression.equal("transferStatus", String.valueOf(1)))
                .or(SqlExpression.equal("transferStatus", String.valueOf(2)))
                .or(SqlExpression.equal("transferStatus", String.valueOf(6)))
                .orderBy("createTime", "ASC")
                .toQuery();
        Cursor cursor = queryStatement.execute(db);

        return DatabaseActions.loadList(transferModelFactory, cursor);
    }

    /**
     * Like getAllTransferAndNetworkBlockTasks, except that a status 6 row is included only when
     * its failReason is 11 or 12.
     */
    public List<CloudFileTransEntity> getAllTransferAndWaitNetworkBlockTasks() {
        SQLiteDatabase db = getDatabase();
        QueryStatement queryStatement = QueryStatement.select("*")
                .from("cloud_disk_transfer")
                .where(SqlExpression.equal("transferStatus", String.valueOf(1)))
                .or(SqlExpression.equal("transferStatus", String.valueOf(2)))
                .or(SqlExpression.equal("transferStatus", String.valueOf(6))
                        .and(SqlExpression.equal("failReason", String.valueOf(11))
                                .or(SqlExpression.equal("failReason", String.valueOf(12)))))
                .orderBy("createTime", "ASC")
                .toQuery();
        Cursor cursor = queryStatement.execute(db);

        return DatabaseActions.loadList(transferModelFactory, cursor);
    }

    /**
     * Returns up to limit rows of the type that are in status 0 or have failReason 11 or 12,
     * oldest createTime first.
     */
    public List<CloudFileTransEntity> getWaitList(int transferType, int limit) {
        SQLiteDatabase db = getDatabase();

        QueryStatement queryStatement = QueryStatement.select("*")
                .from("cloud_disk_transfer")
                .where(SqlExpression.equal("transferType", String.valueOf(transferType)))
                .and(SqlExpression.equal("transferStatus", String.valueOf(0))
                        .or(SqlExpression.equal("failReason", String.valueOf(11))
                                .or(SqlExpression.equal("failReason", String.valueOf(12)))))
                .orderBy("createTime", "ASC")
                .limit(limit)
                .toQuery();
        Cursor cursor = queryStatement.execute(db);

        return DatabaseActions.loadList(transferModelFactory, cursor, limit);
    }

    /**
     * Counts rows of the type in either status. The moveToFirst test makes an empty cursor count
     * as 0, which is what getCount would give anyway, and the cursor is closed in both cases.
     */
    public int queryDatesByStatusSum(int transferType, int firstStatus, int secondStatus) {
        SQLiteDatabase db = this.getDatabase();
        QueryStatement queryStatement = QueryStatement.select("*")
                .from("cloud_disk_transfer")
                .where(SqlExpression.equal("transferType", String.valueOf(transferType)))
                .and(SqlExpression.equal("transferStatus", String.valueOf(firstStatus))
                        .or(SqlExpression.equal("transferStatus", String.valueOf(secondStatus))))
                .orderBy("createTime", "ASC")
                .toQuery();
        Cursor cursor = queryStatement.execute(db);

        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Counts rows of the type whose status is compared against 10 through SqlExpression.low, the
     * same threshold the bulk pause update uses.
     */
    public int queryDatesByStatusSum(int transferType) {
        SQLiteDatabase db = this.getDatabase();
        QueryStatement queryStatement = QueryStatement.select("*")
                .from("cloud_disk_transfer")
                .where(SqlExpression.equal("transferType", String.valueOf(transferType)))
                .and(SqlExpression.low("transferStatus", String.valueOf(10)))
                .orderBy("createTime", "ASC")
                .toQuery();
        Cursor cursor = queryStatement.execute(db);

        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Returns rows of the type in exactly one status. Unlike the other lists, this one is sorted
     * newest createTime first.
     */
    public List<CloudFileTransEntity> queryDatasByStatus(int transferType, int status) {
        SQLiteDatabase db = getDatabase();
        QueryStatement queryStatement = QueryStatement.select("*")
                .from("cloud_disk_transfer")
                .where(SqlExpression.equal("transferType", String.valueOf(transferType)))
                .and(SqlExpression.equal("transferStatus", String.valueOf(status)))
                .orderBy("createTime", "DESC")
                .toQuery();
        Cursor cursor = queryStatement.execute(db);

        return DatabaseActions.loadList(transferModelFactory, cursor);
    }

    /**
     * Returns rows of the type whose status is compared against 10 through SqlExpression.low,
     * oldest first.
     */
    public List<CloudFileTransEntity> queryDatasByStatus(int transferType) {
        SQLiteDatabase db = getDatabase();
        QueryStatement queryStatement = QueryStatement.select("*")
                .from("cloud_disk_transfer")
                .where(SqlExpression.equal("transferType", String.valueOf(transferType)))
                .and(SqlExpression.low("transferStatus", String.valueOf(10)))
                .orderBy("createTime", "ASC")
                .toQuery();
        Cursor cursor = queryStatement.execute(db);

        return DatabaseActions.loadList(transferModelFactory, cursor);
    }

    /**
     * Counts rows of any type in status 0 or with failReason 11 or 12, the same filter as
     * getWaitList(int, int) without the type or limit.
     */
    public int getWaitList() {

        SQLiteDatabase db = getDatabase();
        QueryStatement queryStatement = QueryStatement.select("*")
                .from("cloud_disk_transfer")
                .where(SqlExpression.equal("transferStatus", String.valueOf(0))
                        .or(SqlExpression.equal("failReason", String.valueOf(11))
                                .or(SqlExpression.equal("failReason", String.valueOf(12)))))
                .orderBy("createTime", "ASC")
                .toQuery();
        Cursor cursor = queryStatement.execute(db);

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Counts rows of any type in status 1 or 2. An exception is only logged and the count stays 0,
     * as it does when there is no database.
     */
    public int queryLoading() {

        SQLiteDatabase db = this.getDatabase();
        if (db == null) {
            return 0;
        }

        int resultNum = 0;
        Cursor cursor = null;
        try {
            db.beginTransaction();
            QueryStatement queryStatement = QueryStatement.select("*")
                    .from("cloud_disk_transfer")
                    .where(SqlExpression.equal("transferStatus", "?"))
                    .or(SqlExpression.equal("transferStatus", "?"))
                    .toQuery();
            cursor = queryStatement.execute(db, String.valueOf(1), String.valueOf(2));
            if (null != cursor && cursor.moveToFirst()) {
                resultNum = cursor.getCount();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.logError(TAG, String.valueOf(e));
        } finally {
            if (null != cursor)
                cursor.close();
            db.endTransaction();
        }
        return resultNum;
    }


    /**
     * Returns rows of any type in status 1 or 2, oldest createTime first.
     */
    public List<CloudFileTransEntity> getAllTransferringTasks() {
        SQLiteDatabase db = this.getDatabase();
        QueryStatement queryStatement = QueryStatement.select("*")
                .from("cloud_disk_transfer")
                .where(SqlExpression.equal("transferStatus", String.valueOf(1)))
                .or(SqlExpression.equal("transferStatus", String.valueOf(2)))
                .orderBy("createTime", "ASC")
                .toQuery();
        Cursor cursor = queryStatement.execute(db);

        return DatabaseActions.loadList(transferModelFactory, cursor);
    }

    /**
     * Only finds a row with this _id whose transferType is 0. It returns null when there is no
     * database, no such row exists, or loading throws.
     */
    public CloudFileTransEntity getEntityById(String _id) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        StringBuffer whereClauseBuffer = new StringBuffer();
        whereClauseBuffer.append("_id").append("=? AND ");
        whereClauseBuffer.append("transferType").append("=?");
        String[] whereArgv = new String[]{_id, String.valueOf(0)};
        CloudFileTransEntity result = null;
        Cursor c = null;
        try {
            db.beginTransaction();
            c = db.query("cloud_disk_transfer", null, whereClauseBuffer.toString(), whereArgv, null, null, null);
            if (c != null && c.moveToFirst()) {
                result = DatabaseActions.loadOne(transferModelFactory, c);
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            LogUtil2.logError(TAG, String.valueOf(e));
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
        }

        return result;
    }

    /**
     * Maps between CloudFileTransEntity and the table columns in both directions. "_id" is read
     * but never written, so SQLite assigns it on insert, and the "id" column carries the global
     * id.
     */
    private static class TransferModelFactory implements IModelFactory<CloudFileTransEntity> {
        private TransferModelFactory() {
        }

        /**
         * Reads one row at the cursor's current position. It relies on every column being present,
         * because getColumnIndex returns -1 for a missing column and the getter then throws. The
         * "select *" queries in this class always supply every column.
         */
        @Override
        public CloudFileTransEntity buildModel(Cursor c) {
            if (c == null) {
                return null;
            }
            CloudFileTransEntity entity = new CloudFileTransEntity();
            entity.set_id(c.getInt(c.getColumnIndex("_id")));
            entity.setGlobalId(c.getString(c.getColumnIndex("id")));
            entity.setPageId(c.getString(c.getColumnIndex("pageId")));
            entity.setTitle(c.getString(c.getColumnIndex("title")));
            entity.setSize(c.getLong(c.getColumnIndex("size")));
            entity.setFileType(c.getInt(c.getColumnIndex("fileType")));
            entity.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
            entity.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
            entity.setMd5(c.getString(c.getColumnIndex("md5")));
            entity.setBucket(c.getString(c.getColumnIndex("bucket")));
            entity.setFileId(c.getString(c.getColumnIndex("fileId")));
            entity.setTransferType(c.getInt(c.getColumnIndex("transferType")));
            entity.setTransferStatus(c.getInt(c.getColumnIndex("transferStatus")));
            entity.setFailReason(c.getInt(c.getColumnIndex("failReason")));
            // Progress is stored and read back as a string in transferProgress.
            entity.setPercentage(c.getString(c.getColumnIndex("transferProgress")));
            entity.setLocalPath(c.getString(c.getColumnIndex("localPath")));
            // The uri column is read only on Android Q or later. On older versions the entity's
            // uri is left unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                entity.setUri(Uri.parse(c.getString(c.getColumnIndex("uri"))));
            }
            entity.setFailReasonStr(c.getString(c.getColumnIndex("failReasonStr")));
            entity.setApplyId(c.getString(c.getColumnIndex("applyId")));
            entity.setUniqueId(c.getString(c.getColumnIndex("uniqueId")));

            return entity;
        }

        @Override
        public ContentValues extractFromModel(CloudFileTransEntity entity) {
            if (entity == null) {
                return null;
            }
            ContentValues values = new ContentValues();
            values.put("id", entity.getGlobalId());
            values.put("pageId", entity.getPageId());
            values.put("title", entity.getTitle());
            values.put("size", entity.getSize());
            values.put("fileType", entity.getFileType());
            values.put("createTime", entity.getCreateTime());
            values.put("updateTime", entity.getUpdateTime());
            values.put("md5", entity.getMd5());
            values.put("bucket", entity.getBucket());
            values.put("fileId", entity.getFileId());
            values.put("transferType", entity.getTransferType());
            values.put("transferStatus", entity.getTransferStatus());
            values.put("failReason", entity.getFailReason());
            values.put("transferProgress", entity.getPercentage());
            values.put("localPath", entity.getLocalPath());
            // On Android Q or later the entity must carry a uri, because toString is called on it
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put("uri", entity.getUri().toString());
            }
            values.put("failReasonStr", entity.getFailReasonStr());
            values.put("applyId", entity.getApplyId());
            values.put("uniqueId", entity.getUniqueId());

            return values;

        }
    }
}
