/*
 * Builds ConfigResult lists for one config from its ConfigTrace state and the files in its config
 * directory. queryConfigs first maps certain trace error codes to a failed result. Otherwise it
 * parses the TapManifest file into a ConfigResult and points each listed config file at a matching
 * file in the directory. trace and setFileListener pass the directory to the registered listener,
 * which ConfigFileService installs. trace does so when the traced config id matches and the
 * directory exists; setFileListener does so immediately when the current state already qualifies.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.coloros.cloud.util.CloudUtils3
import com.heytap.nearx.cloudconfig.bean.ConfigFile
import com.heytap.nearx.cloudconfig.bean.ConfigResult
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.RequestParams
import com.heytap.nearx.cloudconfig.core.Tracer
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
* Description : provides config results from the files in the local config directory
*/
class LocalFileProvider(private val configTrace: ConfigTrace) :
        Tracer<ConfigResult> {

    /**
     * Replaced by trace whenever the directory path read from the trace exists.
     */
    private var configDir: File = File(configTrace.configDir)
    private val configId: String = configTrace.configId
    private var fileListener: ((String, File) -> Unit)? = null

    override fun trace(configId: String, version: Int, moduleName: String) {
        // The directory path is reread from the trace on every call, and only a matching config id
        // with an existing directory triggers the listener.
        val configDir = File(configTrace.configDir)
        if (configTrace.configId == configId
                && configDir.exists()) {
            this.configDir = configDir
            fileListener?.invoke(this.configId, this.configDir)
        }
    }

    fun setFileListener(listener: ((String, File) -> Unit)) {
        // Setting the same listener again does nothing, so the current state is not reported
        // twice.
        if (fileListener != listener) {
            fileListener = listener
            // isSuccessCode,or isLastDigitOne
            if (CloudUtils3.isLastDigitOne(configTrace.stateCode)
                    || CloudUtils3.isSuccessCode(configTrace.stateCode)) {
                fileListener?.invoke(configId, this.configDir)
            }
        }
    }

    fun queryConfigs(queryParams: RequestParams): List<ConfigResult> {
        val mutableListOf = CopyOnWriteArrayList<ConfigResult>()
        val fileMap = ConcurrentHashMap<String, String>()
        val configFiles = CopyOnWriteArrayList<ConfigFile>()
        // error states of the trace are reported without reading the directory
        when (configTrace.errorCode) {
            -8,
            -1 -> {
                // For example, errorCode -8 or -1 gives a failed result with the trace version and
                // sourceType 1, -3 gives version -2 and sourceType 1, and -2 gives version -3 and
                // sourceType 2.
                mutableListOf.add(ConfigResult(configId, configTrace.version, emptyList(), null, false, 1))
            }
            -3 -> {
                mutableListOf.add(ConfigResult(configId, -2, emptyList(), null, false, 1))
            }
            -2 -> {
                mutableListOf.add(ConfigResult(configId, -3, emptyList(), null, false, 2))
            }
        }
        // Any of these error results returns before the directory is read.
        if (mutableListOf.isNotEmpty()) {
            return mutableListOf
        }

        if (configDir.exists() && configDir.isDirectory) {
            configDir.listFiles()?.forEach {
                // Only the file named TapManifest is parsed into a ConfigResult; every other file
                // is indexed by name for the path matching below.
                if (it.name == "TapManifest") {
                    val readBytes = it.readBytes()
                    if (it.canRead() && readBytes.isNotEmpty()) {
                        val configResult = ConfigResult.fromBytes(readBytes)
                        mutableListOf.add(configResult)
                    }
                } else {
                    fileMap[it.name] = it.absolutePath
                }
            }
            // Without a non-empty manifest, an empty default ConfigResult is returned.
            if (mutableListOf.isEmpty()) {
                return listOf(ConfigResult())
            }
            mutableListOf[0].configFiles.forEach {
                val map = mutableMapOf<String, String>()
                // A directory file matches when its name contains the listed fileName, which must
                // be non-null. If several files match, the last one in iteration order wins; if
                // none match, the manifest's own filePath is kept.
                fileMap.filterTo(map) { t -> t.key.contains(it.fileName!!) }
                val filePath = map.values.lastOrNull() ?: it.filePath
                configFiles.add(it.copy(fileName = it.fileName, filePath = filePath))
            }
            // The manifest result is replaced by a copy marked successful, with sourceType 0 and
            // the resolved file list.
            mutableListOf[0] = mutableListOf[0].copy(
                    configId = mutableListOf[0].configId,
                    version = mutableListOf[0].version,
                    configFiles = configFiles,
                    extra = mutableListOf[0].extra,
                    isSuccess = true, sourceType = 0)
            return mutableListOf
        }
        // A missing path, or a path that is a plain file, also yields the empty default
        // ConfigResult.
        return listOf(ConfigResult())
    }

}
