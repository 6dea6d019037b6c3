package lib.base.sql.database

/**
 * A database file (under the app's databases folder), its version and the entity classes it
 * holds (one table each, named after the class).
 */
class DbConfig(val dbName: String, val dbVersion: Int, val entities: Array<Class<*>>)
