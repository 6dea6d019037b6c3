package com.heytap.nearx.cloudconfig.condition

import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * The device and app facts the config server matches configs against. [forType] gives them for
 * a conditions dimension (the same facts for every dimension here).
 */
class MatchConditions(private val context: Context, private val productId: String) {
    /** Download network of config files: 0 any, 1 Wi-Fi only. */
    val networkType: Int = 0

    val channelId: String = ""

    /** The facts of one dimension. */
    class Conditions(
        val channelId: String,
        val buildNumber: String,
        val region: String,
        val model: String,
        val romVersion: String,
        val osVersion: String,
        val androidVersion: String,
        val brand: String,
        val packageName: String,
        val appVersion: Int,
        val sdkVersion: Int,
        val customParams: Map<String, String>
    )

    @Suppress("DEPRECATION")
    fun forType(type: Int): Conditions {
        val appVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {
            0
        }
        return Conditions(
            channelId = channelId,
            buildNumber = Build.DISPLAY ?: "",
            region = Locale.getDefault().country,
            model = Build.MODEL ?: "",
            romVersion = Build.VERSION.INCREMENTAL ?: "",
            osVersion = Build.VERSION.RELEASE ?: "",
            androidVersion = Build.VERSION.SDK_INT.toString(),
            brand = Build.BRAND ?: "",
            packageName = context.packageName,
            appVersion = appVersion,
            sdkVersion = Build.VERSION.SDK_INT,
            customParams = mapOf("productId" to productId)
        )
    }
}
