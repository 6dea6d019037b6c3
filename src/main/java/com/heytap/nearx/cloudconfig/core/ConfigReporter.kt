/*
 * Contract for reporting config events by numeric code with a config item code and task id,
 * optionally with a message or throwable, plus plain messages and config item lists.
 */
package com.heytap.nearx.cloudconfig.core

import com.heytap.nearx.cloudconfig.bean.ConfigItem

interface ConfigReporter {
    fun reportFailures(details: List<ConfigItem>)

    fun logWithCode(code: Int, configItemCode: String, taskId: Int)

    fun reportMessage(detail: String)

    /**
     * throwable is nullable, so implementations must accept a coded error that has no exception.
     */
    fun logWithCodeError(
        code: Int,
        configItemCode: String,
        taskId: Int,
        throwable: Throwable?
    )

    fun logMessage(message: String)

    fun reportCode(code: Int, configItemCode: String, taskId: Int)

    fun reportItems(details: List<ConfigItem>)

    fun logWithCodeMessage(
        code: Int,
        configItemCode: String,
        taskId: Int,
        message: String
    )

    fun logMessages(messages: List<String>)
}
