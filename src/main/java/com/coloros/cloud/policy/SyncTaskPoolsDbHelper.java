/*
 * Persists pending SyncRequest objects as rows of the sync_pools table and chooses which of them
 * may run. Each row's due time is commit_time plus exe_delay. Its running_state moves from 0
 * (waiting) to 1 (queueing) through markQueuing when takeQualifiedTasks hands the row out, and
 * back to 0 through resetTask or resetAllQueueing. putTask either merges a new request into an
 * existing waiting row or inserts a new one; the match needs the same module, sync type and
 * account and an overlapping source group. One shared instance opens the database lazily through
 * CloudDatabaseManager and keeps it until close.
 */
package com.coloros.cloud.policy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.database.CloudDatabaseManager;
import com.coloros.cloud.util.BatteryStatusUtil;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;

/**
 * Singleton wrapper; each query method first calls getDatabase and returns a neutral value (false,
 * null or an empty array) when that yields null.
 */
class SyncTaskPoolsDbHelper {
    private static final String TABLE_NAME = "sync_pools";

    private static final String COLUMN_COMMIT_TIME = "commit_time";
    private static final String COLUMN_EXECUTE_DELAY = "exe_delay";
    private static final String COLUMN_MODULE = "module";
    private static final String COLUMN_REQUIRE_NETWORK_TYPE = "require_network_type";
    private static final String COLUMN_CHARGING = "charging";
    private static final String COLUMN_RETRY_REMAINDER = "retry_remainder";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_SYNC_TYPE = "sync_type";
    private static final String COLUMN_EXTRA_FLAGS = "indicator";
    private static final String COLUMN_REQUEST_SOURCE = "request_source";
    private static final String COLUMN_ACCOUNT_ID = "account_id";
    private static final String COLUMN_RUNNING_STATE = "running_state";

    /**
     * Row cap used by querySameModuleRecord; takeQualifiedTasks passes its own "100" literal
     * instead.
     */
    private static final int SQLITE_QUERY_LIMIT = 100;

    private static SyncTaskPoolsDbHelper instance = null;
    private final Context context;

    /**
     * Cached handle shared by all methods; null until first use and again after close.
     */
    private SQLiteDatabase database;

    /**
     * Projection order matters: cursorToTask reads by index, and querySameModuleRecord reads index
     * 8 (request_source) directly. Index 10, running_state, is fetched but not read. Reordering
     * these entries means changing both readers.
     */
    private static final String[] columns = new String[] {
        COLUMN_ID, COLUMN_COMMIT_TIME, COLUMN_EXECUTE_DELAY, COLUMN_MODULE, COLUMN_CHARGING,
        COLUMN_REQUIRE_NETWORK_TYPE, COLUMN_RETRY_REMAINDER, COLUMN_SYNC_TYPE,
        COLUMN_REQUEST_SOURCE, COLUMN_ACCOUNT_ID, COLUMN_RUNNING_STATE,
        COLUMN_EXTRA_FLAGS,
    };

    /**
     * Single aggregate column, so hasQueueingRecord gets a row count without fetching the rows
     * themselves.
     */
    private static final String[] countColumn = new String[] { "count(*)" };

    private SyncTaskPoolsDbHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked creation that stores the application context. Calls after the first ignore
     * their context argument.
     */
    public static SyncTaskPoolsDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (SyncTaskPoolsDbHelper.class) {
                if (instance == null) {
                    instance = new SyncTaskPoolsDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Opens on first call and caches the handle; if the manager returns null, nothing is cached
     * and the next call tries to open again.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null) {
            database = CloudDatabaseManager.getInstance(context).openDatabase();
        }
        return database;
    }

    /**
     * Walks every row of the module and keeps column 0 of the last one, which with this projection
     * is _id. The result is true when that value is positive and false when the module has no rows
     * at all.
     */
    public boolean hasTasksForModule(String module) {
        SQLiteDatabase db = getDatabase();
        if (db == null) return false;
        boolean ret = false;
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = getDatabase().query(TABLE_NAME, columns,
                    "module=?", new String[]{module}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    count = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ret = count > 0;
        return ret;
    }

    /**
     * Get the request that runs next, i.e. the one with the earliest execution time
     * which is still in the future.
     *
     * @return
     *          <tt>null</tt> if there is no such request.
     */
    public SyncRequest getEarliestTask() {
        SQLiteDatabase db = getDatabase();
        if (db == null) return null;

        SyncRequest sync = null;
        // Keeps only rows whose due time is after now, sorts them by due time ascending and
        // returns at most one. For example, rows due at now+5000 and now+2000 yield the second,
        // and a row due exactly now is excluded.
        Cursor cursor = db.query(TABLE_NAME, columns,
                "(" + COLUMN_COMMIT_TIME + "+" + COLUMN_EXECUTE_DELAY + ") >" + System.currentTimeMillis(),
                null, null, null, "(" + COLUMN_COMMIT_TIME + "+" + COLUMN_EXECUTE_DELAY + ")", "1");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                sync = cursorToTask(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sync;
    }

    /**
     * Take all tasks whose execution time has come, whose network type matches and whose
     * module has no queueing record, and mark them as queueing.
     *
     * @return
     *          An array contains all of the requests which passed the checks.
     *          It means the requests will be executed at once.
     *          It will be an empty array if no request remainded.
     */
    public SyncRequest[] takeQualifiedTasks()
    {
        // cleanup expire record
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            // tasks older than TWO days will be removed!
            long deleteTimeMark = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
            String deleteWhere = "";
            deleteWhere += ("(" + COLUMN_COMMIT_TIME + "+" + COLUMN_EXECUTE_DELAY + ")"
                    + "<=" + deleteTimeMark);
            // A failed cleanup is only logged, so selection still proceeds on the remaining rows.
            try {
                int count = db.delete(TABLE_NAME, deleteWhere, null);
                if (count > 0) {
                    LogUtil2.error("SyncTaskPoolsDBHelper", "deleteExpireTask " + count);
                }
            } catch (Exception e) {
                LogUtil2.error("SyncTaskPoolsDBHelper", "deleteExpireTask error= " + e);
            }
        }

        // Network type, charging state and the clock are sampled once and used for the whole pass.
        int networkType = CloudUtils.getNetworkType(context);
        boolean charging = BatteryStatusUtil.isCharging();
        long nowTime = System.currentTimeMillis();
        db = getDatabase();
        if (db == null)
        {
            return new SyncRequest[0];
        }
        LogUtil2.info("SyncTaskPoolsDBHelper", "takeQualified networkType=" + networkType + " charging="
                + charging + " nowTime=" + nowTime);
        // While charging, rows that require charging and rows that do not both qualify; otherwise
        // only rows with charging=0 do. Combined with the due-time test, a row due exactly at
        // nowTime qualifies.
        String selection = (charging ? "(" + COLUMN_CHARGING + "=" + 1 + " OR " + COLUMN_CHARGING
                + "=" + 0 + ")" : COLUMN_CHARGING + "=0");
        selection += (" AND (" + COLUMN_COMMIT_TIME + "+" + COLUMN_EXECUTE_DELAY + ") <=" + nowTime);
        // Takes up to 100 due rows, highest request_source first, so when more than 100 are due,
        // the larger sources are the ones considered in this pass. Queueing rows are not filtered
        // here; the per-module check below drops them.
        Cursor cursor = db.query(TABLE_NAME, columns, selection, null, null, null,
                COLUMN_REQUEST_SOURCE + " DESC", "100");
        try
        {
            if (cursor == null) {
                return new SyncRequest[0];
            } else if (cursor.moveToFirst()) {
                int rowCount = cursor.getCount();
                LogUtil2.warning("SyncTaskPoolsDBHelper", "takeQualified cursor.getCount = " + rowCount);
                ArrayList<SyncRequest> requestList = new ArrayList<SyncRequest>();

                // Each row is accepted, skipped for a network mismatch, or skipped because its
                // module already has a queueing row, and each branch advances the cursor exactly
                // once.
                for (int i = 0; i < rowCount; i++)
                {
                    SyncRequest sr = cursorToTask(cursor);
                    if (!CloudUtils.isNetworkTypeMismatch(context,
                            sr.getNetworkType())) {

                        // skip modules that already have a queueing record
                        if(hasQueueingRecord(sr.getModule())) {
                            LogUtil2.debug("SyncTaskPoolsDBHelper", "takeQualified  module has queuing record, sr =" + sr);
                            cursor.moveToNext();
                            continue;
                        }

                        // markQueuing sets running_state to 1 before the next row is read. A later
                        // row of the same module in this pass then sees a queueing record and is
                        // skipped, so when the updates succeed, at most one row per module is
                        // taken per call.
                        requestList.add(sr);
                        markQueuing(sr);
                    } else {
                        LogUtil2.debug("SyncTaskPoolsDBHelper", "network type mismatch");
                    }
                    cursor.moveToNext();
                }
                final int size = requestList.size();
                LogUtil2.info("SyncTaskPoolsDBHelper", "takeQualified requestList.size() = " + size);
                // The array is sized exactly to the accepted rows. Due rows that are all rejected
                // give a zero-length array, and so does an empty cursor, through the return after
                // the finally block.
                SyncRequest[] requestArray = new SyncRequest[size];
                if (size > 0) {
                    requestList.toArray(requestArray);
                }
                return requestArray;
            }
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new SyncRequest[0];
    }

    /**
     * A null request is rejected with an exception rather than a false result.
     */
    public boolean putTask(SyncRequest sync) {
        if (sync == null) {
            throw new NullPointerException("sync request is null");
        }

        LogUtil2.warning("SyncTaskPoolsDBHelper", "-----putIntoTaskPoolsDB() module = " + sync.getModule() + ", syncType = "
                + sync.getSyncType() + ", requestSource = " + sync.getRequestSource() + ", putIntoTaskPoolsDB = "
                + sync.getExecuteDelay());

        // Every request field is written and running_state is forced to 0, so both insert and
        // update leave the row waiting. The capacity argument is only a sizing hint.
        ContentValues contentValues = new ContentValues(7);
        contentValues.put(COLUMN_COMMIT_TIME, sync.getCommitTime());
        contentValues.put(COLUMN_REQUIRE_NETWORK_TYPE, sync.getNetworkType());
        contentValues.put(COLUMN_CHARGING, sync.isCharging());
        contentValues.put(COLUMN_EXECUTE_DELAY, sync.getExecuteDelay());
        contentValues.put(COLUMN_MODULE, sync.getModule());
        contentValues.put(COLUMN_EXTRA_FLAGS, sync.getExtraFlags());
        contentValues.put(COLUMN_RETRY_REMAINDER, sync.getRetryTimes());
        contentValues.put(COLUMN_SYNC_TYPE, sync.getSyncType());
        contentValues.put(COLUMN_REQUEST_SOURCE, sync.getRequestSource());
        contentValues.put(COLUMN_ACCOUNT_ID, sync.getAccountId());
        contentValues.put(COLUMN_RUNNING_STATE, 0);
        SQLiteDatabase db = getDatabase();

        /**
         * Look for a record of the same module and sync type which is not queueing yet
         * and shares a source group with the request.
         */
        SyncRequest existRecord = querySameModuleRecord(getDatabase(), sync.getModule(), sync.getSyncType(), sync.getAccountId(), sync.getRequestSource());
        LogUtil2.warning("SyncTaskPoolsDBHelper", "-----querySameModuleRecord existRecord[" + existRecord + "]----");

        // Clearing the low 16 bits leaves the source group, and a request whose group equals
        // 1114112 always gets a fresh row. querySameModuleRecord separately excludes rows whose
        // source is exactly 1114112.
        boolean isSourceInLowGroup = (sync.getRequestSource() & ~0xffff) == 1114112;

        // low group requests are always inserted as new records
        if (!isSourceInLowGroup && existRecord != null) {
            long existRecordStartTime = existRecord.getCommitTime();
            long existRecordFinalTime = existRecordStartTime + existRecord.getExecuteDelay();
            // if the exist record is still pending and runs earlier than the request,
            // the request is given up; otherwise the exist record is updated.
            boolean result = false;
            boolean needUpdateFromId;

            long requestStartTime = sync.getCommitTime();
            long requestFinalTime = requestStartTime + sync.getExecuteDelay();
            // Worked case: an existing row committed at 1000 with delay 500 is due at 1500. At now
            // 1200, a request committed at 1100 with delay 800 is due at 1900. Since 1500 is still
            // in the future and earlier than 1900, the request is dropped and true is returned,
            // unless the exception below sends it to the update.
            if (existRecordFinalTime > System.currentTimeMillis() && requestFinalTime > existRecordFinalTime) {
                // The exception needs all three conditions: module "contact", sync type 0 and a
                // source of exactly 65536. Such a request overwrites the existing row instead of
                // being dropped.
                if (!"contact".equals(sync.getModule()) || sync.getSyncType() != 0
                        || 65536 != sync.getRequestSource()) {
                    needUpdateFromId = false;
                    result = true;
                } else {
                    LogUtil2.error("SyncTaskPoolsDBHelper", "=== requestTime = " + requestFinalTime + ", existRrdTime = " + existRecordFinalTime);
                    needUpdateFromId = true;
                }
            } else {
                needUpdateFromId = true;
            }

            // A request with a source id always overwrites the existing row, even when the timing
            // test would have dropped it. The update also replaces commit_time and the delay, so
            // the row's due time becomes the request's.
            if (needUpdateFromId
                    || sync.hasSourceId()) {
                if (db == null) {
                    return false;
                }

                int count = db.update(TABLE_NAME, contentValues, "_id=?",
                        new String[] { String.valueOf(existRecord.getRequestId()) });

                if (count > 0) {
                    return true;
                }
            }
            // When the update changes no row, this is false if the timing test called for an
            // update and true if the timing test had dropped the request.
            return result;
        } else {
            if (db == null) {
                return false;
            }
            // insert returns -1 on failure, so false means no row was added.
            long id = db.insert(TABLE_NAME, null, contentValues);
            return id != -1;
        }
    }

    /**
     * Remove the assigned request.
     *
     * @return true if successfully removed, false otherwise.
     */
    public synchronized boolean removeTask(SyncRequest sync) {
        LogUtil2.warning("SyncTaskPoolsDBHelper", "remove sync.getId()=" + sync.getRequestId());

        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }
        // When CloudUtils2.hasEnoughStorage reports false, removal is refused and the row stays in
        // place.
        if (!CloudUtils2.hasEnoughStorage()) {
            return false;
        }
        return db.delete(TABLE_NAME, "_id = ?",
                new String[] { String.valueOf(sync.getRequestId()) }) > 0;
    }

    /**
     * Puts the row back to waiting and restarts its clock. With commit_time set to now, the due
     * time becomes now plus the stored delay; a delay of 60000 makes the row due one minute after
     * the reset.
     */
    public synchronized boolean resetTask(SyncRequest sync) {
        if (getDatabase() == null) return false;
        LogUtil2.info("SyncTaskPoolsDBHelper", "resetQueueingRecord sync = " + sync);

        ContentValues contentValues = new ContentValues();
        // reset state to waiting
        contentValues.put(COLUMN_RUNNING_STATE, 0);
        contentValues.put(COLUMN_COMMIT_TIME, System.currentTimeMillis());
        int updateCount = getDatabase().update(TABLE_NAME, contentValues,
                "_id=?", new String[] { String.valueOf(sync.getRequestId()) });
        return updateCount > 0;
    }


    /**
     * Returns every queueing row to waiting without touching commit times, so rows already due
     * become eligible on the next takeQualifiedTasks. Failures are only logged.
     */
    public synchronized void resetAllQueueing() {
        if (getDatabase() == null) return;
        int updateCount = 0;
        ContentValues contentValues = new ContentValues();
        try {
            // reset all queueing records to waiting
            contentValues.put(COLUMN_RUNNING_STATE, 0);
            updateCount = getDatabase().update(TABLE_NAME, contentValues,
                    COLUMN_RUNNING_STATE + "=?",
                    new String[] {
                            String.valueOf(1)
                    });
        } catch (Exception e) {
            LogUtil2.warning("SyncTaskPoolsDBHelper", "resetQueueingRecord fail! e: " + e.getMessage());
        }
        LogUtil2.info("SyncTaskPoolsDBHelper", "resetQueueingRecord count = " + updateCount);
    }

    /**
     * Flags one row, by id, as queueing. takeQualifiedTasks relies on this to hold back further
     * rows of the same module until resetTask, resetAllQueueing or removeTask clears the flag; the
     * return value is ignored there.
     */
    private boolean markQueuing(SyncRequest sync) {
        if (getDatabase() == null) return false;
        LogUtil2.info("SyncTaskPoolsDBHelper", "setQueuing sync = " + sync);

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_RUNNING_STATE, 1);
        int updateCount = getDatabase().update(TABLE_NAME, contentValues,
                "_id=?", new String[] { String.valueOf(sync.getRequestId()) });

        return updateCount > 0;
    }

    /**
     * Query the record of the same module and sync type with the latest execution time
     * which is not queueing yet and shares a source group with the request.
     *
     * @param syncType
     *            the request type
     * @param accountId
     *            the login account
     * @param requestSource
     *            bit value meaning the source of request
     * @return the matching record, or null if there is none.
     */
    private SyncRequest querySameModuleRecord(SQLiteDatabase db, String module, int syncType,
            String accountId,
            int requestSource) {

        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        SyncRequest request = null;
        try {
            String sortOrder = null;
            String selection = null;
            String[] selectionArgs = null;
            // With a null accountId the account column is not filtered, so rows of any account can
            // match. Otherwise the account must equal accountId exactly.
            if (accountId == null) {
                // Both branches exclude rows whose source is exactly 1114112 and rows already
                // queueing, and both put the latest due time first.
                selection = COLUMN_MODULE + "=? AND " + COLUMN_SYNC_TYPE + " =? AND "
                        + COLUMN_REQUEST_SOURCE + " != ? AND " + COLUMN_RUNNING_STATE + " <>? ";
                LogUtil2.debug("SyncTaskPoolsDBHelper", "selection : " + selection);
                selectionArgs = new String[] {
                        module, Integer.toString(syncType),
                        Integer.toString(1114112),
                        String.valueOf(1)
                };
                sortOrder = "(" + COLUMN_COMMIT_TIME + "+"
                        + COLUMN_EXECUTE_DELAY + ") DESC";
                cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null,
                        sortOrder, String.valueOf(SQLITE_QUERY_LIMIT));
            } else {
                selection = COLUMN_MODULE + "=? AND " + COLUMN_SYNC_TYPE + "=? AND "
                        + COLUMN_ACCOUNT_ID + "=? AND " + COLUMN_REQUEST_SOURCE + " != ? AND "
                        + COLUMN_RUNNING_STATE + " <>? ";
                LogUtil2.debug("SyncTaskPoolsDBHelper", "selection : " + selection);
                selectionArgs = new String[] {
                        module, Integer.toString(syncType), accountId,
                        Integer.toString(1114112),
                        String.valueOf(1)
                };
                sortOrder = "(" + COLUMN_COMMIT_TIME + "+"
                        + COLUMN_EXECUTE_DELAY + ") DESC";
                cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null,
                        sortOrder, String.valueOf(SQLITE_QUERY_LIMIT));

            }

            // Walks up to 100 candidates, latest due first, and returns the first one whose upper
            // 16 bits of request_source share any bit with the request's. For example, record
            // 0x30000 and request 0x10005 share 0x10000 and match. A request whose upper bits are
            // all zero never matches, so putTask inserts a new row.
            if (cursor != null && cursor.moveToFirst()) {
                boolean needBreak = true;
                do {
                    int record_source = cursor.getInt(8);
                    int recordGroup = record_source & ~0xffff;
                    int requestGroup = requestSource & ~0xffff;
                    if ((recordGroup & requestGroup) != 0) {
                        request = cursorToTask(cursor);
                        break;
                    }
                    needBreak = !cursor.moveToNext();
                } while (!needBreak);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return request;
    }

    /**
     * Maps a row fetched with the columns projection into a SyncRequest through its builder; any
     * positive charging value becomes true. Cursors with a different projection would be misread
     * here.
     */
    private SyncRequest cursorToTask(Cursor cursor) {
        SyncRequest.SyncRequestBuilder builder = null;
        int requestId = cursor.getInt(0);
        long commitTime = cursor.getLong(1);
        long executeDelayMillis = cursor.getLong(2);
        String module = cursor.getString(3);
        int charging = cursor.getInt(4);
        int networkType = cursor.getInt(5);
        int retryTimes = cursor.getInt(6);
        int syncType = cursor.getInt(7);
        int requestSource = cursor.getInt(8);
        String accountId = cursor.getString(9);
        int extraFlags = cursor.getInt(11);
        builder = new SyncRequest.SyncRequestBuilder(module);
        builder.setRequestId(requestId);
        builder.setCommitTime(commitTime);
        builder.setExecuteDelay(executeDelayMillis);
        builder.setCharging(charging > 0);
        builder.setNetworkType(networkType);
        builder.setRetryTimes(retryTimes);
        builder.setSyncType(syncType);
        builder.setRequestSource(requestSource);
        builder.setAccountId(accountId);
        builder.setExtraFlags(extraFlags);
        return builder.build();
    }

    /**
     * Counts the module's queueing rows. A query failure is logged and treated as a count of zero,
     * so the module is then reported as having no queueing row.
     */
    public boolean hasQueueingRecord(String module) {
        Cursor cursor = null;
        int count = 0;
        try {
            if (getDatabase() == null) return false;
            cursor = getDatabase().query(TABLE_NAME,
                    countColumn, COLUMN_MODULE + "=? AND " + COLUMN_RUNNING_STATE + "=?",
                    new String[] { module, String.valueOf(1) }, null, null, null, "1");

            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil2.warning("SyncTaskPoolsDBHelper", "checkModuleHasQueueingRecord fail! e: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil2.debug("SyncTaskPoolsDBHelper", "checkModuleHasQueueingRecord module = " + module + ",  count = " + count);
        return count > 0;
    }

    /**
     * Update the networkType of the module's records with the given sync type
     * and request source 131072.
     */
    public synchronized boolean updateNetworkType(String module,int syncType,int networkType) {
        // Changes only rows whose request source is exactly 131072, so requests of the same module
        // and type from other sources keep their network requirement. Returns true when at least
        // one row changed.
        LogUtil2.debug("SyncTaskPoolsDBHelper", "updateNetworkType module= " + module);
        if (getDatabase() == null) return false;
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_REQUIRE_NETWORK_TYPE, networkType);
        int updateCount = getDatabase().update(TABLE_NAME, contentValues,
                COLUMN_MODULE +"=? AND " + COLUMN_SYNC_TYPE + "=? AND " + COLUMN_REQUEST_SOURCE + "=?",
                new String[] { module, String.valueOf(syncType), String.valueOf(131072) });
        if(updateCount > 0) {
            LogUtil2.debug("SyncTaskPoolsDBHelper", "updateNetworkType module= " + module + " count:" + updateCount);
            return true;
        }
        return false;
    }

    /**
     * Deletes the module's rows whose upper 16 bits of request_source overlap those of
     * requestSource. Returns false when the database is missing, storage is low, the module has no
     * rows, or an exception occurs. Returns true once the rows are scanned, even if none
     * overlapped.
     */
    public boolean removeModuleTasks(String moduleName, int requestSource) {
           LogUtil2.debug("SyncTaskPoolsDBHelper", "remove moduleName=" + moduleName + " requestSource="
                   + requestSource);
        SQLiteDatabase db = getDatabase();
        if (db == null) {
           return false;
        }
        if (!CloudUtils2.hasEnoughStorage()) {
           return false;
        }
        Cursor cursor = null;
        try {
           String selection = COLUMN_MODULE + " = ?";
           String[] selectionArgs = new String[] { moduleName };
           // Local projection that shadows the class-wide columns; only the id and the source are
           // needed here.
           String[] columns = new String[] { COLUMN_ID, COLUMN_REQUEST_SOURCE };
           cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
           if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(0);
                    int record_source = cursor.getInt(1);
                    int recordGroup = record_source & ~0xffff;
                    int requestGroup = requestSource & ~0xffff;

                    // remove the records that share a source group with the request
                    if ((recordGroup & requestGroup) != 0) {
                        // Each matching row is deleted on its own while the cursor is still open,
                        // with the module condition repeated alongside the id.
                        db.delete(
                                TABLE_NAME,
                                COLUMN_MODULE + " = ? AND " + COLUMN_ID + " = ?",
                                new String[] { moduleName , String.valueOf(id)});
                        LogUtil2.debug("SyncTaskPoolsDBHelper", "remove moduleName=" + moduleName
                                 + " requestSource=" + requestSource + " id=" + id);
                    }
                } while (cursor.moveToNext());
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtil2.error("SyncTaskPoolsDBHelper", "e=" + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Releases the handle through the manager and clears the cache, so a later getDatabase reopens
     * it. A second call sees null and does nothing.
     */
    public void close() {
        if (database != null) {
            CloudDatabaseManager.getInstance(context).closeDatabase();
            database = null;
        }
    }
}
