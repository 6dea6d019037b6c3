/*
 * Coordinates one product's configs. Construction loads the local store's cache and wraps the
 * store in a ConfigStateDispatcher that tracks per-config state; a ConfigUpdateManager is built
 * lazily from components fetched from the controller. Local config bytes are parsed, checked and
 * unpacked by type, then the store's full list goes back through a callback. Remote checks start
 * from refreshKeys, which skips ids already pending, or requestUpdate, which skips ids with a
 * positive local version or a check under way. Loaded results clear their pending entry, and the
 * class also creates ConfigTasks and forwards reports and errors to the controller.
 */
package com.heytap.nearx.cloudconfig.request

import android.content.Context
import base.common.net.http.HttpClient
import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.adapter.ConfigStateDispatcher
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.condition.MatchConditions
import com.heytap.nearx.cloudconfig.core.ConfigBytes
import com.heytap.nearx.cloudconfig.core.ConfigOutput
import com.heytap.nearx.cloudconfig.core.ConfigSource
import com.heytap.nearx.cloudconfig.retry.RetryPolicy
import com.heytap.nearx.cloudconfig.request.configfile.ConfigFileChecker
import com.heytap.nearx.cloudconfig.configfile.ConfigFileDecompressor
import com.heytap.nearx.cloudconfig.configfile.ConfigStreamParser
import com.heytap.nearx.cloudconfig.configfile.DbFileVerifier
import com.heytap.nearx.cloudconfig.configfile.PluginManifestManager
import com.heytap.nearx.cloudconfig.task.ConfigTask
import java.io.ByteArrayInputStream
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The primary constructor is private; instances come only from create.
 */
internal class ConfigManager private constructor(private val controller: CloudConfigCtrl,
                                                 private val productId: String,
                                                 private val type: Int,
                                                 private val dirConfig: LocalConfigStore,
                                                 private val matchConditions: MatchConditions) : ConfigOutput<ConfigItem>, ConfigStore {


    /**
     * Recomputed on every read: the test-environment key when the controller reports a test
     * environment, otherwise the fixed hex key below. It is the public key given to
     * ConfigStreamParser and ConfigUpdateManager.
     */
    private val defaultPublicKey: String
        get() = if (controller.isTestEnv()) {
            TestEnv.cloudConfigSignatureKey()
        } else {
            "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da"
        }

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so the cache is
     * loaded before configStorage below is built over the same store.
     */
    init {
        dirConfig.loadCache()

    }

    /**
     * 初始化缓存对象
     */
    val configStorage: ConfigStateDispatcher = ConfigStateDispatcher(this, dirConfig, controller.logger)

    /**
     * Built on first use, so HttpClient, ConfigSource and RetryPolicy must be registered with the
     * controller by then; a missing one makes the !! throw a NullPointerException.
     */
    private val manager: ConfigUpdateManager by lazy {
        val client = controller.getComponent(HttpClient::class.java)!!

        val dataSource = controller.getComponent(ConfigSource::class.java)!!
        val updatePolicy = controller.getComponent(RetryPolicy::class.java)!!
        val updateChecker = UpdateChecker(client, controller.logger, productId, matchConditions)
        ConfigUpdateManager(dirConfig, controller.logger, configStorage, client, dataSource, updatePolicy, updateChecker,
                defaultPublicKey, this)
    }

    companion object {
        fun create(controller: CloudConfigCtrl,
                   productId: String,
                   type: Int,
                   dirConfig: LocalConfigStore,
                   matchConditions: MatchConditions): ConfigManager {
            return ConfigManager(controller, productId, type, dirConfig, matchConditions)
        }
    }


    /**
     * Drops the pending entry matched by id, type and version. Touching manager here can trigger
     * its lazy construction.
     */
    override fun onConfigLoaded(result: ConfigItem) {
        manager.removePendingConfig(result.configId, result.type, result.version)
    }

    override fun onLoadFailure(t: Throwable) {
        log("on config Data loaded failure: $t", "DataSource")
    }

    override fun report(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        controller.recordCustomEvent(context, categoryId, eventId, map)
    }

    override fun logError(msg: String, throwable: Throwable) {
        controller.recordError(msg, throwable)
    }

    fun updateStatus(configId: String, newVersion: Int, oldVersion: Int) {
        controller.updateConfigStatus(newVersion, configId, oldVersion)
    }

    /**
     * Synchronized on this instance. Every id the dispatcher still reports as pending is logged
     * with error code -4 and the same IllegalStateException that requestUpdate uses when requests
     * are not allowed.
     */
    @Synchronized
    fun failAllPending() {
        configStorage.pendingConfigIds().forEach{
            configStorage.logWithCodeError(0, it, -4, IllegalStateException(
                    "request configs failed [time" + "Interval or network Useless] when checking update.."))
        }
    }

    private fun log(subject: Any?, tag: String) {
        controller.logger.debug(tag, subject.toString())
    }

    /**
     * 更新本地配置
     */
    fun updateConfigs(configList: List<String>) {
        configStorage.logMessages(configList)
    }

    /**
     * 请求更新
     */
    fun refreshKeys(context: Context, keyList: List<String>): Boolean {
        // The return inside the inline run leaves refreshKeys itself with false when every key is
        // already pending. Example: keys [a, b, a, c] with pending [b] give [a, a, c], then [a, c]
        // after toSet; the result is whatever startCheckUpdate returns.
        return ((keyList - configStorage.pendingConfigIds()).run {
            if (isEmpty()) {
                return false
            }
            toSet().toList()
        }).run {
            manager.startCheckUpdate(context, this)
        }
    }

    /**
     * @param defaultConfigs 默认配置
     */
    fun loadLocalConfigs(context: Context, localConfigs: List<ConfigBytes>, defaultConfigs: List<String>, callback: (List<ConfigItem>, loadConfig: () -> Unit) -> Unit) {
        // Default config ids are handed to the dispatcher before any local bytes are parsed.
        configStorage.logMessages(defaultConfigs)
        val filledConfigItemList: CopyOnWriteArrayList<ConfigItem> = CopyOnWriteArrayList()
        localConfigs.forEach {
            try {
                // The parser's callback fetches or creates the dispatcher entry for each config id
                // it reads; a null id there throws and is caught below like any other failure.
                val filledConfigItem = ConfigStreamParser(dirConfig, ByteArrayInputStream(it.getBytes()), defaultPublicKey, { configId -> configStorage.getOrCreateConfig(configId!!) }).getResult()
                // Items that fail validation are only logged and never reach filledConfigItemList.
                if (!filledConfigItem.isDataValid) {
                    log("Local ConfigItem[${filledConfigItem.updateConfig?.configId}] ," +
                            "$filledConfigItem taskName:LocalSourceCloudTask checkFileFailed", "Asset")
                } else {
                    // Types 1, 2 and 3 go to DbFileVerifier, ConfigFileDecompressor and
                    // PluginManifestManager. Any other type is added to the list without
                    // unpacking.
                    when (filledConfigItem.updateConfig!!.type) {
                        1 -> {
                            log("Local unzip ConfigItem[${filledConfigItem.updateConfig?.configId}] and copy to database dir: $filledConfigItem", "Asset")
                            DbFileVerifier(dirConfig, filledConfigItem, null).checkDatabase()
                        }
                        2 -> {
                            log("Local unzip ConfigItem[${filledConfigItem.updateConfig?.configId}] and copy to file dir: $filledConfigItem", "Asset")
                            ConfigFileDecompressor(dirConfig, filledConfigItem, null).getConfigFile()
                        }
                        3 -> {
                            log("Local unzip ConfigItem[${filledConfigItem.updateConfig?.configId}] and copy to ZipFile dir: $filledConfigItem", "Asset")
                            PluginManifestManager(dirConfig, filledConfigItem, null).loadManifest()
                        }
                    }
                    filledConfigItemList.add(filledConfigItem.updateConfig!!)
                }
            } catch (e: Exception) {
                log("copy default assetConfigs failed: $e", "Asset")
                controller.recordError(e.message
                        ?: "copy default assetConfigs failed: ", e)
            }
        }
        // Only items that passed validation, whatever their type, are handed to the dispatcher
        // here.
        configStorage.reportFailures(filledConfigItemList)
        log("start checkout local configFiles and do merge when duplicated.", "DataSource")
        // If reading the store's list fails, the error is recorded and an empty list is used, so
        // the callback below still runs.
        val newConfigList = try {
            dirConfig.dataSource()
        } catch (e: Exception) {
            log("checkUpdateRequest failed, reason is $e", "Request")
            controller.recordError(e.message
                    ?: "", e)
            CopyOnWriteArrayList<ConfigItem>()
        }
        log("refresh local configs and newConfigList is $newConfigList", "DataSource")
        // The callback receives the list plus a deferred action. The dispatcher only gets
        // reportItems for that list when the caller invokes the action.
        callback(newConfigList) {
            configStorage.reportItems(newConfigList)
        }
    }

    fun requestUpdate(context: Context, configId: String, allowRequest: Boolean) {
        val version = dirConfig.getDataVersion(configId)
        // With a positive local version or a check already running for this id, nothing is
        // requested and nothing is reported.
        if (version > 0 || ConfigFileChecker.getInstance().isChecking(configId)) return
        // When requests are not allowed, the id is failed with the same -4 error that
        // failAllPending uses.
        if (allowRequest) {
            //请求更新
            manager.startCheckUpdate(context, listOf(configId))
        } else {
            configStorage.logWithCodeError(0, configId, -4, IllegalStateException(
                    "request configs failed [time" + "Interval or network Useless] when checking update.."))
        }
    }

    /**
     * The !! calls require the update item to carry code, version and type; a null in any of them
     * throws before a task is built. Task messages are logged under the TASK tag.
     */
    override fun createConfigTask(configItem: UpdateConfigItem): ConfigTask {
        return ConfigTask.create(type, productId, configItem.configCode!!, configItem.version!!,
                configItem.type!!, matchConditions.channelId, matchConditions.networkType, controller, configStorage, { log(it, "TASK") })
    }

}
