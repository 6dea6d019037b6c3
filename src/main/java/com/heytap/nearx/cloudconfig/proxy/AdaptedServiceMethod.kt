/*
 * Binds a reflected service method to the response adapter picked for its generic return type and
 * annotations, then forwards each call to that adapter. create looks the adapter up once and
 * stores it with the parsed ServiceParams. invoke passes the service name, those params and the
 * call's arguments to it.
 */
package com.heytap.nearx.cloudconfig.proxy

import com.coloros.cloud.util.CloudUtils3
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.adapter.ConfigCallAdapter
import com.heytap.nearx.cloudconfig.bean.ServiceParams
import com.heytap.nearx.cloudconfig.core.ResponseAdapter
import java.io.IOException
import java.lang.reflect.Method

internal class AdaptedServiceMethod<ResultT, ReturnT> private constructor(private val adapter: ResponseAdapter<ResultT, ReturnT>,
                                                      private val requestParams: ServiceParams) : ServiceMethod<ReturnT>() {


    /**
     * The adapter is held as a ResponseAdapter but cast to ConfigCallAdapter here, so any other
     * kind of adapter fails with ClassCastException on its first call.
     */
    @Throws(IOException::class)
    override fun invoke(serviceName: String?, args: Array<Any>): ReturnT = (adapter as ConfigCallAdapter<ResultT, ReturnT>).adapt(serviceName, requestParams, args) as ReturnT


    companion object {

        fun <ResultT, ReturnT> create(cloudConfigCtrl: CloudConfigCtrl, method: Method, params: ServiceParams): AdaptedServiceMethod<ResultT, ReturnT> {

            val h: ResponseAdapter<ResultT, ReturnT> = try {
                cloudConfigCtrl.getResponseAdapter(method.genericReturnType, method.annotations) as ResponseAdapter<ResultT, ReturnT>
            } catch (e: RuntimeException) {
                // A RuntimeException from the lookup is rethrown wrapped with the method and its
                // return type.
                throw CloudUtils3.methodException(method, e, "Unable to just call adapter for %s", method.genericReturnType)
            }
            return AdaptedServiceMethod<ResultT, ReturnT>(h, params)
        }

    }
}
