package lib.base.sql.database

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import lib.base.sql.database.query.QueryParam

/**
 * Read access to a stored config database: rows of an entity's table as ContentValues.
 */
class Database(private val context: Context, private val config: DbConfig) {
    private var db: SQLiteDatabase? = null

    private fun open(): SQLiteDatabase {
        return db ?: SQLiteDatabase.openDatabase(context.getDatabasePath(config.dbName).path, null,
                SQLiteDatabase.OPEN_READONLY).also { db = it }
    }

    /**
     * The matching rows of [entity]'s table; null when the table can't be read.
     */
    fun query(param: QueryParam, entity: Class<*>): List<ContentValues>? {
        return try {
            open().query(entity.simpleName, null, param.selection, param.selectionArgs, null, null, null).use { cursor ->
                val rows = ArrayList<ContentValues>()
                while (cursor.moveToNext()) {
                    val values = ContentValues()
                    DatabaseUtils.cursorRowToContentValues(cursor, values)
                    rows.add(values)
                }
                rows
            }
        } catch (e: Exception) {
            null
        }
    }

    fun close() {
        db?.close()
        db = null
    }
}
