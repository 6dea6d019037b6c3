/*
 * Writes a country code into the request parameters for a parameter annotated as a country code. A
 * non-empty argument is used as given; otherwise a lazily computed default applies, taken from the
 * controller's countryOverride or resolved from system region properties and then the locale. The
 * code is upper-cased, with OC mapped to CN, and stored under the method name, under countryCode
 * and next to the request's areaHost.
 */
package com.heytap.nearx.cloudconfig.adapter

import android.content.Context
import base.common.log.Logger as AreaLogger
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.RegionCodes
import com.heytap.nearx.cloudconfig.bean.RequestParams
import com.heytap.nearx.cloudconfig.util2.SystemProperties
import com.heytap.nearx.cloudconfig.meta.ConfigMarker
import com.heytap.nearx.cloudconfig.proxy.ParameterHandler
import java.lang.reflect.Method
import java.util.Locale

internal class CountryCodeParameter<T>(private val cloudConfigCtrl: CloudConfigCtrl, method: Method, position: Int, private val methodName: String) : ParameterHandler<T>() {
    /**
     * Computed once on first use. An empty override falls through to resolveCountryCode, which may
     * return an empty string.
     */
    private val defaultCountryCode by lazy {
        cloudConfigCtrl.countryOverride.takeIf { it.isNotEmpty() } ?: resolveCountryCode(cloudConfigCtrl.context, cloudConfigCtrl.logger)
    }

    override fun apply(params: RequestParams, value: T) {
        // A null argument, or one whose text is empty, falls back to the default; an argument of
        // "us" ends up as "US".
        val finalCountry = value?.takeIf { it.toString().isNotEmpty() }?.toString() ?: defaultCountryCode
        val actCountry = finalCountry.uppercase(Locale.getDefault()).let {
            if ("OC" == it) {
                "CN"
            } else {
                it
            }
        }
        val pair = methodName to actCountry
        // The method name serves as the parameter key, so each annotated method gets its own
        // entry.
        params.paramMap[pair.first] = pair.second
        params.putParam("countryCode", actCountry)
        params.putParam("areaHost", params.areaHost)
    }


    companion object {
        /**
         * Recognises CountryCodeParam annotations through AnnotationPredicate.
         */
        private val annotationFilter: ConfigMarker = AnnotationPredicate()

        @JvmStatic
        fun resolveCountryCode(context: Context, logger: AreaLogger? = null): String {
            return try {
                SystemProperties.getProperty(RegionCodes.userRegionCodeKey(), "").takeIf {
                    !it.isNullOrEmpty()
                }?.also {
                    logger?.debug("DynamicAreaHost", "==== getCountryCode【$it】 from UserRegionCode")
                }
            } catch (e: Exception) {
                logger?.warn("DynamicAreaHost", e.message ?: "getUserRegionError", e)
                null
            } ?: try {
                SystemProperties.getProperty(RegionCodes.trackRegionCodeKey(), "").takeIf {
                    !it.isNullOrEmpty()
                }?.also {
                    logger?.debug("DynamicAreaHost", "==== getCountryCode【$it】 from TrackRegionCode")
                }
            } catch (e: Exception) {
                logger?.warn("DynamicAreaHost", e.message ?: "getUserRegionError", e)
                null
            } ?: try {
                SystemProperties.getProperty("ro.vendor.oplus.regionmark", "").takeIf {
                    !it.isNullOrEmpty()
                }?.also {
                    logger?.debug("DynamicAreaHost", "==== getCountryCode【$it】 from TrackRegionCode")
                }
            } catch (e: Exception) {
                logger?.warn("DynamicAreaHost", e.message ?: "getTrackRegionError", e)
                null
            } ?: try {
                context.resources.configuration.locale.country.takeIf {
                    !it.isNullOrEmpty()
                }?.also {
                    logger?.debug("DynamicAreaHost", "==== getCountryCode【$it】 from SettingRegionCode")
                }
            } catch (e: Exception) {
                logger?.warn("DynamicAreaHost", e.message ?: "getSettingRegionError", e)
                null
            } ?: ""
        }
    }
}
