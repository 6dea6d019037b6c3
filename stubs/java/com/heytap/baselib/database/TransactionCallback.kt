package com.heytap.baselib.database

/**
 * Stand-in for the vendor database library: work done inside one transaction; returning true
 * commits it.
 */
interface TransactionCallback {
    fun onTransaction(db: DatabaseWriter): Boolean
}
