/*
 * Runtime annotation that gives an entity field an integer index, 0 by default.
 */
package com.heytap.nearx.cloudconfig.meta

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.FIELD

@Retention(RUNTIME)
@Target(FIELD)
annotation class FieldIndex(val index: Int = 0)
