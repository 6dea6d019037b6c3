/*
 * Runnable that pairs each config id with the version the manager currently holds for it, then
 * hands that batch to the manager's update check on whichever thread runs it.
 */
package com.heytap.nearx.cloudconfig.request

import android.content.Context
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem

/**
 * @Description 配置更新任务实体类
 *
 */
internal class ConfigListTask(private val manager: ConfigUpdateManager,
                              private val configItems: List<String>,
                              private val context: Context) : Runnable {
    override fun run() {
        // Empty ids are dropped before the version lookup, so they never reach runCheckUpdate.
        val updateList = ArrayList<CheckUpdateConfigItem>(configItems.filter { !it.isNullOrEmpty() }
                .map { CheckUpdateConfigItem(it, ConfigUpdateManager.configVersionOf(manager, it)) })
        //具体任务
        ConfigUpdateManager.runCheckUpdate(manager, context, updateList)
    }

}
