/*
 * Runs a config query against the provider registered for configCode and passes the raw results
 * through a ResultAdapter. The provider is looked up once, when the object is built. executeQuery
 * then branches on the provider's concrete type: results from an EntityDBProvider go through an
 * entity converter, while LocalFileProvider and ConfigTraceService results are read as they are.
 * An exception during the query or during adaptation is logged, and the adapter is then given an
 * empty list so it can still supply its default. The create factory returns a ConfigObservable
 * when dataObservable is true, which reruns the same executeQuery on each event.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.RequestParams
import com.heytap.nearx.cloudconfig.core.ConfigConverter
import com.heytap.nearx.cloudconfig.core.Converter
import com.heytap.nearx.cloudconfig.core.Tracer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Queries the entity provider of a config and adapts the results
 */
open class BaseObservable<T> protected constructor(private val cloudConfig: CloudConfigCtrl, val configCode: String) {

    /**
     * Log tag, also read by ConfigObservable and ConfigSubscriber when they log.
     */
    internal val tag = "Observable[$configCode]"

    /**
     * Set once the query maps have been rewritten through the converter; after that,
     * createConverter never rewrites maps again for this instance, even for later RequestParams.
     */
    private val initialized = AtomicBoolean(false)

    @Suppress("UNCHECKED_CAST")
    private val provider = cloudConfig.getProvider<Tracer<*>>(configCode, 0) as Tracer<Any>

    /** Observable subscribed by event*/
    open fun <R> query(queryParams: RequestParams, adapter: ResultAdapter): R = executeQuery(queryParams, adapter)

    companion object {

        @JvmStatic
        fun <T> create(cloudConfig: CloudConfigCtrl, configCode: String, dataObservable: Boolean): BaseObservable<T> = when (dataObservable) {
            true -> ConfigObservable(cloudConfig, configCode)
            else -> BaseObservable(cloudConfig, configCode)
        }
    }

    @Suppress("UNCHECKED_CAST")
    protected fun <R> executeQuery(queryParams: RequestParams, adapter: ResultAdapter): R {
        var queryRes: List<Any?>
        try {
            queryRes = when (provider) {
                is EntityDBProvider -> {
                    val converter = createConverter(queryParams, CoreEntity::class.java)
                    // Each entity is converted to its object form when a converter exists; if
                    // there is no converter or toObject returns null, the raw CoreEntity is kept
                    // in the list.
                    provider.queryEntities(queryParams).toMutableList().map {
                        (converter as EntityConverterImpl<*>?)?.toObject(it) ?: it
                    }
                }
                is LocalFileProvider -> {
                    provider.queryConfigs(queryParams)
                }
                is ConfigTraceService -> {
                    provider.queryConfigs(queryParams)
                }
                else -> emptyList()
            }
        } catch (e: Exception) {
            // A failing provider query still reaches the adapter, with an empty list, so a default
            // value can be returned instead of an exception.
            cloudConfig.logger.e("Query[$configCode]", "query entities failed , reason is $e")
            return adapter.adapt(queryParams, emptyList<Any?>())
        }
        try {
            cloudConfig.logger.i("Query[$configCode]", "\n$queryParams, \nEntityProvider：${provider.javaClass.simpleName}, \nQueryResult：$queryRes")
            return adapter.adapt(queryParams, queryRes)
        } catch (e: Exception) {
            // Covers failures inside the adapter itself; the fallback adapt call with an empty
            // list is not guarded, so an exception there propagates.
            cloudConfig.logger.e("Query[$configCode]", "query entities failed , reason is $e")
            return adapter.adapt(queryParams, emptyList<Any?>())
        }
    }

    /**
     * Create a [Converter] associate with the [Class]
     * @param queryParams  The request params
     * @param cls The Entity class
     * @return
     */
    private fun <T> createConverter(queryParams: RequestParams, cls: Class<T>): Converter<T, Any>? {
        // queryKey selects the converter, and the result may be null.
        val converter = cloudConfig.getConverter(cls, queryParams.queryKey) as Any?
        if (queryParams.queryMap.isNullOrEmpty() && queryParams.extraMap.isNullOrEmpty()) {
            return converter as Converter<T, Any>?
        }
        //若尚未初始化 QueryMap，则进行 query 条件筛选
        if (!initialized.get()) {
            // Both maps are rewritten in place, so the caller's RequestParams hold the converted
            // keys after this call.
            applyQueryMap(converter, queryParams.queryMap)
            applyQueryMap(converter, queryParams.extraMap)
            initialized.set(true)
        }
        return converter as Converter<T, Any>?
    }

    /**
     * Replaces the map's contents with the converter's toQueryMap output; nothing happens when the
     * map is null or empty or the converter is not a ConfigConverter, and the cast requires such a
     * converter to also be an EntityConverterImpl.
     */
    private fun applyQueryMap(converter: Any?, queryMap: MutableMap<String, String>?) {
        queryMap?.takeIf { it.isNotEmpty() && converter is ConfigConverter<*, *> }?.let {
            val newQueryMap = (converter as EntityConverterImpl<*>).toQueryMap(it)
            queryMap.clear()
            queryMap.putAll(newQueryMap)
        }
    }
}
