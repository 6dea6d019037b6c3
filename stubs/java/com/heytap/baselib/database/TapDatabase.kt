package com.heytap.baselib.database

import android.database.sqlite.SQLiteDatabase

/**
 * Stand-in for the vendor database library: runs callbacks in a transaction on an SQLite
 * database, one table per entity class (named after the class).
 */
class TapDatabase(private val db: SQLiteDatabase) {

    fun doTransaction(callback: TransactionCallback) {
        db.beginTransaction()
        try {
            if (callback.onTransaction(DatabaseWriter(db))) {
                db.setTransactionSuccessful()
            }
        } finally {
            db.endTransaction()
        }
    }
}
