package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.adapter.CountryCodeParameter
import com.heytap.nearx.cloudconfig.annotation.CountryCodeParam
import com.heytap.nearx.cloudconfig.meta.ConfigClass
import com.heytap.nearx.cloudconfig.meta.ConfigMethod
import com.heytap.nearx.cloudconfig.meta.FieldNameParam
import com.heytap.nearx.cloudconfig.proxy.ParameterHandler
import java.lang.reflect.Method

/**
 * What a service method declares: its config (the method's @ConfigMethod id, else the
 * interface's @ConfigClass code) and one handler per argument (null for an argument that adds
 * nothing).
 */
internal class ServiceParams(val configId: String, val parameterHandlers: Array<ParameterHandler<*>?>?) {

    companion object {
        fun parse(cloudConfigCtrl: CloudConfigCtrl, method: Method): ServiceParams {
            val methodConfig = method.getAnnotation(ConfigMethod::class.java)?.configId.orEmpty()
            val configId = methodConfig.ifEmpty {
                method.declaringClass.getAnnotation(ConfigClass::class.java)?.configCode.orEmpty()
            }
            val handlers = method.parameterAnnotations.mapIndexed { index, annotations ->
                var handler: ParameterHandler<*>? = null
                for (annotation in annotations) {
                    when (annotation) {
                        is CountryCodeParam -> handler = CountryCodeParameter<Any>(cloudConfigCtrl, method, index, annotation.fieldName)
                        is FieldNameParam -> handler = ParameterHandler.QueryParameterHandler<Any>(method, index, annotation.fieldName)
                    }
                }
                handler
            }.toTypedArray()
            return ServiceParams(configId, handlers)
        }
    }
}
