package com.heytap.nearx.cloudconfig.adapter

import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.RequestParams
import com.heytap.nearx.cloudconfig.core.Tracer
import java.io.File

/**
 * Answers queries of a file config (type 2) with its stored file, and tells the file observer
 * whenever a new version of the file is stored.
 */
class ConfigTraceService(private val configTrace: ConfigTrace) : Tracer<File> {
    private var fileObserver: ((String, File?) -> Unit)? = null

    private fun currentFile(): File? = configTrace.path.takeIf { it.isNotEmpty() }?.let { File(it) }?.takeIf { it.exists() }

    /**
     * Called when the config's file changes; only this service's config is taken.
     */
    override fun trace(configId: String, version: Int, path: String) {
        if (configTrace.configId == configId) {
            fileObserver?.invoke(configId, File(path).takeIf { it.exists() })
        }
    }

    /**
     * Setting an observer tells it the current file at once when the config is already stored.
     */
    fun setFileObserver(observer: (String, File?) -> Unit) {
        if (fileObserver != observer) {
            fileObserver = observer
            currentFile()?.let { observer.invoke(configTrace.configId, it) }
        }
    }

    /** The stored file of the config; empty when there is none. */
    fun queryConfigs(queryParams: RequestParams): List<File> = listOfNotNull(currentFile())
}
