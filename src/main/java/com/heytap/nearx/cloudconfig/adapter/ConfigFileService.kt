/*
 * Keeps the latest config file for each config id and forwards file updates to observers waiting
 * on that id. bindProvider installs a callback on a ConfigTraceService or a LocalFileProvider.
 * Each callback stores a non-null file in files and notifies any Observable registered in
 * pendingFiles under that id, passing the file even when it is null. The companion functions
 * expose both maps and logging to Java callers.
 */
package com.heytap.nearx.cloudconfig.adapter

import base.common.log.Logger
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.core.ConfigCallbackM
import com.heytap.nearx.cloudconfig.core.Tracer
import com.heytap.nearx.cloudconfig.rx.Observable
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class ConfigFileService(cloudConfig: CloudConfigCtrl, private val logger: Logger) : ConfigCallbackM {

    private val files = ConcurrentHashMap<String, File>()

    /**
     * Filled by callers through getPendingFiles; a callback notifies only the entry under its
     * config id.
     */
    private val pendingFiles = ConcurrentHashMap<String, Observable<File>>()

    fun bindProvider(provider: Tracer<*>) {
        if (provider is ConfigTraceService) {
            provider.setFileObserver { configId: String, file: File? ->
                file?.let { files[configId] = it }
                // Observers are notified even for a null file, while files keeps its previous
                // entry for that id.
                pendingFiles[configId]?.notifyObservers(file)
                log("Service.fired, $configId --> ${file?.path ?: ""}}")
            }
        }
        if (provider is LocalFileProvider) {
            provider.setFileListener { configId: String, file: File? ->
                file?.let { files[configId] = it }
                pendingFiles[configId]?.notifyObservers(file)
                log("Local.fired, $configId --> ${file?.path ?: ""}}")
            }
        }
    }

    /**
     * Logs at verbose level under the given tag.
     */
    private fun log(message: Any, tag: String = "FileService") {
        logger.v(tag, message.toString())
    }

    // Accessors for ConfigFileObserver (Java).
    companion object {
        @JvmStatic
        fun getFiles(service: ConfigFileService): ConcurrentHashMap<String, File> = service.files

        @JvmStatic
        fun getPendingFiles(service: ConfigFileService): ConcurrentHashMap<String, Observable<File>> = service.pendingFiles

        @JvmStatic
        fun printLog(service: ConfigFileService, message: Any, tag: String?, mask: Int) {
            service.log(message, tag ?: "FileService")
        }
    }

}
