package com.heytap.nearx.cloudconfig.meta

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.CLASS

/**
 *
 * 配置实体的注释声明
 *
 * @param[configCode] 配置名称
 */
@Retention(RUNTIME)
@Target(CLASS)
annotation class ConfigClass(val configCode: String = "", val type: Int = 0)
