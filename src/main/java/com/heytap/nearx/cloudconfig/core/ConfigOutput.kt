package com.heytap.nearx.cloudconfig.core

import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.task.ConfigTask

/**
 * Receives the results of config loading and makes the task that follows one download.
 * Contravariant: an output of a supertype serves for its subtypes.
 */
interface ConfigOutput<in Out> {
    fun onConfigLoaded(result: Out)

    fun onLoadFailure(t: Throwable)

    fun createConfigTask(configItem: UpdateConfigItem): ConfigTask
}
