/*
 * Runtime annotation on a method parameter that carries a field name, which is empty by default.
 */
package com.heytap.nearx.cloudconfig.meta

import kotlin.annotation.AnnotationRetention.RUNTIME
import kotlin.annotation.AnnotationTarget.VALUE_PARAMETER

@MustBeDocumented
@Retention(RUNTIME)
@Target(VALUE_PARAMETER)
annotation class FieldNameParam(val fieldName: String = "")
