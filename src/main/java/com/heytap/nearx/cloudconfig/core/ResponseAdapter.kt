/*
 * Declares no members itself; its nested factory builds an adapter from a service method's return
 * type, its annotations and the controller.
 */
package com.heytap.nearx.cloudconfig.core

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import java.lang.reflect.Type

internal interface ResponseAdapter<ResultT, ReturnT> {

    abstract class ResponseAdapterFactory {

        /**
         * @param type 使用方法的上的返回值类型
         * @param annotations 该方法上的注解
         */
        abstract fun createAdapter(
            type: Type,
            annotations: Array<Annotation>,
            config: CloudConfigCtrl
        ): ResponseAdapter<*,*>
    }
}
