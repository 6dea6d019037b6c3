package com.heytap.statistics.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.heytap.statistics.util.Logger;

public class StatsDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    // 数据库版本  修改以下数据库，请一定要同步数据库版本;
    // 修改表结构时，请修改数据库版本
    private static final int DATABASE_VERSION = 16;

    private static final String DATABASE_NAME = "NearMeSTAT.db";
    /**
     * Created once, from the application context of the first caller; contexts passed on later
     * calls are ignored.
     */
    private static StatsDatabaseHelper instance;
    /**
     * Shared connection returned to every caller; it is replaced only when it is null or has been
     * closed.
     */
    private static SQLiteDatabase database;

    private StatsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    static SQLiteDatabase getDatabase(Context context) {
        // Checked once without the lock and again inside it, so concurrent first calls open just
        // one connection.
        if (database == null || !database.isOpen()) {
            synchronized (StatsDatabaseHelper.class) {
                if (database == null || !database.isOpen()) {
                    if (instance == null) {
                        Context appContext = context.getApplicationContext();
                        instance = new StatsDatabaseHelper(appContext);
                    }
                    // getWritableDatabase runs onCreate, onUpgrade or onDowngrade here when the
                    // file is new or its version differs from DATABASE_VERSION.
                    database = instance.getWritableDatabase();
                }
            }
        }
        return database;
    }


    /**
     * Returns true when sqlite_master holds a table with the trimmed name. A null name, a failed
     * query or an empty cursor all give false, because errors are swallowed.
     */
    private boolean tableExists(SQLiteDatabase db, String tabName) {
        boolean result = false;
        if (tabName == null) {
            return false;
        }

        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    // do nothing
                }
            }
        }

        Logger.debug(TAG, "tabIsExist tabName: %s, result: %s",
                tabName, result);
        return result;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int old, int now) {
        Logger.info(TAG, "onDowngrade oldVersion: %s, newVersion: %s",
                old, now);
        // A downgrade is handled exactly like an upgrade: the schema is rebuilt from createTables
        // and the columns that still match are kept.
        upgradeTables(db, TableNames.tableNames);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old, int now) {
        Logger.info(TAG, "onUpgrade oldVersion: %s, newVersion: %s",
                old, now);
        upgradeTables(db, TableNames.tableNames);
    }

    /**
     * 升级
     *
     * @param db         数据库
     * @param tableNames 数据表的名字
     */
    private void upgradeTables(SQLiteDatabase db, String[] tableNames) {
        try {
            if (tableNames == null || tableNames.length == 0) {
                return;
            }
            // Renaming, recreating and copying all run in one transaction, which the finally block
            // ends.
            db.beginTransaction();
            for (String tableName : tableNames) {
                // Every existing listed table must be moved aside first, because createTables uses
                // plain CREATE TABLE and would throw on a name that still exists.
                if (tableExists(db, tableName)) {
                    String tempTableName = (new StringBuilder()).append(tableName).append("_temp").toString();
                    db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempTableName);
                }
            }
            createTables(db);
            for (String tableName : tableNames) {
                String tempTableName = (new StringBuilder()).append(tableName).append("_temp").toString();
                if (tableExists(db, tempTableName)) {
                    // Only the old table's columns are copied, in the same order for INSERT and
                    // SELECT. Columns that are new in the schema take their defaults. For example,
                    // an old table_base_event without app_id gets 2147483647 from its NOT NULL
                    // DEFAULT.
                    String columns = getColumnNames(db, tempTableName);
                    try {
                        String selectSql = (new StringBuilder()).
                                append("INSERT INTO ").append(tableName).append(" (").append(columns).append(")  ")
                                .append("SELECT ").append(columns).append(" FROM ").append(tempTableName).toString();
                        // If an old column no longer exists in the new table, this insert throws
                        // and the error is swallowed. The drop below then discards those rows.
                        db.execSQL(selectSql);
                    } catch (Exception e) {
                        // do nothing
                    }
                    db.execSQL("DROP TABLE IF EXISTS " + tempTableName);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            try {
                // Fallback: drop every listed table and recreate the schema empty. The transaction
                // is still marked successful, so the empty tables are committed.
                for (String table : tableNames) {
                    db.execSQL(("DROP TABLE IF EXISTS " + table));
                }
            } catch (Exception ex) {
                // do nothing
            }
            createTables(db);
            db.setTransactionSuccessful();
        } finally {
            try {
                // endTransaction commits if setTransactionSuccessful was reached and rolls back
                // otherwise.
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getColumnNames(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        int index = -1;
        StringBuffer sb = new StringBuffer();
        String[] strColumns = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor != null) {
                index = cursor.getColumnIndex("name");
                if (index == -1) {
                    return null;
                }
                // The array is sized to the row count, so each row fills one slot in order.
                strColumns = new String[cursor.getCount()];
                cursor.moveToFirst();
                int j = 0;
                while (!cursor.isAfterLast()) {
                    strColumns[j] = cursor.getString(index);
                    j++;
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // do nothing

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (strColumns != null) {
            for (int i = 0; i < strColumns.length; i++) {
                if (i == strColumns.length - 1) {
                    sb.append(strColumns[i]);
                } else {
                    sb.append(strColumns[i] + ",");
                }
            }
        }

        Logger.debug(TAG, "DBHelper-getColumnNames: %s", sb.toString());


        return sb.toString();
    }

    /**
     * Creates the current schema for all eleven tables. There is no IF NOT EXISTS, so none of
     * these names may exist yet. A table added here also needs its name in TableNames, so that
     * upgrades move it aside first.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE table_action (_id INTEGER PRIMARY KEY AUTOINCREMENT ,action_id INTEGER ,action_amount INTEGER ,action_date Text ,action_record_time INTEGER);"
        );


        db.execSQL(
                "CREATE TABLE table_app_start (_id INTEGER PRIMARY KEY AUTOINCREMENT ,app_start_ssoid Text,app_start_regid Text,app_start_time Text , app_start_record_time INTEGER);"
        );


        db.execSQL(
                "CREATE TABLE table_app_log (_id INTEGER PRIMARY KEY AUTOINCREMENT,app_log_type Text,app_log_event_time INTEGER,app_log_body Text);"
        );
        db.execSQL(
                "CREATE TABLE table_page_visit (_id INTEGER PRIMARY KEY AUTOINCREMENT,page_visit_type Text,page_visit_event_time INTEGER,page_visit_body Text);"
        );
        db.execSQL(
                "CREATE TABLE table_exception (_id INTEGER PRIMARY KEY AUTOINCREMENT,exception_count INTEGER,exception_event_time INTEGER,exception_app_version Text,exception_md5 Text,exception_body Text);"
        );

        db.execSQL(
                "CREATE TABLE table_special_app_start (_id INTEGER PRIMARY KEY AUTOINCREMENT,special_app_start_appId INTEGER,special_app_start_ssoid Text,special_app_start_regid Text,special_app_start_time Text,special_app_start_record_time INTEGER);"
        );

        db.execSQL(
                "CREATE TABLE table_download_action_app (_id INTEGER PRIMARY KEY AUTOINCREMENT,download_action_network Text,download_action_appversion INTEGER,download_action_eventid INTEGER,download_action_eventtime INTEGER,download_action_downseqid Text,download_action_downstatus INTEGER,download_action_predownstatus INTEGER,download_action_downtype INTEGER,download_action_vipopen INTEGER,download_action_sourcename Text,download_action_sourceversion INTEGER,download_action_fileurl Text,download_action_filesize INTEGER,download_action_filename Text,download_action_filetype Text,download_action_downtime INTEGER,download_action_downsize INTEGER,download_action_duration INTEGER,download_action_reason INTEGER,download_action_isstart INTEGER);"
        );

        // app_id falls back to Integer.MAX_VALUE for rows inserted without one, including rows
        // copied from an older schema.
        db.execSQL(
                "CREATE TABLE table_base_event (_id INTEGER PRIMARY KEY AUTOINCREMENT,base_event_type Text,base_event_event_time INTEGER,base_event_body Text,is_realtime INTEGER,app_id INTEGER NOT NULL DEFAULT 2147483647);"
        );


        db.execSQL(
                "CREATE TABLE common_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,common_body Text,common_type Text,record_time INTEGER,is_realtime INTEGER,app_id INTEGER NOT NULL DEFAULT 2147483647);"
        );

        db.execSQL(
                "CREATE TABLE common_info_not_verify (_id INTEGER PRIMARY KEY AUTOINCREMENT,common_body Text,common_type Text,record_time INTEGER,is_realtime INTEGER,app_id INTEGER NOT NULL DEFAULT 2147483647);"
        );

        db.execSQL(
                "CREATE TABLE table_balance_of_account (_id INTEGER PRIMARY KEY AUTOINCREMENT,start_time INTEGER NOT NULL DEFAULT 0,end_time INTEGER NOT NULL DEFAULT 0,post_count INTEGER NOT NULL DEFAULT 0,success_count INTEGER NOT NULL DEFAULT 0,fail_count INTEGER NOT NULL DEFAULT 0,channel Text);"
        );
    }


}
