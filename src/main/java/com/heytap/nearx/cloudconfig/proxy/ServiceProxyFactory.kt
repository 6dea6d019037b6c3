/*
 * Creates service implementations from interface declarations and holds the per-method and
 * per-class state behind them. create returns the shared ConfigFileService for ConfigCallbackM
 * subtypes and a dynamic proxy for other interfaces. Each call on a proxy reaches
 * loadServiceMethod, which parses one ServiceMethod per Method and caches it. getTypeInfo resolves
 * a class's pair through the TypeResolver that registerConfigParsers registered for it, or
 * TypeResolver.DEFAULT, and caches the result.
 */
package com.heytap.nearx.cloudconfig.proxy

import com.coloros.cloud.util.CloudUtils3
import com.heytap.nearx.cloudconfig.ApiEnv
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.adapter.AnnotationPredicate
import com.heytap.nearx.cloudconfig.adapter.ConfigFileService
import com.heytap.nearx.cloudconfig.adapter.CountryCodeParameter
import com.heytap.nearx.cloudconfig.annotation.CountryCodeParam
import com.heytap.nearx.cloudconfig.core.ConfigCallbackM
import com.heytap.nearx.cloudconfig.core.ConfigTag
import com.heytap.nearx.cloudconfig.core.TypeResolver
import com.heytap.nearx.cloudconfig.meta.ConfigMarker
import base.common.log.Logger as SyncDebugConfig
import java.lang.annotation.Annotation
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class ServiceProxyFactory(private val cloudConfigCtrl: CloudConfigCtrl) : TypeResolver, ConfigTag {

    private val serviceMethodCache = ConcurrentHashMap<Method, ServiceMethod<Any>>()
    /**
     * Each entry is cast to AnnotationPredicate when matched, so every entry must implement it.
     */
    private val adapterFactories = CopyOnWriteArrayList<ConfigMarker>()
    /**
     * Per-class resolvers; the first registration for a class wins.
     */
    private val configParsers = ConcurrentHashMap<Class<*>, TypeResolver>()
    /**
     * Once a class's result is cached here, later registrations for that class no longer change
     * what getTypeInfo returns.
     */
    private val configServiceCache = ConcurrentHashMap<Class<*>, Pair<String, Int>>()
    /**
     * Built on the first getClient call and reused afterwards.
     */
    private val clientLazy = lazy {
        ConfigFileService(
                cloudConfigCtrl,
                cloudConfigCtrl.getLogger()
        )
    }
    fun getClient(): ConfigFileService = clientLazy.value


    fun <T> create(service: Class<T>, s: String? = null, count: Int = 1): T {
        require(service.isInterface) { "API declarations must be interfaces." }

        require(service.interfaces.isEmpty()) { "API interfaces must not extend other interfaces." }


        // Any ConfigCallbackM subtype gets the shared client instead of a proxy, and s is not
        // used. The unchecked cast assumes the client implements service.
        return if (ConfigCallbackM::class.java.isAssignableFrom(service)) {
            getClient() as T
        } else Proxy.newProxyInstance(service.classLoader, arrayOf<Class<*>>(service), ServiceInvocationHandler(this, s)) as T

    }

    /**
     * Synchronized so that concurrent first calls for one Method parse it only once. Later calls
     * return the cached instance.
     */
    @Synchronized
    fun loadServiceMethod(method: Method): ServiceMethod<Any> {
        var e = serviceMethodCache[method]
        if (e == null) {
            e = ServiceMethod.parse(cloudConfigCtrl, method)
            serviceMethodCache[method] = e
        }
        return e
    }

    override fun getTypeInfo(service: Class<*>): Pair<String, Int> {
        // Example: the first call for a class with no registered resolver asks
        // TypeResolver.DEFAULT and stores the pair it returns. Later calls return the stored pair
        // without asking again.
        return if (configServiceCache.containsKey(service)) configServiceCache[service]!!
        else (configParsers[service] ?: TypeResolver.DEFAULT).getTypeInfo(service).also { configServiceCache[service] = it }
    }

    /**
     * Returns null when no predicate matches the annotation. On a match, a parameter error is
     * thrown if the type has a type variable or wildcard, or if the annotation is not
     * CountryCodeParam. Otherwise the handler uses the annotation's fieldName.
     */
    fun <H> parseParameterAnnotation(method: Method, i: Int, type: Type, annotations: Array<Annotation>, annotation: Annotation): ParameterHandler<H>? {

        return adapterFactories.firstOrNull { (it as AnnotationPredicate).matches(annotation) }?.let {
            if (CloudUtils3.hasTypeVariable(type)) {
                throw CloudUtils3.parameterError(method, i,
                        "Parameter type must not include a type variable or wildcard: %s", type)
            }
            if (annotation !is CountryCodeParam) {
                throw CloudUtils3.parameterError(method, i,
                        "Parameter <areaHost> must not be null or empty", type)
            }
            CountryCodeParameter<H>(cloudConfigCtrl, method, i, annotation.fieldName)
        }
    }

    override fun registerConfigParsers(configParser: TypeResolver?, apiEnv: ApiEnv, logger: SyncDebugConfig, vararg clazz: Class<*>) {
        configParser?.run {
            clazz.forEach {
                // Inside run, this call goes to the custom parser. An empty configCode throws in
                // TEST, is logged in RELEASE, and passes silently in any other environment.
                if (getTypeInfo(it).first.isNullOrEmpty()) {
                    "custom configParser ${it.name} configCode must not be null or empty !!!".let { error ->
                        if (apiEnv == ApiEnv.TEST) {
                            throw IllegalArgumentException(error)
                        } else if (apiEnv == ApiEnv.RELEASE) {
                            logger.e("ConfigError", error)
                        }
                    }
                }
            }
        }
        // Classes that are already registered keep their old resolver. New classes get
        // configParser, or TypeResolver.DEFAULT when it is null.
        clazz.filter { !configParsers.containsKey(it) }
                .forEach {
                    configParsers[it] = configParser
                            ?: TypeResolver.DEFAULT
                }
    }
}
