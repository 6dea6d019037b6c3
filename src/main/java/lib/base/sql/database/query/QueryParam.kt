package lib.base.sql.database.query

/**
 * The WHERE clause (with ? placeholders) and its bound values; no selection reads all rows.
 */
class QueryParam(val selection: String? = null, val selectionArgs: Array<String>? = null)
