package com.heytap.baselib.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import java.lang.reflect.Modifier

/**
 * Stand-in for the vendor database library's writer: the table of an entity class is named after
 * the class and has one column per field.
 */
class DatabaseWriter(private val db: SQLiteDatabase) {

    enum class InsertType {
        TYPE_INSERT_REPLACE_ON_CONFLICT
    }

    fun update(values: ContentValues, where: String, type: Class<*>): Int {
        return db.update(type.simpleName, values, where, null)
    }

    fun insert(entries: List<Any>, type: InsertType) {
        val conflict = when (type) {
            InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT -> SQLiteDatabase.CONFLICT_REPLACE
        }
        entries.forEach { entry ->
            val values = ContentValues()
            entry.javaClass.declaredFields
                .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
                .forEach { field ->
                    field.isAccessible = true
                    values.put(field.name, field.get(entry)?.toString())
                }
            db.insertWithOnConflict(entry.javaClass.simpleName, null, values, conflict)
        }
    }
}
