/*
 * Decompresses a downloaded gzip temp file into the database path for its item and checks that
 * SQLite can open the result read-only. checkDatabase builds a ValidationLoader around this object
 * on first use and returns its value: whether the database opened, paired with its path. getValue
 * follows the same loaded-flag and listener steps as ConfigFileDecompressor. Unlike it, getValue
 * builds the path from the item's own type and creates missing parent directories.
 */
package com.heytap.nearx.cloudconfig.configfile

import android.database.sqlite.SQLiteDatabase
import com.coloros.cloud.util.CloudUtils3.toBuffer
import com.coloros.cloud.util.CloudUtils3.toGzip
import com.coloros.cloud.util.CloudUtils3.toSink
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.core.ConfigMapper
import com.heytap.nearx.cloudconfig.listener.ConfigListener
import com.heytap.nearx.cloudconfig.request.LocalConfigStore
import java.io.File
import android.database.SQLException
import java.util.concurrent.atomic.AtomicBoolean
import okio.source
import kotlin.Lazy

/**
 * Uncompress db file, and check it's correctness.
 *
 * see [com.heytap.nearx.cloudconfig.configfile.ConfigFileDecompressor]
 */
class DbFileVerifier constructor(private val dirConfig: LocalConfigStore, private val data: SourceDownRet, private val listener: ConfigListener?) : ConfigMapper {

    private val configBean: Lazy<ConfigItem?> = lazy(ConfigOwnerLambda(this))
    /**
     * Set by the first getValue and cleared only after the database opens, so a later call
     * rewrites the file unless an earlier one is still between those points.
     */
    private val loaded = AtomicBoolean(false)

    private fun getConfigPath(): String {
        return dirConfig.buildConfigPath(configBean.value!!.configId, configBean.value!!.version, configBean.value!!.type)
    }

    private val loader: Lazy<ValidationLoader> = lazy(ValidationLoaderProvider(this))

    fun checkDatabase(): Pair<Boolean, String> {
        return loader.value.getValue()
    }

    override fun getValue(): Any {
        // Stays null when the data is invalid or decompression fails, which skips the open check
        // and yields false.
        var destFile: File? = null
        if (data.isDataValid) {
            listener?.setStatus(2)
            // skip decompressing when already loaded and the target file exists
            val firstLoad = loaded.compareAndSet(false, true)
            destFile = File(getConfigPath())
            val notNeedSave = !firstLoad && destFile!!.exists()
            if (notNeedSave) {
                val cachedFile = File(data.tempConfigFile!!)
                if (cachedFile.exists()) cachedFile.delete()
            } else {
                // Parent directories are created first so the write has a directory to go into.
                destFile!!.parentFile?.run {
                    if (!exists()) mkdirs()
                }
                try {
                    toBuffer(toSink(destFile!!)).use { tempFile ->
                        toGzip(File(data.tempConfigFile!!).source()).use { gzip ->
                            tempFile.writeAll(gzip)
                            tempFile.flush()
                        }
                    }
                    File(data.tempConfigFile!!).delete()
                } catch (e: Exception) {
                    listener?.reportError(e)
                    destFile = null
                }
            }
        }
        //校验数据库文件可用性
        var isEnable = false
        if (destFile != null && destFile.exists()) {
            listener?.setStatus(3)
            try {
                destFile.setWritable(true)
                // Opening read-only is the check itself. An android SQLException, which
                // SQLiteException extends, is reported and leaves the result false; loaded is
                // cleared only after a successful open.
                val dbHelper = SQLiteDatabase.openDatabase(destFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
                //标记为未加载
                loaded.set(false)
                //检测数据库文件是否可以正常打开
                if (dbHelper.isOpen) {
                    dbHelper.close()
                    isEnable = true
                    listener?.setStatus(4, getConfigPath())
                }
            } catch (e: SQLException) {
                listener?.reportError(e)
            }
        }
        // getConfigPath runs even when the data was invalid, so the item must be present; the path
        // is returned with false as well.
        return Pair(isEnable, getConfigPath())
    }

    companion object {
        @JvmStatic
        fun getData(verifier: DbFileVerifier): SourceDownRet {
            return verifier.data
        }
    }
}
