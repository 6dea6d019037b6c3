/*
 * Keeps one ConfigTrace per config id and advances its step, version, type and path as load events
 * arrive. Every event method then forwards the event to a copied list of listeners. Each event
 * except a load failure first creates the trace if the id is missing. New versions, completed
 * loads and failures are also passed to the ConfigManager callback. Preloaded ids are held
 * separately, so a trace created before or after its id is preloaded ends up with isPreloaded set.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.coloros.cloud.util.CloudUtils3.callFilePathDefault
import base.common.log.Logger as AreaLogger
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.core.ConfigReporter
import com.heytap.nearx.cloudconfig.request.ConfigManager
import com.heytap.nearx.cloudconfig.request.LocalConfigStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class ConfigStateDispatcher(
        private val callback: ConfigManager,
        private val dirConfig: LocalConfigStore,
        private val logger: AreaLogger
) : ConfigReporter {
    private fun logConfigState(message: String) {
        logger.info("ConfigState", message)
    }

    /**
     * Ids announced for preloading, in order of arrival; logMessages adds each id only once.
     */
    private val preloadedIds = CopyOnWriteArrayList<String>()
    /**
     * Maps each config id to its trace, and is concurrent so that event methods on different
     * threads can update it.
     */
    private val configMap = ConcurrentHashMap<String, ConfigTrace>()
    private val listeners = CopyOnWriteArrayList<ConfigReporter>()
    /**
     * Returns preloaded ids first, then any other tracked ids. For example, preloaded [a, b] with
     * traces {b, c} gives [a, b, c]. With no traces, the preloaded list itself is returned.
     */
    fun getUnloadedConfigIds(): List<String> {
        return if (configMap.isNotEmpty()) {
            preloadedIds + configMap.keys.filter { !preloadedIds.contains(it) }
        } else preloadedIds
    }

    override fun reportItems(configList: List<ConfigItem>) {
        logConfigState("onConfig cached .. " + configList)
        configList.forEach { item ->
            dirConfig.setDataVersion(item.configId, item.version)
            // Creates the trace on first sight, or otherwise refreshes its type, version and
            // preload flag. Either way the trace ends at step 1 with the default file path for
            // that id, version and type.
            val value = if (configMap[item.configId] == null) {
                configMap[item.configId] = ConfigTrace(dirConfig = dirConfig, configId = item.configId, type = item.type, version = item.version, isPreloaded = (preloadedIds.contains(item.configId)))
                logConfigState("new Trace[" + item.configId + "] is create when onCacheConfigLoaded....")
                configMap[item.configId]
            } else {
                configMap[item.configId]!!.apply {
                    type = item.type
                    version = item.version
                    isPreloaded = preloadedIds.contains(item.configId)
                }
            }
            value?.apply {
                path = dirConfig.callFilePathDefault(item.configId, item.version, item.type)
                step = 1
            }
        }
        listeners.toList().forEach {
            it.reportItems(configList)
        }
    }

    /**
     * Ids whose check or download is under way (step 10 checking, 20 new version, 40 loading).
     */
    fun pendingConfigIds(): List<String> =
            configMap.filterValues { it.step == 10 || it.step == 20 || it.step == 40 }.keys.toList()

    /**
     * Returns the existing trace or stores a new one. If another thread stores one first,
     * putIfAbsent returns that one instead, so callers share a single trace per id.
     */
    fun getOrCreateConfig(configId: String): ConfigTrace {
        return configMap[configId] ?: ConfigTrace(dirConfig = dirConfig, configId = configId).apply {
            logConfigState("new Trace[$configId] is created.")

            configMap.putIfAbsent(configId, this)?.also {
                return it
            }
        }
    }

    override fun logMessages(configIdList: List<String>) {
        logConfigState("onConfigBuild and preload.. " + configIdList)
        if (configIdList.isNotEmpty()) {
            // The lock makes the contains check and addAll act as one step. Ids already listed are
            // skipped, and any existing traces for the new ids get isPreloaded set.
            synchronized(preloadedIds) {
                preloadedIds.addAll(configIdList.filterNot { preloadedIds.contains(it) }.also {
                    it.forEach {
                        configMap[it]?.isPreloaded = true
                    }
                })
            }
            listeners.toList().forEach {
                it.logMessages(configIdList)
            }
        }
    }

    /**
     * Marks each item's trace as hard coded, creating the trace if needed. Unlike reportItems, it
     * leaves step and path untouched.
     */
    override fun reportFailures(configList: List<ConfigItem>) {
        logConfigState("on hardcoded Configs copied and preload.. " + configList)
        configList.forEach { item ->
            if (configMap[item.configId] == null) {
                configMap[item.configId] = ConfigTrace(dirConfig = dirConfig, configId = item.configId, type = item.type, version = item.version, isHardCoded = true, isPreloaded = (preloadedIds.contains(item.configId)))
                logConfigState("new Trace[" + item.configId + "] is create when onHardCodeLoaded....")
            } else {
                configMap[item.configId]!!.apply {
                    type = item.type
                    version = item.version
                    isHardCoded = true
                    isPreloaded = preloadedIds.contains(item.configId)
                }
            }
        }
        listeners.toList().forEach {
            it.reportFailures(configList)
        }
    }

    /**
     * Records a newly found version by setting the type and step 20. The version reaches only the
     * listeners and the callback, not the trace.
     */
    override fun logWithCode(type: Int, configId: String, version: Int) {
        if (configMap[configId] == null) {
            configMap[configId] = ConfigTrace(dirConfig = dirConfig, configId = configId)
            logConfigState("new Trace[" + configId + "] is create when onConfigNewVersion....")
        }
        configMap[configId]?.apply {
            this.type = type
            step = 20
        }
        listeners.toList().forEach {
            it.logWithCode(type, configId, version)
        }
        callback.updateStatus(configId, type, version)
    }

    override fun reportMessage(configId: String) {
        if (configMap[configId] == null) {
            configMap[configId] = ConfigTrace(dirConfig = dirConfig, configId = configId, isPreloaded = (preloadedIds.contains(configId)))
            logConfigState("new Trace[" + configId + "] is create when onConfigVersionChecking....")
        }
        configMap[configId]?.apply {
            step = 10
        }
        listeners.toList().forEach {
            it.reportMessage(configId)
        }
    }

    /**
     * A non-empty filePath also saves the version in the local store. The trace gets step 101 for
     * a positive version and -8 otherwise, so version 0 gives -8.
     */
    override fun logWithCodeMessage(type: Int, configId: String, version: Int, filePath: String) {
        logConfigState("onConfigUpdated .. [" + configId + ", " + type + ", " + version + "] -> " + filePath)
        if (filePath.isNotEmpty()) {
            dirConfig.setDataVersion(configId, version)
        }
        if (configMap[configId] == null) {
            configMap[configId] = ConfigTrace(dirConfig = dirConfig, configId = configId)
            logConfigState("new Trace[" + configId + "] is create when onConfigUpdated....")
        }
        configMap[configId]?.apply {
            this.type = type
            path = filePath
            this.version = version
            step = if (version > 0) 101 else -8
        }
        listeners.toList().forEach {
            it.logWithCodeMessage(type, configId, version, filePath)
        }
        callback.onConfigLoaded(ConfigItem(configId, type, version))
    }

    /**
     * Stores the reported progress on the trace and sets step 40.
     */
    override fun reportCode(type: Int, configId: String, progress: Int) {
        if (configMap[configId] == null) {
            configMap[configId] = ConfigTrace(dirConfig = dirConfig, configId = configId)
            logConfigState("new Trace[" + configId + "] is create when onConfigLoading....")
        }
        configMap[configId]?.apply {
            this.progress = progress
            step = 40
        }
        listeners.toList().forEach {
            it.reportCode(type, configId, progress)
        }
    }

    /**
     * Updates only a trace that already exists: its progress field takes the failed step and its
     * step becomes 200. A null throwable is replaced by an IllegalStateException naming the step
     * before it reaches the callback.
     */
    override fun logWithCodeError(type: Int, configId: String, step: Int, t: Throwable?) {
        logger.error("ConfigState", "onConfig loading failed.. [" + configId + ", " + type + "] -> " + step + "(message:" + t + ")")
        configMap[configId]?.apply {
            this.progress = step
            this.step = 200
        }
        listeners.toList().forEach {
            it.logWithCodeError(type, configId, step, t)
        }
        callback.onLoadFailure(
                t
                        ?: IllegalStateException("download failed, current step is $step"))
    }

    /**
     * Only forwarded to listeners; no trace is touched.
     */
    override fun logMessage(networkType: String) {
        listeners.toList().forEach {
            it.logMessage(networkType)
        }
    }
}
