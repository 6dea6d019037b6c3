/*
 * Keeps a local SQLite record of file sync work in three tables: per-file sync rows, per-module
 * priority rows, and download-first entries that also carry a network type and a remark. The
 * database handle is opened lazily through FilesDatabaseManager, cached in one field, and every
 * query and write method here obtains it through getDatabase and returns early when it is null.
 * Reads turn cursor rows into SyncFilesParams, SyncFilesPriority or SyncFilesHolder objects.
 * Failures are caught and logged, not thrown, so callers see a fallback instead: -1 for counts, an
 * empty list or object, or null, depending on the method.
 */
package com.coloros.cloud.file;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.coloros.cloud.database.FilesDatabaseManager;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;

import text.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class SyncFilesDBHelper {

    private static final String TAG = "SyncFilesDBHelper";
    private static final String SYNC_FILES_TABLE = "sync_files";
    private static final String PRIORITY_TABLE = "sync_files_priority";
    private static final String SYNC_FILES_DOWNLOAD_FIRST_TABLE = "sync_files_download_first";

    /**
     * Single aggregate projection, so column 0 of the first cursor row holds the number of
     * matching rows; the count methods read it with getInt(0).
     */
    private static final String[] countColumns = new String[] {"count(*)"};

    /**
     * Full projection of the sync_files table; every read of that table passes true to
     * SyncFilesParams.fromCursor together with these columns.
     */
    private static final String[] syncFilesColumns = new String[] {"module", "sync_type",
            "file_path", "real_file_path", "file_size", "file_id",
            "item_id", "file_priority", "file_state",
            "file_bucket", "not_upload", "media_type", "file_md5",
            "orientation", "mime_type", "is_origin"};

    /**
     * The first ten columns of syncFilesColumns; used when the lookup table is not sync_files,
     * paired with fromCursor(false, ...), so any such table must have all ten.
     */
    private static final String[] baseColumns = new String[] {"module", "sync_type",
            "file_path", "real_file_path", "file_size", "file_id",
            "item_id", "file_priority", "file_state",
            "file_bucket"};

    /**
     * The base columns plus net_type and remark, which the holder queries read back as the item
     * index and the tag.
     */
    private static final String[] downloadFirstColumns = new String[] {"module", "sync_type",
            "file_path", "real_file_path", "file_size", "file_id",
            "item_id", "file_priority", "file_state",
            "file_bucket", "net_type", "remark"};

    /**
     * Projection for priority rows; the four fields map one to one onto the SyncFilesPriority
     * setters.
     */
    private static final String[] priorityColumns = new String[] {"module", "sync_type",
            "file_priority", "priority_state"};

    private final Context context;
    /**
     * Cached handle; null means not opened yet or closed by closeDatabase, and the next
     * getDatabase call opens it again.
     */
    private SQLiteDatabase database;

    public SyncFilesDBHelper(Context context) {
        this.context = context;
    }

    /**
     * Opens only on first use; if the manager returns null the field stays null, and the open is
     * retried on the next call.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null) {
            database = FilesDatabaseManager.getInstance(context).openDatabase();
        }
        return database;
    }

    /**
     * Goes through the manager only when this helper holds a handle, and clears the cache so later
     * calls reopen instead of using a closed database.
     */
    void closeDatabase() {
        if (database == null) {
            return;
        }
        FilesDatabaseManager.getInstance(context).closeDatabase();
        database = null;
    }

    /**
     * Delegates entirely to the manager and leaves the cached handle untouched.
     */
    void clearTables() {
        FilesDatabaseManager.getInstance(context).clearTables();
    }

    /**
     * Inserts the files in one transaction; the transaction is marked successful even after a failure.
     */
    synchronized void addToSyncFilesDb(List<SyncFilesParams> list, int itemIndex, int priority) {
        // A null list is a no-op; an empty list still opens and ends an empty transaction.
        if (list == null || getDatabase() == null) {
            return;
        }
        // When storage is short, nothing from the list is written and the caller gets no signal
        // beyond the return.
        if (!CloudUtils2.hasEnoughStorage()) {
            return;
        }
        try {
            // One transaction around all inserts, so the batch is written in a single commit
            // instead of one per row.
            getDatabase().beginTransaction();
            for (SyncFilesParams params : list) {
                // The caller's objects are changed in place: every item gets this sync type and
                // priority before its values are built.
                params.setSyncType(itemIndex);
                params.setPriority(priority);
                ContentValues values = params.toExtendedContentValues();
                values.put("not_upload", params.getNotUpload());
                values.put("media_type", params.getMediaType());
                // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
                // so such a row is skipped and the loop goes on to the next item.
                getDatabase().insert(SYNC_FILES_TABLE, null, values);
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "addToSyncFilesDb fail!" + e);
        } finally {
            // Because success is set here, endTransaction commits, and rows inserted before an
            // exception stay in the table.
            getDatabase().setTransactionSuccessful();
            getDatabase().endTransaction();
        }
    }

    /**
     * Updates the matching priority row, or inserts it when none was updated.
     */
    void addPriority(String module, int syncType, int priority, int state) {
        if (getDatabase() == null) {
            return;
        }
        // All four columns are set, so a matched row also gets its state overwritten with the new
        // one.
        ContentValues values = new ContentValues();
        values.put("module", module);
        values.put("sync_type", syncType);
        values.put("file_priority", priority);
        values.put("priority_state", state);
        int count = 0;
        long inscount = 0;
        try {
            // The key is module, sync type and priority together. For example, with a stored row
            // (m, 1, 5, state 0), addPriority(m, 1, 5, 2) updates it: count becomes 1, no insert
            // happens, and inscount stays 0.
            count = getDatabase().update(PRIORITY_TABLE, values, "module=? AND sync_type=? AND file_priority=?",
                    new String[]{module, String.valueOf(syncType), String.valueOf(priority)});
            if (count == 0) {
                // insert returns the new row id, or -1 when the insert fails, which the log then
                // shows as inscount=-1.
                inscount = getDatabase().insert(PRIORITY_TABLE, null, values);
            }
        } catch (Exception e) {
            LogHelper.logError("addPriority fail!", e, TAG);
        }
        // The log runs after the try block, so it also reports attempts that failed, with count
        // and inscount left at their defaults.
        StringBuilder builder = LogHelper.buildMessage("addPriority [", module, "][type=", syncType, "][state=");
        LogHelper.appendMessage(builder, state, "][priority=", priority, "][count=");
        LogHelper.logBuilder(builder.append(count).append("][inscount=").append(inscount), "]", TAG);
    }

    /**
     * Changes only priority_state. The module is not part of the filter, so rows of every module
     * that share this sync type and priority are updated.
     */
    void updatePriority(int syncType, int priority, int state) {
        if (getDatabase() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("priority_state", state);
        int count = 0;
        try {
            count = getDatabase().update(PRIORITY_TABLE, values, "sync_type=? AND file_priority=?",
                    new String[]{String.valueOf(syncType), String.valueOf(priority)});
        } catch (Exception e) {
            LogHelper.logError("updatePriority fail!", e, TAG);
        }
        LogUtil2.debug(TAG, LogHelper.buildMessage("updatePriority [type=", syncType, "][priority=", priority, "][state=")
                .append(state).append("][count=").append(count).append("]").toString());
    }

    /**
     * Removes one priority level for this module and sync type; the matching file rows in
     * sync_files are not touched here (see deletePrioritySyncFiles).
     */
    void deletePriority(String module, int syncType, int priority) {
        if (getDatabase() == null) {
            return;
        }
        String whereClause = "module IS ? AND sync_type=? AND file_priority=?";
        int count = 0;
        try {
            count = getDatabase().delete(PRIORITY_TABLE, whereClause,
                    new String[]{String.valueOf(module), String.valueOf(syncType), String.valueOf(priority)});
        } catch (Exception e) {
            LogHelper.logError("deletePriority fail!", e, TAG);
        }
        LogUtil2.debug(TAG, LogHelper.buildMessage("deletePriority [", module, "][", syncType, "][").append(priority)
                .append("][").append(count).append("]").toString());
    }

    /**
     * Drops every priority level of the module for this sync type in one delete.
     */
    void clearPriority(String module, int syncType) {
        if (getDatabase() == null) {
            return;
        }
        String whereClause = "module IS ? AND sync_type=?";
        int count = 0;
        try {
            count = getDatabase().delete(PRIORITY_TABLE, whereClause,
                    new String[]{String.valueOf(module), String.valueOf(syncType)});
        } catch (Exception e) {
            LogHelper.logError("clearPriority fail!", e, TAG);
        }
        LogUtil2.debug(TAG, LogHelper.buildMessage("clearPriority [moudle=", module, "][type=", syncType, "][count=")
                .append(count).append("]").toString());
    }

    /**
     * Returns a new SyncFilesPriority, with whatever defaults its constructor gives, when there is
     * no database, no match or a failure, never null.
     */
    SyncFilesPriority queryPriority(String module, int syncType, int state) {
        Cursor cursor = null;
        SyncFilesPriority priority = new SyncFilesPriority();
        if (getDatabase() == null) {
            return priority;
        }
        try {
            // No ORDER BY is given, so when several rows match, which one becomes the first row is
            // left to SQLite.
            cursor = getDatabase().query(PRIORITY_TABLE, priorityColumns,
                    "module=? AND sync_type=? AND priority_state=?",
                    new String[]{module, String.valueOf(syncType), String.valueOf(state)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                priority.setModule(cursor.getString(cursor.getColumnIndex("module")));
                priority.setSyncType(cursor.getInt(cursor.getColumnIndex("sync_type")));
                priority.setPriority(cursor.getInt(cursor.getColumnIndex("file_priority")));
                priority.setState(cursor.getInt(cursor.getColumnIndex("priority_state")));
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "queryPriority fail!" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil2.debug(TAG, LogHelper.buildMessage("queryPriority [", module, "][type=", syncType, "][priority=")
                .append(priority.getPriority()).append("]").toString());
        return priority;
    }

    /**
     * Same lookup as queryPriority but across all modules; the first matching row wins with no
     * defined order.
     */
    SyncFilesPriority querySuccessPriority(int syncType, int state) {
        Cursor cursor = null;
        SyncFilesPriority priority = new SyncFilesPriority();
        if (getDatabase() == null) {
            return priority;
        }
        try {
            cursor = getDatabase().query(PRIORITY_TABLE, priorityColumns, "sync_type=? AND priority_state=?",
                    new String[]{String.valueOf(syncType), String.valueOf(state)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                priority.setModule(cursor.getString(cursor.getColumnIndex("module")));
                priority.setSyncType(cursor.getInt(cursor.getColumnIndex("sync_type")));
                priority.setPriority(cursor.getInt(cursor.getColumnIndex("file_priority")));
                priority.setState(cursor.getInt(cursor.getColumnIndex("priority_state")));
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "querySuccessPriority fail!" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil2.debug(TAG, LogHelper.buildMessage("querySuccessPriority [type=", syncType, "][priority=")
                .append(priority.getPriority()).append("]").toString());
        return priority;
    }

    /**
     * Returns the sync types of all priorities whose state is below 2.
     */
    List<Integer> getAllUnsuccessPriority() {
        Cursor cursor = null;
        List<Integer> priorityList = new ArrayList<>();
        if (getDatabase() == null) {
            return priorityList;
        }
        try {
            // One list entry is added per matching row, so a sync type with several unfinished
            // priority levels appears several times.
            cursor = getDatabase().query(PRIORITY_TABLE, new String[]{"sync_type"}, "priority_state<?",
                       new String[]{String.valueOf(2)}, null, null, null);
            // moveToNext starts from before the first row, so the loop visits every row starting
            // with the first.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    priorityList.add(cursor.getInt(0));
                }
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "getHighestPriority fail!" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogHelper.logObject("getAllUnsuccessPriority priorityList =", priorityList, TAG);
        return priorityList;
    }

    /**
     * -1 means no database or a failed query, which keeps it distinct from a real count of 0.
     */
    int getUnsuccessPriorityCount() {
        if (getDatabase() == null) {
            return -1;
        }
        Cursor cursor = null;
        int number = -1;
        try {
            cursor = getDatabase().query(PRIORITY_TABLE, countColumns, "priority_state<?",
                    new String[]{String.valueOf(2)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                number = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "getUnsuccessPriorityCount fail!" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil2.debug(TAG, "getUnsuccessPriorityCount [number=" + number + "]");
        return number;
    }

    /**
     * Picks the largest priority level and, among equal levels, the largest state. For example,
     * with rows (priority 3, state 0), (5, 1) and (5, 2), the method returns priority 5 with state
     * 2.
     */
    SyncFilesPriority getHighestPriority(int syncType) {
        Cursor cursor = null;
        SyncFilesPriority priority = new SyncFilesPriority();
        if (getDatabase() == null) {
            return priority;
        }
        try {
            cursor = getDatabase().query(PRIORITY_TABLE, priorityColumns, "sync_type=?",
                    new String[]{String.valueOf(syncType)}, null, null, "file_priority DESC, priority_state DESC");
            if (cursor != null && cursor.moveToFirst()) {
                priority.setModule(cursor.getString(cursor.getColumnIndex("module")));
                priority.setSyncType(cursor.getInt(cursor.getColumnIndex("sync_type")));
                priority.setPriority(cursor.getInt(cursor.getColumnIndex("file_priority")));
                priority.setState(cursor.getInt(cursor.getColumnIndex("priority_state")));
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "getHighestPriority fail!" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The priority object is concatenated here, so the log shows whatever its toString
        // produces.
        LogUtil2.debug(TAG, "getHighestPriority [type=" + syncType + "][priority=" + priority + "]");
        return priority;
    }

    /**
     * Matches by file id with the sync type fixed at 1, and updates every matching row, not just
     * one.
     */
    void updateDownloadSyncFile(String fileid, String realFilePath, int state) {
        if (getDatabase() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // A null path leaves real_file_path unchanged in the row, while the state is always
        // written.
        if (realFilePath != null) {
            values.put("real_file_path", realFilePath);
        }
        values.put("file_state", state);
        int count = 0;
        try {
            count = getDatabase().update(SYNC_FILES_TABLE, values,
                    "file_id=? AND sync_type=?", new String[]{fileid, String.valueOf(1)});
        } catch (Exception e) {
            LogHelper.logError("updateDownloadSyncFile fail!", e, TAG);
        }
        LogUtil2.debug(TAG, "updateDownloadSyncFile [fileid=" + fileid + "][count=" + count  + "]");
    }

    /**
     * Rows are found by path and sync type. A null fileid or filebucket keeps the stored value, so
     * only the non-null ones are written together with the state.
     */
    void updateUploadSyncFile(int syncType, String filepath, String fileid, String filebucket, int state) {
        if (getDatabase() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        if (fileid != null) {
            values.put("file_id", fileid);
        }
        if (filebucket != null) {
            values.put("file_bucket", filebucket);
        }
        values.put("file_state", state);
        int count = 0;
        try {
           count = getDatabase().update(SYNC_FILES_TABLE, values,
                   "file_path=? AND sync_type=?", new String[]{filepath, String.valueOf(syncType)});
        } catch (Exception e) {
           LogHelper.logError("updateUploadSyncFile fail!", e, TAG);
        }
        StringBuilder builder = LogHelper.buildMessage("updateUploadSyncFile [filepath=", filepath, "][fileid=", fileid,
                "][state=");
        LogHelper.appendMessage(builder, state, "][count=", count, "][type=");
        LogUtil2.debug(TAG, builder.append(syncType).append("]").toString());
    }

    /**
     * Only file_state changes; rows are found by file id and the given sync type.
     */
    void updateRemoveSyncFiles(String fileid, int syncType, int state) {
        if (getDatabase() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("file_state", state);
        int count = 0;
        try {
            count = getDatabase().update(SYNC_FILES_TABLE, values,
                    "file_id=? AND sync_type=?", new String[]{fileid, String.valueOf(syncType)});
        } catch (Exception e) {
            LogHelper.logError("updateRemoveSyncFiles fail!", e, TAG);
        }
        LogUtil2.debug(TAG, "updateRemoveSyncFiles [fileid=" + fileid + "][count=" + count  + "]");
    }

    /**
     * Counts the files of the given type and priority whose state is below the given state.
     */
    int getDoingNumber(int priority, int syncType, int state) {
        // -1 stands for no database or a failure, 0 for no matching files.
        if (getDatabase() == null) {
            return -1;
        }
        Cursor cursor = null;
        int number = -1;
        try {
            // The comparison is strict. For example, with state 2 and stored states 0, 1 and 2,
            // the count is 2.
            cursor = getDatabase().query(SYNC_FILES_TABLE, countColumns,
                    "sync_type=? AND file_priority=? AND file_state<?",
                     new String[]{String.valueOf(syncType), String.valueOf(priority), String.valueOf(state)}, null, null,
                     "file_priority DESC");
            if (cursor != null && cursor.moveToFirst()) {
                number = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "getDoingNumber fail!" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil2.debug(TAG, LogHelper.buildMessage("getDoingNumber [type=", syncType, "][priority=", priority, "][number=")
                .append(number).append("]").toString());
        return number;
    }

    /**
     * Returns every row of the module across all sync types and states, highest priority first;
     * the list is empty rather than null on no match or failure.
     */
    public List<SyncFilesParams> getSyncFiles(String module) {
        Cursor cursor = null;
        List<SyncFilesParams> filelist = new ArrayList<>();
        if (getDatabase() == null) {
            return filelist;
        }
        try {
            cursor = getDatabase().query(SYNC_FILES_TABLE, syncFilesColumns, "module=?",
                             new String[] {module}, null, null, "file_priority DESC");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    filelist.add(SyncFilesParams.fromCursor(true, cursor));
                }
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "getSyncFiles fail!" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil2.debug(TAG, LogHelper.beginMessage("getSyncFiles [module=", module, "][filelist.size()=")
                .append(filelist.size()).append("]").toString());
        return filelist;
    }

    /**
     * Returns the oldest file of the given type in the given state, or null when there is none.
     */
    SyncFilesParams queryFirstStateSyncFile(int syncType, int state) {
        Cursor cursor = null;
        SyncFilesParams sp = null;
        if (getDatabase() == null) {
            // sp is still null here, so an unavailable database gives the same result as no match.
            return sp;
        }
        try {
            cursor = getDatabase().query(SYNC_FILES_TABLE, syncFilesColumns, "sync_type=? AND file_state=?",
                    new String[] {String.valueOf(syncType), String.valueOf(state)}, null, null, "_id ASC");
            if (cursor != null && cursor.moveToFirst()) {
                sp = SyncFilesParams.fromCursor(true, cursor);
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "queryFirstStateSyncFile fail!" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sp;
    }

    /**
     * Returns the oldest download-first entry in the given state.
     */
    SyncFilesHolder queryFirstDoingSyncFileParams(int state) {
        Cursor cursor = null;
        SyncFilesParams sp = null;
        String tag = null;
        int item = -1;
        // The holder is always returned. When nothing matches it keeps its defaults, and the log
        // shows file=null and netType=-1.
        SyncFilesHolder sh = new SyncFilesHolder();
        if (getDatabase() == null) {
            return sh;
        }
        try {
            cursor = getDatabase().query(SYNC_FILES_DOWNLOAD_FIRST_TABLE, downloadFirstColumns, "file_state=?",
                    new String[] {String.valueOf(state)}, null, null, "_id ASC");
            if (cursor != null && cursor.moveToFirst()) {
                sp = SyncFilesHolder.fromCursor(cursor);
                sh.setSyncParams(sp);
                // The net_type value written by addToSyncFilesDownloadFirstDb comes back as the
                // holder's item index, and remark comes back as its tag.
                item = cursor.getInt(cursor.getColumnIndex("net_type"));
                sh.setItemIndex(item);
                tag = cursor.getString(cursor.getColumnIndex("remark"));
                sh.setTag(tag);
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "queryFirstDDoingSyncFileParams fail!" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil2.debug(TAG, "queryFirstDDoingSyncFileParams [state=" + state + "][file=" + sp
                + "][netType=" + item + "]");
        return sh;
    }

    /**
     * Returns null when nothing is found or the query fails.
     */
    public List<SyncFilesParams> getDownloadFirstFiles(String module) {
        // Unlike getSyncFiles, callers must check for null here, because no database, no rows and
        // a failure all give null and never an empty list.
        Cursor cursor = null;
        List<SyncFilesParams> syncFilesList;
        if (getDatabase() == null) {
            return null;
        }
        try {
            cursor = getDatabase().query(SYNC_FILES_DOWNLOAD_FIRST_TABLE, downloadFirstColumns, "module=?",
                    new String[] {module}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                syncFilesList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    syncFilesList.add(SyncFilesHolder.fromCursor(cursor));
                }
            } else {
                // The finally block still runs on this early return, so the cursor is closed.
                return null;
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "getDownloadFirstFiles fail!" + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return syncFilesList;
    }

    /**
     * Returns only rows whose state equals the given state exactly, unlike getDoingNumber, which
     * counts the states below it.
     */
    List<SyncFilesParams> getSyncFailFiles(int priority, int syncType, int state) {
        Cursor cursor = null;
        List<SyncFilesParams> filelist = new ArrayList<>();
        if (getDatabase() == null) {
            return filelist;
        }
        try {
            cursor = getDatabase().query(SYNC_FILES_TABLE, syncFilesColumns,
                    "sync_type=? AND file_priority=? AND file_state=?",
                     new String[]{String.valueOf(syncType), String.valueOf(priority), String.valueOf(state)}, null, null,
                     "file_priority DESC");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    filelist.add(SyncFilesParams.fromCursor(true, cursor));
                }
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "getSyncFailFiles fail!" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil2.debug(TAG, LogHelper.buildMessage("getSyncFailFiles [type=", syncType, "][priority=", priority, "][state=")
                .append(state).append("][filelist.size()=").append(filelist.size()).append("]").toString());
        return filelist;
    }

    /**
     * Returns every state of this sync type and priority level; an empty list means no rows, no
     * database or a failure.
     */
    List<SyncFilesParams> getPrioritySyncFiles(int priority, int syncType) {
        Cursor cursor = null;
        List<SyncFilesParams> filelist = new ArrayList<>();
        if (getDatabase() == null) {
            return filelist;
        }
        try {
            cursor = getDatabase().query(SYNC_FILES_TABLE, syncFilesColumns,
                    "sync_type=? AND file_priority=?",
                    new String[] {String.valueOf(syncType), String.valueOf(priority)},  null, null,
                    "file_priority DESC");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    filelist.add(SyncFilesParams.fromCursor(true, cursor));
                }
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "getSyncFiles fail!" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil2.debug(TAG, LogHelper.buildMessage("getSyncFiles [type=", syncType, "][priority=", priority,
                "][filelist.size()=").append(filelist.size()).append("]").toString());
        return filelist;
    }

    /**
     * Removes all download-first entries of the module, whatever their state, network type or
     * remark.
     */
    void deleteDownloadFirstFiles(String module) {
        if (getDatabase() == null) {
            return;
        }
        int count = 0;
        try {
            count = getDatabase().delete(SYNC_FILES_DOWNLOAD_FIRST_TABLE,
                    "module=?", new String[] {module});
        } catch (Exception e) {
            LogHelper.logError("deleteDownloadFirstFiles fail!", e, TAG);
        }
        LogUtil2.debug(TAG, "deleteDownloadFirstFiles [count=" + count
                + "][module=" + module + "]");
    }

    /**
     * Deletes file rows only; the priority row for the same level is removed separately through
     * deletePriority or clearPriority.
     */
    void deletePrioritySyncFiles(String module, int syncType, int priority) {
        if (getDatabase() == null) {
            return;
        }
        int count = 0;
        try {
            count = getDatabase().delete(SYNC_FILES_TABLE,
                    "module=? AND sync_type=? AND file_priority=?",
                    new String[] {module, String.valueOf(syncType), String.valueOf(priority)});
        } catch (Exception e) {
            LogHelper.logError("deletePrioritySyncFiles fail!", e, TAG);
        }
        LogUtil2.debug(TAG, LogHelper.buildMessage("deletePrioritySyncFiles [module=", module, "][type=", syncType,
                "][priority=").append(priority).append("][count=").append(count).append("]").toString());
    }

    /**
     * Keeps the module's entries in other states and removes only those in this exact state.
     */
    void deleteDownloadFirstFilesWithState(String module, int state) {
        if (getDatabase() == null) {
            return;
        }
        int count = 0;
        try {
            count = getDatabase().delete(SYNC_FILES_DOWNLOAD_FIRST_TABLE,
                    "module=? AND file_state=?", new String[] {module, String.valueOf(state)});
        } catch (Exception e) {
            LogHelper.logError("deleteDownloadFirstFilesWithState fail!", e, TAG);
        }
        LogUtil2.debug(TAG, "deleteDownloadFirstFilesWithState [count=" + count + "][module=" + module
                + "][state=" + state + "]");
    }

    /**
     * The table is chosen by the caller, and rows with this path are removed whatever their sync
     * type or state.
     */
    void deletePathSyncFiles(String filepath, String tableName) {
        if (getDatabase() == null) {
            return;
        }
        int count = 0;
        try {
            count = getDatabase().delete(tableName, "file_path=?", new String[] {filepath});
        } catch (Exception e) {
            LogHelper.logError("deletePathSyncFiles fail!", e, TAG);
        }
        LogUtil2.debug(TAG, "deletePathSyncFiles [count=" + count + "][path=" + filepath + "]");
    }

    /** Deletes the path's rows of this sync type, except those in the given state. */
    void deletePathSyncFiles(String filepath, int syncType, int keptState) {
        if (getDatabase() == null) {
            return;
        }
        int count = 0;
        try {
            // For example, with keptState 3, rows for the path in states 0 and 3 give one
            // deletion, the state-0 row.
            count = getDatabase().delete(SYNC_FILES_TABLE, "file_path=? AND sync_type=? AND file_state<>?",
                    new String[] {filepath, String.valueOf(syncType), String.valueOf(keptState)});
        } catch (Exception e) {
            LogHelper.logError("deletePathSyncFiles fail!", e, TAG);
        }
        LogUtil2.debug(TAG, "deletePathSyncFiles [count=" + count + "][path=" + filepath + "][type=" + syncType + "]");
    }

    /**
     * Clears every file row of the sync type across all modules and priority levels.
     */
    void deleteTypeSyncFiles(int syncType) {
        if (getDatabase() == null) {
            return;
        }
        int count = 0;
        try {
            count = getDatabase().delete(SYNC_FILES_TABLE, "sync_type=?", new String[] {String.valueOf(syncType)});
        } catch (Exception e) {
            LogHelper.logError("deleteTypeSyncFiles fail!", e, TAG);
        }
        LogUtil2.debug(TAG, LogHelper.joinMessage("deletePrioritySyncFiles [type=", syncType, "][count=", count, "]"));
    }

    SyncFilesParams querySyncFileByFilePath(String filepath, int itemIndex) {
        Cursor cursor = null;
        SyncFilesParams sp = null;
        // A null path skips the query and returns null, the same result as no match.
        if (filepath == null || getDatabase() == null) {
            LogUtil2.debug(TAG, "querySyncFileByFilePath fileid = null!");
            return sp;
        }
        try {
            cursor = getDatabase().query(SYNC_FILES_TABLE, syncFilesColumns, "file_path=? AND sync_type=?",
                      new String[] {filepath, String.valueOf(itemIndex)}, null, null, "file_priority DESC");
            if (cursor != null && cursor.moveToFirst()) {
                sp = SyncFilesParams.fromCursor(true, cursor);
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "querySyncFileByFilePath fail!" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil2.debug(TAG, LogHelper.beginMessage("querySyncFileByFilePath [filepath=", filepath, "][proirity=")
                .append(sp != null ? sp.getPriority() : -1).append("]").toString());
        return sp;
    }

    /**
     * Looks up a file by path whose sync type is not 2, in the given table.
     */
    SyncFilesParams queryRemoveSyncFileParams(String filepath, String tableName) {
        Cursor cursor = null;
        SyncFilesParams sp = null;
        if (filepath == null || getDatabase() == null) {
            LogUtil2.debug(TAG, "queryRemoveSyncFileParams fileid = null!");
            return sp;
        }
        try {
            // Decides both the projection and the flag passed to fromCursor, so only sync_files is
            // read with the extended columns.
            boolean tag = SYNC_FILES_TABLE.equals(tableName);
            // The only filter besides the path is sync_type other than 2, so rows of every other
            // sync type qualify, and the highest priority row is returned.
            cursor = getDatabase().query(tableName, tag ? syncFilesColumns : baseColumns, "file_path=? AND sync_type!=?",
                      new String[] {filepath, String.valueOf(2)}, null, null, "file_priority DESC");
            if (cursor != null && cursor.moveToFirst()) {
                sp = SyncFilesParams.fromCursor(tag, cursor);
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "queryRemoveSyncFileParams fail!" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil2.debug(TAG, LogHelper.beginMessage("queryRemoveSyncFileParams [filepath=", filepath, "][proirity=")
                .append(sp != null ? sp.getPriority() : -1).append("]").toString());
        return sp;
    }

    /**
     * The table name works as in queryRemoveSyncFileParams: sync_files gets the full projection,
     * any other table the base one.
     */
    SyncFilesParams querySyncFileByFileId(String fileid, int itemIndex, String itemDbName) {
        Cursor cursor = null;
        SyncFilesParams sp = null;
        if (fileid == null || getDatabase() == null) {
            LogUtil2.debug(TAG, "querySyncFileByFileId fileid = null!");
            return sp;
        }
        try {
            boolean tag = SYNC_FILES_TABLE.equals(itemDbName);
            cursor = getDatabase().query(itemDbName, tag ? syncFilesColumns : baseColumns, "file_id=? AND sync_type=?",
                      new String[] {fileid, String.valueOf(itemIndex)}, null, null, "file_priority DESC");
            if (cursor != null && cursor.moveToFirst()) {
                sp = SyncFilesParams.fromCursor(tag, cursor);
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "querySyncFileByFileId fail!" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil2.debug(TAG, LogHelper.beginMessage("querySyncFileByFileId fileId = [", fileid, "][priority=")
                .append(sp != null ? sp.getPriority() : -1).append("]").toString());
        return sp;
    }

    SyncFilesHolder queryDownloadFirstFile(String fileid, int itemIndex, int state) {
        Cursor cursor = null;
        SyncFilesParams sp = null;
        String tag = "";
        // This method returns null when fileid is null or there is no database, but an empty
        // holder when the query finds nothing. Callers have to handle both cases.
        if (fileid == null || getDatabase() == null) {
            LogUtil2.debug(TAG, "queryDownloadFirstFile fileId = null!");
            return null;
        }
        SyncFilesHolder sh = new SyncFilesHolder();
        try {
            // All three of id, sync type and state must match; among several hits, the highest
            // priority row fills the holder.
            cursor = getDatabase().query(SYNC_FILES_DOWNLOAD_FIRST_TABLE, downloadFirstColumns,
                    "file_id=? AND sync_type=? AND file_state=?",
                    new String[]{fileid, String.valueOf(itemIndex), String.valueOf(state)}, null, null,
                    "file_priority DESC");
            if (cursor != null && cursor.moveToFirst()) {
                sp = SyncFilesHolder.fromCursor(cursor);
                sh.setSyncParams(sp);
                sh.setItemIndex(cursor.getInt(cursor.getColumnIndex("net_type")));
                tag = cursor.getString(cursor.getColumnIndex("remark"));
                sh.setTag(tag);
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "queryDownloadFirstFile fail!" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil2.debug(TAG, LogHelper.buildMessage("queryDownloadFirstFile fileId = [", fileid, "][state=", state,
                "][remark=").append(tag).append("]").toString());
        return sh;
    }

    void addToSyncFilesDownloadFirstDb(SyncFilesParams file, int itemIndex, int netType) {
        if (getDatabase() == null) {
            return;
        }
        try {
            // The caller's object is changed before insertion: itemIndex goes through
            // setSyncResult, and the values come from toContentValues rather than the extended
            // form used for sync_files.
            file.setSyncResult(itemIndex);
            ContentValues values = file.toContentValues();
            // net_type is stored next to the file and is read back later as the holder's item
            // index.
            values.put("net_type", netType);
            // The returned row id is -1 when the insert fails; it is only logged, so the caller is
            // not told.
            long row = getDatabase().insert(SYNC_FILES_DOWNLOAD_FIRST_TABLE, null, values);
            LogUtil2.debug(TAG, "addToSyncFilesDownloadFirstDb [file=" + file + "][row= " + row
                    + "][nettype= " + netType + "]");
        } catch (Exception e) {
            LogHelper.logError("addToSyncFilesDownloadFirstDb fail!", e, TAG);
        }
    }

    /**
     * Both file id and path must match, so an entry whose path differs keeps its old state.
     */
    void updateDownloadFirstSyncFile(String fileid, String path, int state) {
        if (getDatabase() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("file_state", state);
        int count = 0;
        try {
            count = getDatabase().update(SYNC_FILES_DOWNLOAD_FIRST_TABLE, values, "file_id=? AND file_path=?",
                    new String[]{fileid, path});
        } catch (Exception e) {
            LogHelper.logError("updateDownloadFirstSyncFile fail!", e, TAG);
        }
        LogUtil2.debug(TAG, LogHelper.buildMessage("updateDownloadFirstSyncFile [fileId=", fileid, "][path=", path,
                "][count=").append(count).append("]").toString());
    }

    /**
     * Sets only the remark. queryFirstDoingSyncFileParams and queryDownloadFirstFile return it as
     * the holder's tag.
     */
    void updateDownloadFirstRemark(String fileid, String path, String remark) {
        if (getDatabase() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("remark", remark);
        int count = 0;
        try {
            count = getDatabase().update(SYNC_FILES_DOWNLOAD_FIRST_TABLE, values, "file_id=? AND file_path=?",
                    new String[]{fileid, path});
        } catch (Exception e) {
            LogHelper.logError("updateDownloadFirstRemark fail!", e, TAG);
        }
        LogUtil2.debug(TAG, LogHelper.buildMessage("updateDownloadFirstRemark [fileId=", fileid, "][path=", path,
                "][remark=").append(remark).append("][count=").append(count).append("]").toString());
    }

    /**
     * Counts every download-first entry across modules and states; -1 means no database or a
     * failed query.
     */
    int getDownloadFirstCount() {
        if (getDatabase() == null) {
            return -1;
        }
        Cursor cursor = null;
        int number = -1;
        try {
            cursor = getDatabase().query(SYNC_FILES_DOWNLOAD_FIRST_TABLE, countColumns, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                number = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil2.warning(TAG, "getDownloadFirstCount fail!" + e);
        } finally {
            if (cursor != null) {
               cursor.close();
            }
        }
        LogUtil2.info(TAG, "getDownloadFirstCount [number = " + number + "]");
        return number;
    }
}
