/*
 * Routes calls made on a service proxy: methods declared by Object run on this handler, and every
 * other method goes to the factory's cached ServiceMethod along with the proxy's service name.
 */
package com.heytap.nearx.cloudconfig.proxy

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

internal class ServiceInvocationHandler(private val factory: ServiceProxyFactory,
                               private val serviceName: String?) : InvocationHandler {

    /**
     * Reflection passes null args for no-argument methods, so this array stands in and callees
     * always get a non-null array.
     */
    private val emptyArgs = arrayOf<Any>()

    @Throws(Throwable::class)
    operator override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
        // If the method is a method from Object then defer to normal invocation.
        return if (method.declaringClass === Any::class.java) {
            method.invoke(this, *(args ?: emptyArgs))
        } else factory.loadServiceMethod(method).invoke(serviceName, args ?: emptyArgs)
    }
}
