package com.heytap.nearx.cloudconfig

import android.content.Context
import base.common.log.Logger
import base.common.net.http.HttpClient
import com.heytap.nearx.cloudconfig.adapter.ConfigCallAdapter
import com.heytap.nearx.cloudconfig.adapter.CoreEntityConverterFactory
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.condition.MatchConditions
import com.heytap.nearx.cloudconfig.core.AreaCode
import com.heytap.nearx.cloudconfig.core.ConfigServiceFactory
import com.heytap.nearx.cloudconfig.core.ConfigSource
import com.heytap.nearx.cloudconfig.core.Converter
import com.heytap.nearx.cloudconfig.core.ResponseAdapter
import com.heytap.nearx.cloudconfig.core.Tracer
import com.heytap.nearx.cloudconfig.proxy.ServiceProxyFactory
import com.heytap.nearx.cloudconfig.request.ConfigManager
import com.heytap.nearx.cloudconfig.request.LocalConfigStore
import com.heytap.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.heytap.nearx.cloudconfig.retry.RetryPolicy
import com.heytap.statistics.StatisticsEntry
import common.log.level.LogLevel
import java.io.File
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The config controller. It turns @ConfigClass interfaces into services whose methods answer
 * from the locally stored config files; [checkUpdate] asks the config server ({area host}/v2/
 * checkUpdate) for newer files of every config declared so far, which are then fetched,
 * verified and stored, and the observers of a config hear of each change.
 */
class CloudConfigCtrl private constructor(
    val context: Context,
    val env: ApiEnv,
    @get:JvmName("loggerProperty") val logger: Logger,
    private val productId: String,
    val countryOverride: String,
    components: Map<Class<*>, Any>
) {
    private val components = ConcurrentHashMap<Class<*>, Any>(components)
    private val proxyFactory = ServiceProxyFactory(this)
    private val providers = ConcurrentHashMap<String, Tracer<*>>()
    private val converterFactories = listOf<Converter.ConverterFactory>(CoreEntityConverterFactory())
    private val configCodes = CopyOnWriteArraySet<String>()

    /** True once the local configs are loaded and observers may be served. */
    @Volatile
    var isReady = false
        private set

    /** True once a first local result has been delivered. */
    @Volatile
    var isLoaded = false
        private set

    private val configManager: ConfigManager by lazy {
        val store = LocalConfigStore(context, env, productId,
                File(context.filesDir, "cloudconfig").absolutePath, productId, logger, env.isTest())
        ConfigManager.create(this, productId, 0, store, MatchConditions(context, productId))
    }

    fun getLogger(): Logger = logger

    fun isTestEnv(): Boolean = env.isTest()

    @Suppress("UNCHECKED_CAST")
    fun <T> getComponent(clazz: Class<T>): T? = components[clazz] as T?

    /**
     * The service of a @ConfigClass interface; its config is loaded from the local store, asked
     * for at once when none is stored yet, and checked by the next [checkUpdate].
     */
    fun <T> create(service: Class<T>): T {
        val configCode = proxyFactory.getTypeInfo(service).first
        if (configCode.isNotEmpty() && configCodes.add(configCode)) {
            configManager.updateConfigs(listOf(configCode))
            configManager.requestUpdate(context, configCode, true)
        }
        markReady()
        return proxyFactory.create(service, configCode)
    }

    /**
     * Asks the server for newer versions of every declared config; false when nothing was
     * requested (no config declared yet, no host set, or a check already running).
     */
    fun checkUpdate(): Boolean {
        markReady()
        return configManager.refreshKeys(context, configCodes.toList())
    }

    private fun markReady() {
        if (!isReady) {
            synchronized(this) {
                if (!isReady) {
                    configManager.loadLocalConfigs(context, emptyList(), configCodes.toList()) { _, refresh ->
                        refresh()
                        isReady = true
                    }
                }
            }
        }
    }

    fun traceOf(configCode: String): ConfigTrace = configManager.configStorage.getOrCreateConfig(configCode)

    /**
     * The provider that answers queries of a config: one per config code, made for the config's
     * type by the default tracer factory.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getProvider(configCode: String, index: Int): T {
        return providers.getOrPut(configCode) {
            (Tracer.DEFAULT.getFactory() as ConfigServiceFactory).createService(context, traceOf(configCode))!!
        } as T
    }

    /**
     * The converter from stored entities of type [cls] to the entity class of the query; null
     * when no factory handles it.
     */
    fun <T> getConverter(cls: Class<T>, entityType: Type?): Converter<T, Any>? {
        val out = entityType ?: return null
        for (factory in converterFactories) {
            val converter = factory.createConverter<T, Any>(this, cls, out)
            if (converter != null) {
                return converter
            }
        }
        return null
    }

    internal fun getResponseAdapter(returnType: Type, annotations: Array<Annotation>): ResponseAdapter<*, *> =
            ConfigCallAdapter.factory.createAdapter(returnType, annotations, this)

    fun recordError(message: String, throwable: Throwable) {
        logger.e("CloudConfig", message, throwable)
    }

    /**
     * The SDK's own events go to the app's statistics under its category.
     */
    fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        StatisticsEntry.reportEvent(context, categoryId, eventId, map)
    }

    fun updateConfigStatus(newVersion: Int, configId: String, oldVersion: Int) {
        logger.d("CloudConfig", "config [$configId] version $oldVersion -> $newVersion")
        if (newVersion > 0) {
            isLoaded = true
        }
    }

    class Builder {
        private var env = ApiEnv.RELEASE
        private var areaCode = AreaCode.CN
        private var logLevel = LogLevel.LEVEL_INFO
        private var productId = ""
        private var useDefaultComponents = false

        fun env(env: ApiEnv) = apply { this.env = env }

        /**
         * Registers the config source of the chosen area (its host is a setting, see CloudEnv),
         * the HTTP client and the default retry policy.
         */
        fun defaultComponents() = apply { useDefaultComponents = true }

        fun areaCode(areaCode: AreaCode) = apply { this.areaCode = areaCode }

        fun logLevel(level: LogLevel) = apply { this.logLevel = level }

        fun productId(productId: String) = apply { this.productId = productId }

        fun build(context: Context): CloudConfigCtrl {
            val components = HashMap<Class<*>, Any>()
            if (useDefaultComponents) {
                components[ConfigSource::class.java] = areaCode.getAreaUrl()
                components[HttpClient::class.java] = HttpClient()
                components[RetryPolicy::class.java] = DefaultRetryPolicy()
            }
            return CloudConfigCtrl(context.applicationContext ?: context, env, Logger(logLevel), productId,
                    "", components)
        }
    }
}
