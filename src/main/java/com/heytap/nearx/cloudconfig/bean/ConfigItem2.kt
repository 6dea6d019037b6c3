package com.heytap.nearx.cloudconfig.bean

/**
 * The update manager's name for an item of the check-update answer.
 */
typealias ConfigItem2 = UpdateConfigItem
