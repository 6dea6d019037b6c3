/*
 * Marks a service-method parameter that carries a country code, kept at runtime; fieldName
 * defaults to countryCode.
 */
package com.heytap.nearx.cloudconfig.annotation

@MustBeDocumented
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class CountryCodeParam(val fieldName: String = "countryCode")
