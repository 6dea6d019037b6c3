/*
 * Stores statistics records in a local SQLite database and reads them back for upload. Add methods
 * turn a bean into ContentValues and insert a row; user actions and exceptions instead update an
 * existing counted row when one matches. Clear methods build an _id IN list from uploaded beans
 * and pass it to deleteRows. Each table has its own static lock object, and writes go through
 * insertRow, deleteRows or updateRows while holding it. Readers run one query through queryRows or
 * page through a table with BeanPageIterator or BaseEventIterator. Failures are logged and
 * swallowed, so callers get -1, 0, null or an empty list rather than an exception.
 */
package com.heytap.statistics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.util.CloudUtils3;
import com.heytap.statistics.bean.AppLogBean;
import com.heytap.statistics.bean.AppStartBean;
import com.heytap.statistics.bean.BalanceCountBean;
import com.heytap.statistics.bean.BaseEventBean;
import com.heytap.statistics.bean.CommonInfoBean;
import com.heytap.statistics.bean.DatabaseBean;
import com.heytap.statistics.bean.DownloadActionBean;
import com.heytap.statistics.bean.ExceptionBean;
import com.heytap.statistics.bean.PageVisitBean;
import com.heytap.statistics.bean.SpecialAppStartBean;
import com.heytap.statistics.config.SwitchConfig;
import com.heytap.statistics.util.AppUtil;
import com.heytap.statistics.util.Logger;
import com.heytap.statistics.util.Md5Util;
import com.heytap.statistics.strategy.StrategyManager;
import text.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The outer class keeps no state of its own besides the static lock objects below; all of its
 * methods are static.
 */
public class StatisticsDBHandler {

    /**
     * Used only by deleteAllRowsOfTable and separate from every per-table lock, so wiping a table
     * does not wait for a writer holding, for example, appLogLock.
     */
    private static final Object dbLock = new Object();

    /**
     * Each of the following locks is handed to the row helpers for one table. Holding it around a
     * read followed by a write, as addUserAction and addException do, makes that sequence atomic
     * against other writers that use the same lock; queryRows itself takes no lock.
     */
    private static final Object appLogLock = new Object();

    private static final Object userActionLock = new Object();

    private static final Object appStartLock = new Object();

    private static final Object pageVisitLock = new Object();

    private static final Object exceptionLock = new Object();

    private static final Object specialAppStartLock = new Object();

    private static final Object downloadActionLock = new Object();

    private static final Object baseEventLock = new Object();

    private static final Object commonInfoLock = new Object();

    /**
     * Kept apart from commonInfoLock because it guards the common_info_not_verify table rather
     * than common_info.
     */
    private static final Object commonInfoNotVerifyLock = new Object();

    private static final Object balanceLock = new Object();

    /**
     * Inserts one row in a transaction while holding the caller's lock and returns the new row id.
     * It returns -1 for a null context or when the insert throws; SQLiteDatabase.insert also
     * returns -1 on its own failure, so -1 covers every failed case.
     */
    static long insertRow(Context context, String table, ContentValues values,
                          Object lock) {
        // the switch is read but not used here
        boolean uploadTimeEnabled = SwitchConfig.uploadTimeEnabled;
        if (context == null) {
            Logger.error("StatisticsDBHandler", "the context is null !!!");
            return -1;
        }
        Logger.debug("StatisticsDBHandler", "%s insert start.", table);
        long rowId = -1;
        // Java monitors are reentrant, so callers such as addUserAction that already hold the same
        // lock can call this without deadlocking.
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = StatsDatabaseHelper.getDatabase(context);
                // The insert is committed only if setTransactionSuccessful is reached; an
                // exception skips that call, so endTransaction rolls the insert back.
                db.beginTransaction();
                rowId = db.insert(table, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error("StatisticsDBHandler", "%s insert error, %s", table, Log.getStackTraceString(e));
            } finally {
                if (db != null) {
                    try {
                        // endTransaction runs even after a failure so the transaction is not left
                        // open on the database; an error from it is only printed.
                        db.endTransaction();
                    } catch (Exception endTransactionE) {
                        endTransactionE.printStackTrace();
                    }
                }
                Logger.debug("StatisticsDBHandler", "%s insert finish.", table);
            }
        }
        return rowId;
    }

    /**
     * Deletes matching rows under the caller's lock and returns how many were removed. A null
     * context or a thrown error both give 0, the same value as a delete that matched nothing.
     */
    static int deleteRows(Context context, String table, String whereClause,
                          String[] whereArgs, Object lock) {
        if (context == null) {
            Logger.error("StatisticsDBHandler", "the context is null !!!");
            return 0;
        }
        Logger.debug("StatisticsDBHandler", "%s delete start.", table);
        int rowCount = 0;
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = StatsDatabaseHelper.getDatabase(context);
                db.beginTransaction();
                rowCount = db.delete(table, whereClause, whereArgs);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error("StatisticsDBHandler", "%s delete error, %s", table, Log.getStackTraceString(e));
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception endTransactionE) {
                        endTransactionE.printStackTrace();
                    }
                }
                Logger.debug("StatisticsDBHandler", "%s delete finish.", table);
            }
        }
        return rowCount;
    }

    /**
     * Updates matching rows under the caller's lock and returns the affected count, or 0 for a
     * null context, an error or no match.
     */
    static int updateRows(Context context, String table, ContentValues values,
                          String whereClause, String[] whereArgs, Object lock) {
        if (context == null) {
            Logger.error("StatisticsDBHandler", "the context is null !!!");
            return 0;
        }
        Logger.debug("StatisticsDBHandler", "%s update start.", table);
        int rowCount = 0;
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = StatsDatabaseHelper.getDatabase(context);
                db.beginTransaction();
                rowCount = db.update(table, values, whereClause, whereArgs);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error("StatisticsDBHandler", "%s update error, %s", table, Log.getStackTraceString(e));
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception endTransactionE) {
                        endTransactionE.printStackTrace();
                    }
                }
                Logger.debug("StatisticsDBHandler", "%s update finish.", table);
            }
        }
        return rowCount;
    }

    /**
     * Overload without a row limit.
     */
    static Cursor queryRows(Context context, String table, String[] columns,
                            String selection, String[] selectionArgs, String orderBy) {
        return queryRows(context, table, columns, selection, selectionArgs, orderBy, null);
    }

    /**
     * Runs a query without taking any lock and returns an open cursor, or null for a null context
     * or a thrown error. The caller owns the cursor and must close it, as the readers below do
     * through closeCursor.
     */
    static Cursor queryRows(Context context, String table, String[] columns,
                            String selection, String[] selectionArgs, String orderBy, String limit) {
        if (context == null) {
            Logger.error("StatisticsDBHandler", "the context is null !!!");
            return null;
        }
        Logger.debug("StatisticsDBHandler", "%s query start.", table);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = StatsDatabaseHelper.getDatabase(context);
            db.beginTransaction();
            cursor = db.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error("StatisticsDBHandler", "%s query error, %s", table, Log.getStackTraceString(e));
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.debug("StatisticsDBHandler", "%s query finish.", table);
        }
        return cursor;
    }

    /**
     * Empties every table listed in TableNames.tableNames in turn. A failure on one table is
     * caught inside deleteAllRowsOfTable, so the loop moves on to the next table; the outer catch
     * covers only errors outside that helper.
     */
    public static void deleteCpTables(Context context) {
        Logger.debug("StatisticsDBHandler", "delCpTables start.");
        try {
            for (int i = 0; i < TableNames.tableNames.length; i++) {
                deleteAllRowsOfTable(context, TableNames.tableNames[i]);
            }
        } catch (Exception e) {
            LogHelper.logException("delCpTables: ", e, "StatisticsDBHandler");
        }
        Logger.debug("StatisticsDBHandler", "delCpTables end.");
    }

    /**
     * Deletes all rows of the table, because the where clause is null, under dbLock and without a
     * transaction, then closes the database handle it obtained.
     */
    private static void deleteAllRowsOfTable(Context context, String tableName) {
        synchronized (dbLock) {
            SQLiteDatabase db = null;
            try {
                db = StatsDatabaseHelper.getDatabase(context);
                db.delete(tableName, null, null);
            } catch (Exception e) {
                Logger.error("StatisticsDBHandler", "delAllInfoOfTable: " + e);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Null-safe, skips a cursor that is already closed, and logs instead of throwing, so the
     * finally blocks below can call it unconditionally.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            LogHelper.logException("closeCursor error ", e, "StatisticsDBHandler");
        }
    }

    /**
     * Removes the rows of the given beans with one statement. For example, beans with ids 4, 9 and
     * 12 give the clause _id IN (4,9,12). Returning early on a null or empty list also keeps the
     * trailing-character replacement from turning _id IN ( into _id IN ).
     */
    private static <T extends DatabaseBean> void deleteRecordsByIds(Context context,
                                                                    String table, List<T> records, Object lock) {
        if (records == null || records.size() == 0) {
            return;
        }
        try {
            StringBuilder whereClauseBuilder = new StringBuilder();
            whereClauseBuilder.append("_id IN (");
            for (T bean : records) {
                // The ids are written into the SQL as numbers rather than bound as arguments,
                // which is why deleteRows receives null whereArgs.
                whereClauseBuilder.append(bean.getId() + ",");
            }

            // replace the trailing comma with the closing parenthesis
            whereClauseBuilder.replace(whereClauseBuilder.length() - 1, whereClauseBuilder.length(), ")");

            // deleteRows handles its own errors and returns a count that is not used here.
            deleteRows(context, table, whereClauseBuilder.toString(), null, lock);
        } catch (Exception e) {
            Logger.error("StatisticsDBHandler", String.valueOf(e));
        } finally {
            Logger.debug("StatisticsDBHandler", "updateBalanceCount: finish.");
        }
    }

    /**
     * Keeps one counted row per action id and date. It adds amount to the existing action_amount,
     * or inserts a new row holding amount. Example: calls with amount 3 and then 2 for the same id
     * and date leave one row with action_amount 5.
     */
    public static void addUserAction(Context context, int id, String date,
                                     int amount, DatabaseBean bean) {
        Logger.debug("StatisticsDBHandler", "addUserAction start.");
        Cursor cursor = null;
        try {
            ContentValues cv = new ContentValues();
            cv.put("action_id", id);
            cv.put("action_date", date);
            // cv is shared by the update and insert branches, so the record time is refreshed on
            // every call, not only when the row is created.
            cv.put("action_record_time", System.currentTimeMillis());

            String whereClause = "action_id = ? AND action_date = ? ";
            String[] whereArgs = new String[]{String.valueOf(id), String.valueOf(date)};
            // The lookup and the write share one hold of userActionLock. Without it, two callers
            // could both find no row and insert duplicates, or both read the same old amount and
            // lose one increment. The helpers take the same lock again, which is allowed because
            // monitors are reentrant.
            synchronized (userActionLock) {
            cursor = queryRows(context, "table_action", null, whereClause,
                    whereArgs, null);
            // A null cursor from a failed query is treated as no match and leads to an insert.
            if (cursor != null && cursor.moveToFirst()) {
                int oldAmount = cursor.getInt(
                        cursor.getColumnIndex("action_amount"));
                cv.put("action_amount", oldAmount + amount);
                updateRows(context, "table_action", cv, whereClause, whereArgs, userActionLock);
            } else {
                cv.put("action_amount", amount);
                insertRow(context, "table_action", cv, userActionLock);
            }
            }

        } catch (Exception e) {
            Logger.error("StatisticsDBHandler", "addUserAction error " + e);
        } finally {
            closeCursor(cursor);
        }
        Logger.debug("StatisticsDBHandler", "addUserAction finish.");
    }

    /**
     * Deletes the given uploaded action rows by _id; a null or empty list does nothing.
     */
    public static <T extends DatabaseBean> void clearUploadedUserAction(Context context, List<T> beanList) {
        Logger.debug("StatisticsDBHandler", "clear uploaded info of UserAction. start");
        deleteRecordsByIds(context, "table_action", beanList, userActionLock);
        Logger.debug("StatisticsDBHandler", "clear uploaded info of UserAction. end");
    }

    /**
     * Writes one row per call with no deduplication. The record time is the moment of insertion
     * and is separate from the start time carried by the bean.
     */
    public static void addAppStart(Context context, AppStartBean appStartBean) {
        Logger.debug("StatisticsDBHandler", "addAppStart start.");
        try {
            String ssoId = appStartBean.getSsoid();
            String registerId = appStartBean.getRegId();
            String appStartTime = appStartBean.getStartTime();
            ContentValues cv = new ContentValues();
            cv.put("app_start_ssoid", ssoId);
            cv.put("app_start_time", appStartTime);
            cv.put("app_start_regid", registerId);
            cv.put("app_start_record_time", System.currentTimeMillis());
            insertRow(context, "table_app_start", cv, appStartLock);
        } catch (Exception e) {
            LogHelper.logException("addAppStart error ", e, "StatisticsDBHandler");
        }
        Logger.debug("StatisticsDBHandler", "addAppStart finish.");
    }

    public static <T extends DatabaseBean> void clearUploadedAppStart(Context context, List<T> beanList) {
        Logger.debug("StatisticsDBHandler", "clear uploaded info of AppStart. start");
        deleteRecordsByIds(context, "table_app_start", beanList, appStartLock);
        Logger.debug("StatisticsDBHandler", "clear uploaded info of AppStart. end");
    }

    /**
     * The bean's fields are read before the try block, so a null bean throws to the caller instead
     * of being logged here. The bean's priority is stored in special_app_start_appId.
     */
    public static void addSpecialAppStart(Context context, SpecialAppStartBean bean) {
        String ssoId = bean.getSsoId();
        String registerId = bean.getRegId();
        String appStartTime = bean.getStartTime();
        int appId = bean.getPriority();
        Logger.debug("StatisticsDBHandler", "addSpecialAppStart start.");
        try {
            ContentValues cv = new ContentValues();
            cv.put("special_app_start_ssoid", ssoId);
            cv.put("special_app_start_regid", registerId);
            cv.put("special_app_start_time", appStartTime);
            cv.put("special_app_start_record_time", System.currentTimeMillis());
            cv.put("special_app_start_appId", appId);
            insertRow(context, "table_special_app_start", cv, specialAppStartLock);
        } catch (Exception e) {
            LogHelper.logException("addSpecialAppStart error ", e, "StatisticsDBHandler");
        }
        Logger.debug("StatisticsDBHandler", "addSpecialAppStart finish.");
    }

    /**
     * Takes a single bean and wraps it in a one-element list so the shared _id IN helper can
     * delete it.
     */
    public static <T extends DatabaseBean> void clearUploadedSpecialAppStart(Context context, T bean) {
        Logger.debug("StatisticsDBHandler", "clear uploaded info of SpecialAppStart. start");
        LinkedList<T> beanList = new LinkedList<T>();
        beanList.add(bean);
        deleteRecordsByIds(context, "table_special_app_start", beanList, specialAppStartLock);
        Logger.debug("StatisticsDBHandler", "clear uploaded info of SpecialAppStart. end");
    }

    /**
     * The body object is stored through toString; a null body throws inside the try and is logged,
     * and then no row is written.
     */
    public static void addAppLog(Context context, AppLogBean logBean) {
        Logger.debug("StatisticsDBHandler", "addAppLog begin");
        try {
            ContentValues cv = new ContentValues();
            cv.put("app_log_type", logBean.getLogType());
            cv.put("app_log_event_time", logBean.getEventTime());
            cv.put("app_log_body", logBean.getBody().toString());
            insertRow(context, "table_app_log", cv, appLogLock);
        } catch (Exception e) {
            LogHelper.logException("addAppLog error ", e, "StatisticsDBHandler");
        }
        Logger.debug("StatisticsDBHandler", "addAppLog finish.");
    }

    public static <T extends DatabaseBean> void clearUploadedAppLog(Context context, List<T> beanList) {
        Logger.debug("StatisticsDBHandler", "clear uploaded info of AppLog. start");
        deleteRecordsByIds(context, "table_app_log", beanList, appLogLock);
        Logger.debug("StatisticsDBHandler", "clear uploaded info of AppLog. end");
    }

    public static void addBaseEvent(Context context, BaseEventBean baseEventBean, boolean isRealtime) {
        Logger.debug("StatisticsDBHandler", "addBaseEvent begin");
        try {
            ContentValues cv = new ContentValues();
            cv.put("base_event_type", baseEventBean.getType());
            cv.put("base_event_event_time", baseEventBean.getEventTime());
            cv.put("base_event_body", baseEventBean.getBody().toString());
            // The flag is stored as the string "1" or "0", the same form BaseEventIterator binds
            // when it selects by is_realtime.
            cv.put("is_realtime", String.valueOf(isRealtime ? 1 : 0));
            int appId = baseEventBean.getPriority();
            // A priority equal to Integer.MAX_VALUE is replaced by AppUtil.getAppId(context); any
            // other value, for example 5, is stored as app_id 5 unchanged.
            cv.put("app_id", (appId == Integer.MAX_VALUE) ? AppUtil.getAppId(context) : appId);
            insertRow(context, "table_base_event", cv, baseEventLock);
        } catch (Exception e) {
            LogHelper.logException("addBaseEvent error ", e, "StatisticsDBHandler");
        }
        Logger.debug("StatisticsDBHandler", "addBaseEvent finish.");
    }

    public static <T extends DatabaseBean> void clearUploadedBaseEvent(Context context, List<T> eventList) {
        Logger.debug("StatisticsDBHandler", "clear uploaded info of BaseEvent. start");
        deleteRecordsByIds(context, "table_base_event", eventList, baseEventLock);
        Logger.debug("StatisticsDBHandler", "clear uploaded info of BaseEvent. end");
    }

    /**
     * Returns a fresh iterator over one app id and realtime flag; BaseEventIterator needs the call
     * order hasNext, next, remove.
     */
    public static BaseEventIterator newBaseEventIterator(Context context, int appId, boolean isRealtime) {
        return new BaseEventIterator(context, appId, isRealtime);
    }

    public static void addPageVisit(Context context, PageVisitBean pageVisitBean) {
        Logger.debug("StatisticsDBHandler", "addPageVisit start type,body is: \n %s  %s",
                pageVisitBean.getPageType(), pageVisitBean.getBody());
        try {
            ContentValues cv = new ContentValues();
            // Stores one visit per call; the bean's visit time becomes page_visit_event_time.
            cv.put("page_visit_type", pageVisitBean.getPageType());
            cv.put("page_visit_event_time", pageVisitBean.getVisitTime());
            cv.put("page_visit_body", pageVisitBean.getBody().toString());
            insertRow(context, "table_page_visit", cv, pageVisitLock);
        } catch (Exception e) {
            LogHelper.logException("addPageVisit error ", e, "StatisticsDBHandler");
        }
        Logger.debug("StatisticsDBHandler", "addPageVisit finish.");
    }

    public static <T extends DatabaseBean> void clearUploadedPageVisit(Context context, List<T> beanList) {
        Logger.debug("StatisticsDBHandler", "clear uploaded info of PageVisit. start");
        deleteRecordsByIds(context, "table_page_visit", beanList, pageVisitLock);
        Logger.debug("StatisticsDBHandler", "clear uploaded info of PageVisit. end");
    }

    /**
     * Counts repeats of the same exception text per app version. The MD5 of the body and the
     * version select an existing row, whose exception_count then goes up by one; with no match a
     * new row starts at 1. Example: one stack trace reported twice under one version leaves a
     * single row with count 2, and a third report under another version adds a second row with
     * count 1.
     */
    public static void addException(Context context, ExceptionBean exceptionBean) {
        Logger.debug("StatisticsDBHandler", "addExcepiton begin");
        Logger.info("StatisticsDBHandler", "exception is: \n%s", exceptionBean.getBody());
        Cursor cursor = null;
        try {
            String exceptionBody = exceptionBean.getBody();
            // The where clause matches on this hash together with the version, not on the full
            // body text.
            String exceptionMD5 = Md5Util.getMd5(exceptionBody);
            long eventTime = exceptionBean.getEventTime();
            String version = exceptionBean.getAppVersion();
            ContentValues cv = new ContentValues();
            cv.put("exception_body", exceptionBody);
            cv.put("exception_event_time", eventTime);
            cv.put("exception_md5", exceptionMD5);
            cv.put("exception_app_version", version);

            String whereClause = "exception_md5 =? AND exception_app_version =? ";
            String[] selectionArgs = {exceptionMD5, version};
            // The lookup and the later update or insert run in one hold of exceptionLock.
            synchronized (exceptionLock) {
            cursor = queryRows(context, "table_exception", null, whereClause,
                    selectionArgs, null);
            // A null cursor from a failed lookup counts as no match and leads to an insert with
            // count 1.
            if (cursor != null && cursor.moveToFirst()) {
                int oldCount = cursor.getInt(
                        cursor.getColumnIndex("exception_count"));
                // cv still holds the current report's event time, body and hash, so the update
                // also replaces exception_event_time with the latest report's time.
                cv.put("exception_count", oldCount + 1);
                updateRows(context, "table_exception", cv, whereClause, selectionArgs, exceptionLock);
            } else {
                cv.put("exception_count", 1);
                insertRow(context, "table_exception", cv, exceptionLock);
            }
            }
        } catch (Exception e) {
            Logger.error("StatisticsDBHandler", "addExcepiton error " + e);
        } finally {
            closeCursor(cursor);
        }
        Logger.debug("StatisticsDBHandler", "addExcepiton finish.");
    }

    public static <T extends DatabaseBean> void clearUploadedException(
            Context context, List<T> expList) {
        Logger.debug("StatisticsDBHandler", "clear uploaded info of Exception. start");
        deleteRecordsByIds(context, "table_exception", expList, exceptionLock);
        Logger.debug("StatisticsDBHandler", "clear uploaded info of Exception. end");
    }

    /**
     * Stores a generic record in common_info with a type, a realtime flag and an app id.
     * getCommonInfoAppIds and getCommonTypes later group these rows by app id and by type.
     */
    public static void addCommonInfo(Context context, CommonInfoBean bean, boolean isRealtime) {
        Logger.debug("StatisticsDBHandler", "addCommonInfo start-bean: %s", bean.getBody());
        try {
            ContentValues cv = new ContentValues();
            // The body is stored converted only when CloudUtils3.isValidJson accepts it.
            // Otherwise it is stored unchanged.
            if (CloudUtils3.isValidJson(bean.getBody())) {
                cv.put("common_body",
                        CloudUtils3.encodeBase64(bean.getBody()));
            } else {
                cv.put("common_body",
                        bean.getBody());
            }

            cv.put("record_time",
                    System.currentTimeMillis());
            cv.put("common_type", bean.getType());
            cv.put("is_realtime", String.valueOf(isRealtime ? 1 : 0));
            int appId = bean.getPriority();
            // Same app id rule as addBaseEvent: Integer.MAX_VALUE is replaced by
            // AppUtil.getAppId(context), and any other priority is stored as it is.
            cv.put("app_id", (appId == Integer.MAX_VALUE) ? AppUtil.getAppId(context) : appId);
            insertRow(context, "common_info", cv, commonInfoLock);
        } catch (Exception e) {
            LogHelper.logException("addCommonInfo error ", e, "StatisticsDBHandler");
        }
        Logger.debug("StatisticsDBHandler", "addCommonInfo finish.");
    }

    /**
     * Uses the same body handling and app id rule as addCommonInfo but writes to
     * common_info_not_verify, which has no is_realtime column. Rows there are removed one at a
     * time by deleteNotVerifyCommonInfo or by age by deleteOverdueNotVerifyCommonInfo.
     */
    public static void addNotVerifyCommonInfo(Context context, CommonInfoBean bean) {
        Logger.debug("StatisticsDBHandler", "addNotVerifyCommonInfo start-bean: %s", bean.getBody());
        try {
            ContentValues cv = new ContentValues();
            if (CloudUtils3.isValidJson(bean.getBody())) {
                cv.put("common_body",
                        CloudUtils3.encodeBase64(bean.getBody()));
            } else {
                cv.put("common_body",
                        bean.getBody());
            }

            cv.put("record_time",
                    System.currentTimeMillis());
            cv.put("common_type", bean.getType());
            int appId = bean.getPriority();
            cv.put("app_id", (appId == Integer.MAX_VALUE) ? AppUtil.getAppId(context) : appId);
            insertRow(context, "common_info_not_verify", cv, commonInfoNotVerifyLock);
        } catch (Exception e) {
            LogHelper.logException("addNotVerifyCommonInfo error ", e, "StatisticsDBHandler");
        }
        Logger.debug("StatisticsDBHandler", "addNotVerifyCommonInfo finish.");
    }

    /**
     * Reads a table in pages of up to pageSize rows and turns each row into a bean of the given
     * class. hasNext runs the query and caches the page, and next returns that cached page, so
     * next must follow hasNext; two next calls in a row return the same list. remove is not
     * overridden, so Iterator's default applies.
     */
    public static class BeanPageIterator<T extends DatabaseBean> implements Iterator<LinkedList<T>> {
        private final Context context;

        private final String table;

        private final String selection;

        /**
         * Kept as the caller's own array reference; hasNext writes into it, so the caller's array
         * changes as well.
         */
        private final String[] selectionArgs;

        private final String orderBy;

        /**
         * LIMIT value passed to queryRows. It is package-private and not final, so code in the
         * same package can change the page size between calls.
         */
        String pageSize = String.valueOf(100);

        private LinkedList<T> currentPage;

        /**
         * Id of the last row of the previous page; it starts at -1, which is the value the first
         * query binds as its fourth argument.
         */
        private long lastId = -1L;

        /**
         * newInstance needs an accessible no-argument constructor on this class; when it fails,
         * the row becomes a null entry in the page.
         */
        private final Class beanClass;

        public BeanPageIterator(Context context, String table, String selection,
                                String[] selectionArgs, String orderBy, Class<T> tClass) {
            this.context = context;
            this.table = table;
            this.beanClass = tClass;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.orderBy = orderBy;
        }

        @Override
        public boolean hasNext() {
            // the fourth selection argument carries the id of the last row of the previous page
            if (selectionArgs != null && selectionArgs.length >= 4) {
                // Example: if a page ends at _id 250, the next call binds "250" here. With fewer
                // than four arguments nothing is rebound, so every call repeats the same query and
                // returns the same first page while the table is unchanged.
                selectionArgs[3] = String.valueOf(lastId);
            }
            // A failed query gives a null cursor, and that null page then becomes currentPage.
            Cursor cursor = queryRows(context, table, null, selection,
                    selectionArgs, orderBy, pageSize);
            LinkedList<T> results = null;
            if (cursor != null) {
                // moveToFirst is false for an empty result, which leaves results null rather than
                // an empty list.
                if (cursor.moveToFirst()) {
                    results = new LinkedList<T>();
                    do {
                        // A bean that fails to build is still added as null, so a page can hold
                        // null entries. lastId comes from the last entry of the page, or from
                        // that row's _id when the entry failed to build.
                        T bean = null;
                        try {
                            bean = (T) beanClass.newInstance();
                            bean.readFromCursor(cursor);
                        } catch (Exception e) {
                            Logger.debug(e);
                        }
                        results.add(bean);
                    } while (cursor.moveToNext());
                    // getLast cannot fail here because the do-while has added at least one entry.
                    if (results.getLast() != null) {
                        lastId = ((T) results.getLast()).getId();
                    } else if (cursor.moveToLast()) {
                        lastId = cursor.getLong(cursor.getColumnIndex("_id"));
                    }
                }
                closeCursor(cursor);
            }
            currentPage = results;
            // The result comes from CloudUtils.isEmpty applied to the page just read, which is
            // null when no row matched.
            return !CloudUtils.isEmpty(currentPage);
        }

        /**
         * Returns the page cached by the last hasNext call without querying; before the first
         * hasNext it returns null.
         */
        @Override
        public LinkedList<T> next() {
            return currentPage;
        }
    }

    /**
     * Lists the distinct common_type values for one app id and realtime flag in common_info. The
     * GROUP BY text is appended to the selection, which SQLiteDatabase.query places after WHERE,
     * so one row comes back per type. The cursor is walked from last to first, so the list holds
     * the types in reverse of the query's row order.
     */
    public static List<String> getCommonTypes(Context context, int appId,
                                              boolean isRealtime) {
        Logger.debug("StatisticsDBHandler", "getCommonTypeList begin");
        LinkedList<String> appIdList = new LinkedList<String>();
        Cursor cursor = null;
        try {
            String[] columns = {"common_type"};
            // Values are written into the SQL instead of being bound, so no selection arguments
            // are passed. Example: appId 3 with realtime true gives is_realtime = 1 AND app_id = 3
            // GROUP BY (common_type).
            String selection = "is_realtime"
                    + " = " + (isRealtime ? '1' : '0')
                    + " AND " + "app_id" + " = " + appId
                    + " GROUP BY (" + "common_type" + ")";
            cursor = queryRows(context,
                    "common_info",
                    columns,
                    selection,
                    null,
                    null);
            // An empty result or a null cursor skips the loop and returns an empty list; an error
            // midway returns the types collected so far.
            if (cursor != null && cursor.moveToLast()) {
                do {
                    String typeString = cursor.getString(0);
                    appIdList.add(typeString);
                }
                while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            Logger.debug("StatisticsDBHandler", e);
        } finally {
            closeCursor(cursor);
            Logger.debug("StatisticsDBHandler", "getCommonTypeList finish. typeList: %s", appIdList);
        }
        return appIdList;
    }

    /**
     * Lists the distinct app_id values in common_info for one realtime flag, using the same GROUP
     * BY inside the selection and the same reverse walk as getCommonTypes. Example: false gives
     * is_realtime = 0 GROUP BY (app_id).
     */
    public static List<Integer> getCommonInfoAppIds(Context context, boolean isRealtime) {
        Logger.debug("StatisticsDBHandler", "getCommonTypeList begin");
        LinkedList<Integer> appIdList = new LinkedList<>();
        Cursor cursor = null;
        try {
            String[] columns = {"app_id"};
            String selection = "is_realtime"
                    + " = " + (isRealtime ? '1' : '0')
                    + " GROUP BY (" + "app_id" + ")";
            cursor = queryRows(context,
                    "common_info",
                    columns,
                    selection,
                    null,
                    null);
            if (cursor != null && cursor.moveToLast()) {
                do {
                    int id = cursor.getInt(0);
                    appIdList.add(id);
                }
                while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            Logger.debug("StatisticsDBHandler", e);
        } finally {
            closeCursor(cursor);
            Logger.debug("StatisticsDBHandler", "getCommonAppIdList finish. appIdList: %s",
                    appIdList);
        }
        return appIdList;
    }

    /**
     * Same query as getCommonInfoAppIds but over table_base_event; each id returned can be passed
     * to newBaseEventIterator with the same flag.
     */
    public static List<Integer> getBaseEventAppIds(Context context, boolean isRealtime) {
        Logger.debug("StatisticsDBHandler", "getCommonTypeList begin");
        LinkedList<Integer> appIdList = new LinkedList<>();
        Cursor cursor = null;
        try {
            String[] columns = {"app_id"};
            String selection = "is_realtime"
                    + " = " + (isRealtime ? '1' : '0')
                    + " GROUP BY (" + "app_id" + ")";
            cursor = queryRows(context,
                    "table_base_event",
                    columns,
                    selection,
                    null,
                    null);
            if (cursor != null && cursor.moveToLast()) {
                do {
                    int id = cursor.getInt(0);
                    appIdList.add(id);
                }
                while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            Logger.debug("StatisticsDBHandler", e);
        } finally {
            closeCursor(cursor);
            Logger.debug("StatisticsDBHandler", "getCommonAppIdList finish. appIdList: %s",
                    appIdList);
        }
        return appIdList;
    }

    /**
     * Deletes the given uploaded common_info rows by _id; a null or empty list does nothing.
     */
    public static <T extends DatabaseBean> void clearUploadedCommonInfo(Context context, List<T> beanList) {
        Logger.debug("StatisticsDBHandler", "clear uploaded info of CommonInfo. start");
        deleteRecordsByIds(context, "common_info", beanList, commonInfoLock);
        Logger.debug("StatisticsDBHandler", "clear uploaded info of CommonInfo. end");
    }

    /**
     * Deletes not-verified rows older than the keep duration from StrategyManager. Example: at
     * 10,000,000 ms with a duration of 3,600,000 ms, rows whose record_time is below 6,400,000 are
     * removed. A duration of zero removes every row recorded before the current time.
     */
    public static void deleteOverdueNotVerifyCommonInfo(Context context) {
        long keepDuration = StrategyManager.getInstance(context).getKeepDataDurationMillis();
        long baseTime = System.currentTimeMillis();
        String timeClause = "record_time" + " <? ";
        String[] timeArgs = {String.valueOf(baseTime - keepDuration)};
        try {
            deleteRows(context, "common_info_not_verify", timeClause, timeArgs, commonInfoNotVerifyLock);
        } catch (Exception e) {
            LogHelper.logException("deleteOverDueNotVerifyCommonInfo error ", e, "StatisticsDBHandler");
        }
    }

    /**
     * Deletes one not-verified row by the bean's _id; an id that matches no row deletes nothing
     * and raises no error.
     */
    public static void deleteNotVerifyCommonInfo(Context context, CommonInfoBean commonInfoBean) {
        String timeClause = "_id" + " =? ";
        String[] timeArgs = {String.valueOf(commonInfoBean.getId())};
        try {
            deleteRows(context, "common_info_not_verify", timeClause, timeArgs, commonInfoNotVerifyLock);
        } catch (Exception e) {
            LogHelper.logException("deleteNotVerifyCommonInfo error ", e, "StatisticsDBHandler");
        }
    }

    /**
     * Copies each field of the bean into its own column of table_download_action_app, writing one
     * row per call. The getters run before the try, so a null bean throws to the caller instead of
     * being logged.
     */
    public static void addDownloadAction(Context context, DownloadActionBean bean) {
        Logger.debug("StatisticsDBHandler", "addDownloadAction start");
        String network = bean.getNetwork();
        int appVersion = bean.getAppVersion();
        int eventId = bean.getEventId();
        long eventTime = bean.getEventTime();
        String downSeqId = bean.getDownSeqId();
        int downStatus = bean.getDownStatus();
        int preDownStatus = bean.getPreDownStatus();
        int downType = bean.getDownType();
        int vipOpen = bean.getVipOpen();
        String sourceName = bean.getSourceName();
        int sourceVerion = bean.getSourceVersion();
        String fileUrl = bean.getFileUrl();
        long fileSize = bean.getFileSize();
        String fileType = bean.getFileType();
        long downTime = bean.getDownTime();
        long downSize = bean.getDownSize();
        long duration = bean.getDuration();
        int reason = bean.getReason();
        String fileName = bean.getFileName();
        int isStart = bean.getIsStart();

        try {
            ContentValues cv = new ContentValues();
            cv.put("download_action_network", network);
            cv.put("download_action_appversion", appVersion);
            cv.put("download_action_eventid", eventId);
            cv.put("download_action_eventtime", eventTime);
            cv.put("download_action_downseqid", downSeqId);
            cv.put("download_action_downstatus", downStatus);
            cv.put("download_action_predownstatus", preDownStatus);
            cv.put("download_action_downtype", downType);
            cv.put("download_action_vipopen", vipOpen);
            cv.put("download_action_sourcename", sourceName);
            cv.put("download_action_sourceversion", sourceVerion);
            cv.put("download_action_fileurl", fileUrl);
            cv.put("download_action_filesize", fileSize);
            cv.put("download_action_filetype", fileType);
            cv.put("download_action_downtime", downTime);
            cv.put("download_action_downsize", downSize);
            cv.put("download_action_duration", duration);
            cv.put("download_action_reason", reason);
            cv.put("download_action_filename", fileName);
            cv.put("download_action_isstart", isStart);

            insertRow(context, "table_download_action_app", cv, downloadActionLock);
        } catch (Exception e) {
            LogHelper.logException("addDownloadAction error ", e, "StatisticsDBHandler");
        }
        Logger.debug("StatisticsDBHandler", "addDownloadAction finish.");
    }

    public static <T extends DatabaseBean> void clearUploadedDownloadAction(Context context, List<T> beanList) {
        Logger.debug("StatisticsDBHandler", "clear uploaded info of DownloadAction. start");
        deleteRecordsByIds(context, "table_download_action_app", beanList, downloadActionLock);
        Logger.debug("StatisticsDBHandler", "clear uploaded info of DownloadAction. end");
    }

    /**
     * Inserts a counter row for one time window and channel; getBalanceCount and
     * updateBalanceCount find it again by the same start_time, end_time and channel.
     */
    public static void addBalanceCount(Context context, BalanceCountBean balanceCountBean) {
        Logger.debug("StatisticsDBHandler", "addBalanceCount begin");
        try {
            ContentValues cv = new ContentValues();
            cv.put("start_time", balanceCountBean.getStartTime());
            cv.put("end_time", balanceCountBean.getEndTime());
            cv.put("post_count", balanceCountBean.getPostCount());
            cv.put("success_count", balanceCountBean.getSuccessCount());
            cv.put("fail_count", balanceCountBean.getFailCount());
            cv.put("channel", balanceCountBean.getChannel());
            insertRow(context, "table_balance_of_account", cv, balanceLock);
        } catch (Exception e) {
            LogHelper.logException("addBalanceCount error ", e, "StatisticsDBHandler");
        }
        Logger.debug("StatisticsDBHandler", "addBalanceCount finish.");
    }

    /**
     * Returns a bean read from the first row that matches the exact window and channel, or null
     * when nothing matches or the query fails.
     */
    public static BalanceCountBean getBalanceCount(Context context, long startTime, long endTime,
                                                   String channel) {
        Logger.debug("StatisticsDBHandler", "getBalanceCount start. startTime: %s, endTime: %s",
                startTime, endTime);
        BalanceCountBean balanceCountBean = null;
        Cursor cursor = null;
        try {
            String selection = "start_time" + " =? AND "
                    + "end_time" + " =? AND "
                    + "channel" + "=?";
            String[] selectionArgs = new String[]{String.valueOf(startTime), String.valueOf(endTime), channel};
            cursor = queryRows(context, "table_balance_of_account", null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                balanceCountBean = new BalanceCountBean();
                balanceCountBean.readFromCursor(cursor);
            }
        } catch (Exception e) {
            Logger.error("StatisticsDBHandler", String.valueOf(e));
        } finally {
            closeCursor(cursor);
            Logger.debug("StatisticsDBHandler", "getBalanceCount finish. bean: %s",
                    balanceCountBean);
        }
        return balanceCountBean;
    }

    /**
     * Overwrites the three counters of the row matching the bean's window and channel, leaving
     * start_time, end_time and channel unchanged. If no row matches, nothing is written and no row
     * is inserted.
     */
    public static void updateBalanceCount(Context context, BalanceCountBean balanceCountBean) {
        Logger.debug("StatisticsDBHandler", "updateBalanceCount begin.");
        if (balanceCountBean == null) {
            Logger.debug("StatisticsDBHandler", "updateBalanceCount updateBean is null");
            return;
        }
        try {
            String selection = "start_time" + " =? AND "
                    + "end_time" + " =? AND "
                    + "channel" + " =?";
            String[] selectionArgs = new String[]{
                    String.valueOf(balanceCountBean.getStartTime()),
                    String.valueOf(balanceCountBean.getEndTime()),
                    balanceCountBean.getChannel()
            };
            ContentValues cv = new ContentValues();
            cv.put("post_count", balanceCountBean.getPostCount());
            cv.put("success_count", balanceCountBean.getSuccessCount());
            cv.put("fail_count", balanceCountBean.getFailCount());
            updateRows(context, "table_balance_of_account", cv, selection, selectionArgs, balanceLock);
        } catch (Exception e) {
            Logger.error("StatisticsDBHandler", String.valueOf(e));
        } finally {
            Logger.debug("StatisticsDBHandler", "updateBalanceCount: finish.");
        }
    }

    /**
     * Returns every counter row whose end_time is before the given time. The query sorts by
     * end_time descending and the loop walks back from the last row, so the list ends in ascending
     * order. Example: cursor rows ending at 300, 200 and 100 are added as 100, 200, 300.
     */
    public static List<BalanceCountBean> getBalanceCountList(Context context, long currentTiem) {
        Logger.debug("StatisticsDBHandler", "getBalanceCountList start. currentTime: %s", currentTiem);
        LinkedList<BalanceCountBean> balanceList = new LinkedList<BalanceCountBean>();
        Cursor cursor = null;
        try {
            String selection = "end_time" + " < ?";
            String[] selectionArgs = {String.valueOf(currentTiem)};
            String order = "end_time" + " desc";
            cursor = queryRows(context,
                    "table_balance_of_account",
                    null,
                    selection,
                    selectionArgs,
                    order
            );
            if (cursor != null && cursor.moveToLast()) {
                do {
                    BalanceCountBean balanceCountBean = new BalanceCountBean();
                    balanceCountBean.readFromCursor(cursor);
                    balanceList.add(balanceCountBean);
                }
                while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            Logger.error("StatisticsDBHandler", String.valueOf(e));
        } finally {
            closeCursor(cursor);
            Logger.debug("StatisticsDBHandler", "getTypeList finish. typeList: %s", balanceList);
        }
        return balanceList;
    }

    public static <T extends DatabaseBean> void clearUploadedBalance(Context context,
                                                                     List<T> beanList) {
        Logger.debug("StatisticsDBHandler", "clear uploaded info of Balance. start");
        deleteRecordsByIds(context, "table_balance_of_account", beanList, balanceLock);
        Logger.debug("StatisticsDBHandler", "clear uploaded info of Balance. end");
    }

    /**
     * Pages through table_base_event for one app id and realtime flag, at most 100 rows at a time
     * in ascending _id order. hasNext always reads from the lowest remaining _id, so the loop only
     * advances when remove deletes the page just returned. The required order is hasNext, next,
     * then remove; without remove the next hasNext returns the same rows again.
     */
    public static class BaseEventIterator implements Iterator<List<BaseEventBean>> {

        private final Context context;

        private final int appId;

        private final boolean realtime;

        /**
         * Page read by the latest hasNext; it is null when no row matched or the query failed.
         */
        private List<BaseEventBean> pendingEvents;

        BaseEventIterator(Context context, int appId, boolean isRealtime) {
            this.context = context;
            this.appId = appId;
            this.realtime = isRealtime;
        }

        @Override
        public boolean hasNext() {
            // The flag and the app id are bound as strings, "1" or "0" and the decimal id, which
            // matches how addBaseEvent stored them.
            String realtimeString = String.valueOf(realtime ? 1 : 0);
            String appIdString = String.valueOf(appId);
            String selection = "is_realtime" + " =? AND "
                    + "app_id" + " =?";
            String[] selectionArgs = {realtimeString, appIdString};
            String limit = String.valueOf(100);
            String orderBy = "_id" + " asc";
            Cursor cursor = null;
            cursor = queryRows(context, "table_base_event", null, selection, selectionArgs,
                    orderBy, limit);
            List<BaseEventBean> results = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    results = new ArrayList<BaseEventBean>();
                    do {
                        BaseEventBean bean = new BaseEventBean();
                        // Exceptions from readFromCursor are not caught here and propagate to the
                        // caller of hasNext.
                        bean.readFromCursor(cursor);
                        results.add(bean);
                    } while (cursor.moveToNext());
                }
                closeCursor(cursor);
            }
            pendingEvents = results;
            return !CloudUtils.isEmpty(pendingEvents);
        }

        // deletes the rows of the page last returned by next()
        @Override
        public void remove() {
            // Nothing is deleted before the first hasNext or after a page that came back null.
            if (pendingEvents == null) {
                return;
            }
            clearUploadedBaseEvent(context, pendingEvents);
        }

        /**
         * Returns the cached page without moving the iterator, so repeated calls give the same
         * list.
         */
        @Override
        public List<BaseEventBean> next() {
            return pendingEvents;
        }
    }
}
