package com.heytap.nearx.cloudconfig.adapter

import com.heytap.nearx.cloudconfig.bean.RequestParams

/**
 * Description : Converting  Target Returned Results
 */
interface ResultAdapter {

    /**
     * DEFAULT is the shared DefaultResultAdapter instance. adapt() turns query results, which may
     * be null, into the return value.
     */
    companion object {

        /**
         * The default Adapter
         */
        val DEFAULT: ResultAdapter = DefaultResultAdapter()
    }

    /**
     * 适配返回结果对象
     *
     * @param list 待适配的对象集合
     * @param queryParams 查询参数
     * @return 期望传递回接口方法返回的对象
     */
    fun <ResultT, ReturnT> adapt(queryParams: RequestParams, list: List<ResultT>?): ReturnT

}
