package com.heytap.nearx.cloudconfig.proxy

import com.coloros.cloud.util.CloudUtils3
import com.heytap.nearx.cloudconfig.bean.RequestParams
import java.io.IOException
import java.lang.reflect.Method

/**
 * Abstract for a single parameter in a [method][Method].
 */
internal abstract class ParameterHandler<P> {

    @Throws(IOException::class)
    abstract fun apply(params: RequestParams, value: P)

    /**
     * Adds the argument as a named request parameter; a null argument is rejected.
     */
    internal class QueryParameterHandler<T>(private val method: Method, private val parameterIndex: Int, private val methodName: String) : ParameterHandler<T>() {

        // A null argument is rejected rather than sent, because toString() would otherwise send
        // the literal text "null". The error names the method and the parameter index.
        override fun apply(params: RequestParams, value: T) {
            if (value == null) {
                throw CloudUtils3.parameterError(method, parameterIndex, "Query was null")
            }
            // The parameter is added under methodName, and its value is the argument's toString().
            params.addParam(methodName, value.toString())
        }
    }

    /**
     * Parameter handler that adds nothing to the request.
     */
    internal class RawParameterHandler : ParameterHandler<Any>() {

        /**
         * This deliberately does nothing, so an argument handled here leaves the request
         * unchanged.
         */
        @Throws(IOException::class)
        override fun apply(params: RequestParams, value: Any) {

        }
    }
}
