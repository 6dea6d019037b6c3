/*
 * Decompresses the gzip temp file named by a download result into the config path for its item,
 * and reports progress and errors to an optional listener. getValue does the work and returns the
 * destination's absolute path. getConfigFile builds a PathLoader around this object on first use
 * and returns that loader's value. The item is read lazily from the download result, so it must be
 * present before the first path is built.
 */
package com.heytap.nearx.cloudconfig.configfile

import com.coloros.cloud.util.CloudUtils3.toBuffer
import com.coloros.cloud.util.CloudUtils3.toGzip
import com.coloros.cloud.util.CloudUtils3.toSink
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.core.ConfigMapper
import com.heytap.nearx.cloudconfig.listener.ConfigListener
import com.heytap.nearx.cloudconfig.request.LocalConfigStore
import java.io.File
import java.sql.SQLException
import java.util.concurrent.atomic.AtomicBoolean
import okio.source
import kotlin.Lazy

class ConfigFileDecompressor constructor(private val dirConfig: LocalConfigStore, private val data: SourceDownRet, private val listener: ConfigListener?) : ConfigMapper {
    /**
     * Set by the first getValue and cleared once the destination exists, so the skip branch runs
     * only when another call has set it and not yet cleared it.
     */
    private val loaded = AtomicBoolean(false)
    private val configBean: Lazy<ConfigItem?> = lazy(ConfigBeanLambda(this))

    private fun getConfigPath(): String {
        // Passes the fixed type value 2, not the item's own type.
        return dirConfig.buildConfigPath(configBean.value!!.configId, configBean.value!!.version, 2)
    }

    private val loader: Lazy<PathLoader> = lazy(PathLoaderProvider(this))

    fun getConfigFile(): String {
        return loader.value.getValue()
    }

    override fun getValue(): Any {
        val destFile = File(getConfigPath())
        if (data.isDataValid) {
            listener?.setStatus(2)
            // skip decompressing when already loaded and the target file exists
            val notNeedSave = !loaded.compareAndSet(false, true) && destFile.exists()
            if (notNeedSave) {
                val cachedFile = File(data.tempConfigFile!!)
                if (cachedFile.exists()) cachedFile.delete()
            } else {
                try {
                    toBuffer(toSink(destFile)).use { tempFile ->
                        toGzip(File(data.tempConfigFile!!).source()).use { gzip ->
                            tempFile.writeAll(gzip)
                            tempFile.flush()
                        }
                    }
                    // The temp file is deleted only after a successful copy; on failure it stays
                    // and the error goes to the listener.
                    File(data.tempConfigFile!!).delete()
                } catch (e: Exception) {
                    listener?.reportError(e)
                }
            }
        }

        if (destFile.exists()) {
            listener?.setStatus(3)
            try {
                destFile.setWritable(true)
                //标记为未加载
                loaded.set(false)
                if (destFile.canRead()) {
                    listener?.setStatus(4, getConfigPath())
                }
            } catch (e: SQLException) {
                listener?.reportError(e)
            }
        }
        // Returned even when no file was written.
        return destFile.absolutePath
    }

    companion object {
        @JvmStatic
        fun getData(decompressor: ConfigFileDecompressor): SourceDownRet {
            return decompressor.data
        }
    }
}
