/*
 * Persists HttpDns state through TapDatabase. Each write wraps its list in a transaction callback
 * and runs it with doTransaction, so one call's rows commit together. Any exception is caught and
 * only logged, so a failed write is dropped rather than thrown.
 */
package com.heytap.httpdns

import com.heytap.baselib.database.TapDatabase
import com.heytap.common.Logger
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import okhttp3.httpdns.IpInfo

/**
 * HttpDns 数据库读写。
 */
internal class DnsDao {

    /**
     * Must be assigned before database is first read, or lateinit throws. The Lazy delays opening
     * until the first write.
     */
    lateinit var databaseLazy: Lazy<TapDatabase>

    var logger: Logger?= null
    val database: TapDatabase
        get() = databaseLazy.value

    companion object {

        private const val TAG = "HttpDnsDao"


    }


    fun updateIpInfo(ipList: MutableList<IpInfo>) {
        try {
            database.doTransaction(IpInfoUpdateAction(this, ipList))
        } catch (e: Exception) {
            logger?.d(TAG, "updateIpInfo sqlite error")
        }
    }

    fun addWhiteList(dnList: MutableList<DomainWhiteEntity>) {
        try {
            database.doTransaction(WhiteListInsertAction(dnList))
        } catch (e: Exception) {
            logger?.d(TAG, "addWhiteList sqlite error")
        }
    }




}
