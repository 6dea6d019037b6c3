/*
 * Chooses a ConfigCallAdapter for a service method's declared return type. An Observable return
 * must be parameterized, and it yields an adapter for the raw class of its first type argument
 * with isObservable set. Any other return type yields an adapter for its own raw class with the
 * observable flag cleared.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.coloros.cloud.util.CloudUtils3.toRawClass
import com.coloros.cloud.util.CloudUtils3.getTypeArgument
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.core.ResponseAdapter
import com.heytap.nearx.cloudconfig.rx.Observable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal class CallAdapterFactory : ResponseAdapter.ResponseAdapterFactory() {

    override fun createAdapter(returnType: Type, annotations: Array<Annotation>, cloudConfig: CloudConfigCtrl): ResponseAdapter<*, *> {
        val rawType = toRawClass(returnType)
        if (rawType == Observable::class.java) {
            if (returnType !is ParameterizedType) {
                // A raw Observable has no type argument to read an entity type from, so it is
                // rejected here.
                throw IllegalStateException(
                        ("Observable"
                                + " return type must be parameterized"
                                + " as "
                                + "Observable"
                                + "<Foo> or "
                                + "Observable"
                                + "<? extends Foo>"))
            }
            // For example, Observable<Foo> gives Foo and Observable<List<Foo>> gives List as the
            // entity type.
            val observableType = toRawClass(getTypeArgument(0, returnType))
            return ConfigCallAdapter<Any, Any>(cloudConfig, returnType, observableType, true)
        }

        return ConfigCallAdapter<Any, Any>(cloudConfig, returnType, rawType, false)
    }
}
