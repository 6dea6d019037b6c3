/*
 * Serves CoreEntity rows for one config from a local database file named after the last segment of
 * configTrace.path, and trace keeps that trace's version and path current. queryEntities counts
 * itself in openCount, opens the database through ensureDatabase if needed, runs a query built
 * from equalMap or likeMap, and copies each row. When the last in-flight query ends, the database
 * is closed again. All work is skipped while configTrace.state is non-empty.
 */
package com.heytap.nearx.cloudconfig.adapter

import android.content.Context
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.RequestParams
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.core.Tracer
import com.heytap.nearx.cloudconfig.util2.CloudLogger
import com.heytap.nearx.cloudconfig.rx.Scheduler
import lib.base.sql.database.Database
import lib.base.sql.database.DbConfig
import lib.base.sql.database.query.QueryParam
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * Reads CoreEntity rows from a database file named after configTrace.path. It opens lazily
 * and closes when no query is in flight.
 */
class EntityDBProvider(private val context: Context, private val configTrace: ConfigTrace) : Tracer<CoreEntity> {
    /**
     * Volatile so that the unlocked null check in createDatabase and the unlocked query in
     * queryEntities see a handle written under the lock.
     */
    @Volatile
    private var database: Database? = null
    private val tag = "EntityDBProvider"
    /**
     * Counts queryEntities calls that have incremented but not yet reached their finally block,
     * and the database closes only when it drops to zero.
     */
    private val openCount = AtomicInteger(0)
    private var dbName: String

    init {
        dbName = getDbFileName(configTrace.path)
    }


    /**
     * Opens only a file that already exists, or proceeds when getDatabasePath gives null, so it
     * never creates a missing database file. dbName is re-derived from configTrace.path on each
     * attempt.
     */
    private fun ensureDatabase() {
        if (database != null) {
            return
        }
        if (configTrace.state.isNotEmpty()) {
            return
        }
        dbName = getDbFileName(configTrace.path)
        if (dbName.isEmpty()) {
            return
        }
        val file = context.getDatabasePath(dbName)
        if (null == file || file.exists()) {
            createDatabase()
        }
    }

    /**
     * Uses a double-checked lock on this. queryEntities already holds the same re-entrant monitor
     * when it gets here.
     */
    private fun createDatabase() {
        if (database == null) {
            synchronized(this) {
                if (database == null) {
                    database = Database(context, DbConfig(dbName, 1, arrayOf<Class<*>>(CoreEntity::class.java)))
                }
            }
        }
    }

    private fun getDbFileName(path: String): String {
        return if (path.isEmpty()) "" else File(path).name
    }

    /**
     * Example: path /x/y/cfg.db gives the name cfg.db, and if that differs from dbName and the
     * file exists, later opens use it. Otherwise a version of -1 schedules
     * configTrace.notifyChanged on the Scheduler. Version and path are stored in either case.
     */
    override fun trace(configId: String, v: Int, path: String) {
        val name = getDbFileName(path)
        if (name.isNotEmpty() && name != dbName && context.getDatabasePath(name)?.exists() == true) {
            dbName = name
        } else if (-1 == v) {
            Scheduler.execute(Runnable {
                configTrace.notifyChanged()
            })
        }

        if (configTrace.version != v || configTrace.path != path) {
            configTrace.version = v
            configTrace.path = path
        }
    }

    /**
     * Example: {a=1, b=2} with = gives "a = ? and b = ?" with args [1, 2]. With LIKE the args
     * become %1% and %2% for substring matching. Placeholders and args follow the map's iteration
     * order.
     */
    private fun buildWhereClause(clause: String, params: Map<String, String>): QueryParam {
        val where = params.keys.joinToString(" $clause ? and ") { it } +
                " $clause ?"
        return if (clause == "LIKE") {
            QueryParam(
                selection = where,
                selectionArgs = params.values.map { "%$it%" }.toTypedArray()
            )
        } else {
            QueryParam(
                selection = where,
                selectionArgs = params.values.toTypedArray()
            )
        }
    }

    /**
     * A non-empty equalMap wins and likeMap is then ignored, and with neither an argument-less
     * QueryParam is used.
     */
    private fun buildWhere(queryParams: RequestParams): QueryParam {
        return if (!queryParams.equalMap.isNullOrEmpty()) {
            buildWhereClause("=", queryParams.equalMap!!)
        } else if (!queryParams.likeMap.isNullOrEmpty()) {
            buildWhereClause("LIKE", queryParams.likeMap!!)
        } else {
            QueryParam()
        }
    }

    /**
     * Returns an empty list when state is non-empty, when no database is open, when the query
     * finds nothing, or after a logged exception.
     */
    fun queryEntities(queryParams: RequestParams): List<CoreEntity> {
        var list = listOf<CoreEntity>()
        if (configTrace.state.isNotEmpty()) {
            return list
        }
        // 逐条转换
        try {
            // Counting and opening share one lock, so a concurrent finally cannot close the
            // database between them. The query itself runs outside the lock.
            synchronized(this) {
                openCount.incrementAndGet()
                ensureDatabase()
            }
            val cursor = database?.query(buildWhere(queryParams), CoreEntity::class.java)
            // Each row is copied with _id fixed at 0.
            list = cursor?.takeIf { it.isNotEmpty() }?.map {
                CoreEntity(
                    _id = 0,
                    data1 = it.getAsString("data1"),
                    data2 = it.getAsString("data2"),
                    data3 = it.getAsString("data3"),
                    data4 = it.getAsString("data4"),
                    data5 = it.getAsString("data5"),
                    data6 = it.getAsString("data6"),
                    data7 = it.getAsString("data7"),
                    data8 = it.getAsString("data8"),
                    data9 = it.getAsString("data9"),
                    data10 = it.getAsString("data10"),
                    data11 = it.getAsString("data11"),
                    data12 = it.getAsString("data12"),
                    data13 = it.getAsString("data13"),
                    data14 = it.getAsString("data14"),
                    data15 = it.getAsString("data15"),
                    data16 = it.getAsString("data16"),
                    data17 = it.getAsString("data17"),
                    data18 = it.getAsString("data18"),
                    data19 = it.getAsString("data19"),
                    data20 = it.getAsString("data20")
                )
            } ?: listOf()
        } catch (e: Exception) {
            CloudLogger.warn(tag, "queryEntities error ,message : ${e.message}")
        } finally {
            // Runs on every path after the increment, so each call's count is balanced before the
            // close check.
            synchronized(this) {
                if (openCount.decrementAndGet() <= 0) {
                    closeDatabase()
                }
            }
        }
        return list
    }

    private fun closeDatabase() {
        database?.close()
        database = null
    }
}
