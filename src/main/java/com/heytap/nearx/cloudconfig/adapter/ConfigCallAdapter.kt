/*
 * Turns a proxied service call into a config query. It builds RequestParams for the config id,
 * lets each parameter handler write its argument into them, and then runs the query through a
 * BaseObservable that calls back into this adapter with the results. Results are shaped by
 * ResultAdapter.DEFAULT, and instances come from the CallAdapterFactory exposed as factory.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.coloros.cloud.util.CloudUtils3.toRawClass
import com.coloros.cloud.util.CloudUtils3.getTypeArgument
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.RequestParams
import com.heytap.nearx.cloudconfig.bean.ServiceParams
import com.heytap.nearx.cloudconfig.core.ResponseAdapter
import com.heytap.nearx.cloudconfig.proxy.ParameterHandler
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal open class ConfigCallAdapter<T, R>(
        private val ccfit: CloudConfigCtrl,
        private val returnType: Type,
        /** the response type for method */
        private val entityType: Type,
        private val isObservable: Boolean) : ResponseAdapter<T, R>, ResultAdapter {

    companion object {
        @JvmStatic
        val factory: ResponseAdapter.ResponseAdapterFactory = CallAdapterFactory()
    }

    @Throws(IOException::class)
    fun adapt(configId: String?, methodParams: ServiceParams, args: Array<Any>): R {
        //对于单配置项需要绑定一个默认 configId
        val queryParams = RequestParams(configId ?: methodParams.configId, returnType = listOf(returnType, entityType, if (entityType == List::class.java) {
            //兼容传统泛型返回类型
            val type = getTypeArgument(0, returnType as ParameterizedType)
            toRawClass(if (isObservable) getTypeArgument(0, type as ParameterizedType) else type)
        } else entityType))//获取泛型类型，实体类

        // each argument lines up with its handler; arguments without a handler are skipped
        var index = 0
        // Handlers and args are matched by position, so args must have at least as many entries as
        // there are handlers.
        methodParams.parameterHandlers?.forEach { parameterHandler ->
            val arg = args[index++]
            (parameterHandler as ParameterHandler<Any>?)?.apply(queryParams, arg)
        }
        queryParams.putParam("config_code", queryParams.areaHost)
        // As in the request, the explicit configId takes priority over the one bound to the
        // method.
        return BaseObservable.create<Any>(ccfit, configId ?: methodParams.configId, isObservable).query(queryParams, this)
    }


    /**
     * The query calls this back with the raw result list, and it hands the shaping to
     * ResultAdapter.DEFAULT.
     */
    override fun <ResultT : Any?, ReturnT : Any?> adapt(queryParams: RequestParams, list: List<ResultT>?): ReturnT {
        return ResultAdapter.DEFAULT.adapt<ResultT, ReturnT>(queryParams, list)
    }
}
