/*
 * The default ResultAdapter fills an empty result from the request's default value. It then
 * returns either the whole list or only its first element, depending on the requested result type.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.heytap.nearx.cloudconfig.bean.RequestParams

/**
 * Description : Converting  Target Returned Results
 */
internal class DefaultResultAdapter internal constructor() : ResultAdapter {

    /**
     * 适配返回结果对象
     * @param list 待适配的对象集合
     * @param queryParams 查询参数
     * @return 期望传递回接口方法返回的对象
     */
    override fun <ResultT, ReturnT> adapt(queryParams: RequestParams, list: List<ResultT>?): ReturnT {
        var data = list
        //处理默认值
        if (data == null || data.isEmpty()) {
            val value = queryParams.value
            data = when {
                value != null -> {
                    // A List default is used as it is; any other value is wrapped in a one-element
                    // list.
                    if (value is List<*>)
                        value as List<ResultT>
                    else listOf(value) as List<ResultT>
                }
                else -> null
            }
        }

        @Suppress("UNCHECKED_CAST")
        return if (List::class.java == queryParams.resultType) {
            data as ReturnT
        } else {
            if (data == null || data.isEmpty()) {
                null as ReturnT
            } else {
                data[0] as ReturnT
            }
        }
    }

}
