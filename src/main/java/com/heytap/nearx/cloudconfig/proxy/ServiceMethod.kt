/*
 * Base type for a parsed service method, with parse checking the reflected method before building
 * it.
 */
package com.heytap.nearx.cloudconfig.proxy

import com.coloros.cloud.util.CloudUtils3
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.ServiceParams
import java.io.IOException
import java.lang.reflect.Method

internal abstract class ServiceMethod<T> {
    @Throws(IOException::class)
    abstract fun invoke(serviceName: String?, args: Array<Any>):T

    companion object {
        /**
         * require throws IllegalArgumentException for return types that contain a type variable or
         * wildcard, and for void. Every accepted method becomes an AdaptedServiceMethod built from
         * ServiceParams parsed from the same method.
         */
        fun <T> parse(cloudConfigCtrl: CloudConfigCtrl, method: Method): ServiceMethod<T> {
            val returnType = method.genericReturnType

            require(!CloudUtils3.hasTypeVariable(returnType)) {
                "Method $method return type must not include a type variable or wildcard: $returnType"
            }
            require(returnType != Void.TYPE) {
                "$method : Service methods cannot return void."
            }

            return AdaptedServiceMethod.create<Any, T>(cloudConfigCtrl, method, ServiceParams.parse(cloudConfigCtrl, method))
        }
    }



}
