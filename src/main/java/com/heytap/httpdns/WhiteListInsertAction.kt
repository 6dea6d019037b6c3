/*
 * Transaction callback that inserts all given white-list entries in one call, replacing any
 * existing row that conflicts.
 */
package com.heytap.httpdns

import com.heytap.baselib.database.DatabaseWriter
import com.heytap.baselib.database.TransactionCallback
import com.heytap.httpdns.whilteList.DomainWhiteEntity

internal class WhiteListInsertAction(
        private val entries: MutableList<DomainWhiteEntity>
) : TransactionCallback {
    override fun onTransaction(db: DatabaseWriter): Boolean {
        db.insert(entries, DatabaseWriter.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
        // Returning true lets the transaction commit.
        return true
    }

}
