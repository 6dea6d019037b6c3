/*
 * Writes the failure fields of each IpInfo back to its row inside one transaction. Each row is
 * matched by host, carrier, DNS type, IP, port and unit set, and is updated one at a time with the
 * affected count logged.
 */
package com.heytap.httpdns

import android.content.ContentValues
import com.heytap.baselib.database.DatabaseWriter
import com.heytap.baselib.database.TransactionCallback
import okhttp3.httpdns.IpInfo

internal class IpInfoUpdateAction(
        private val dao: DnsDao,
        private val ipList: MutableList<IpInfo>
) : TransactionCallback {
    override fun onTransaction(db: DatabaseWriter): Boolean {
        ipList.forEach {
            val values = ContentValues()
            values.put("failCount", it.failCount)
            values.put("failTime", it.failTime)
            values.put("failMsg", it.failMsg)
            // Text values are placed in the WHERE text through escape, which doubles single quotes
            // (a'b becomes a''b) and turns null into the text "null".
            val affect = db.update(
                    values,
                    "host = '${escape(it.host)}' AND carrier = '${escape(it.carrier)}' AND dnsType = '${it.dnsType}' AND ip = '${escape(it.ip)}' AND port = '${it.port}' AND dn_unit_set = '${escape(it.dnUnitSet)}'",
                    IpInfo::class.java
            )
            dao.logger?.d("HttpDnsDao", "updateIpInfo $it result $affect")
        }
        // Returning true lets the transaction commit even when no row was updated.
        return true
    }

    // 转义单引号，避免值破坏 SQL 条件
    private fun escape(value: String?): String = value.toString().replace("'", "''")

}
