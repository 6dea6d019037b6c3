package com.heytap.nearx.cloudconfig.meta

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.FUNCTION

/**
 * @param[nonull]  [Boolean] 不为空
 */
@MustBeDocumented
@Target(FUNCTION)
@Retention(RUNTIME)
annotation class ConfigMethod(val configId: String = "", val nonull: Boolean = false)
