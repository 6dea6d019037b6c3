package com.heytap.httpdns.allnet

import android.content.Context

/**
 * Results arrive on the AllNetHttpDns executor thread, not on the reporting caller's thread.
 */
interface AllNetCallback {

    /**
     * 结果回调。
     *
     * @param context 上下文的引用。
     * @param url       被检测的 URL。
     * @param ip        使用的 IP。
     * @param success   是否成功。
     * @param fallback  是否是降级策略。
     * @param errorMsg  失败信息。
     */
    fun onResult(
            context: Context,
            url: String,
            ip: String,
            success: Boolean,
            fallback: Boolean,
            errorMsg: String
    )
}
