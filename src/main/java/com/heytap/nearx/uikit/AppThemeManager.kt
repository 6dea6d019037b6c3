/*
 * Picks one application theme style at startup and then puts each created activity on it. install
 * registers the object as an activity lifecycle listener, chooses a style from the given ids (or
 * the manifest application theme), and stores its theme-type attribute and resource id in two
 * shared fields. The isType checks read the stored type, and onActivityCreated reads the resource
 * id. install has to run before activities are created, because both fields start at -1.
 */
package com.heytap.nearx.uikit

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.TypedValue
import androidx.annotation.StyleRes
import com.heytap.nearx.uikit.log.ErrorReporter
import com.heytap.nearx.uikit.utils.ConfigUtils

object AppThemeManager : Application.ActivityLifecycleCallbacks {

    /**
     * -1 means no type was resolved. install sets it and the isType checks compare against it.
     */
    private var appliedThemeType: Int = -1
    private var appliedThemeRes: Int = -1

    @JvmStatic
    fun install(application: Application, @StyleRes vararg themeResIds: Int) {
        application.registerActivityLifecycleCallbacks(this)
        var appThemeResIds = themeResIds
        if (appThemeResIds.isEmpty()) {
            appThemeResIds = intArrayOf(application.applicationInfo.theme)
        }
        // With several candidates, each style is layered onto the application theme in turn and
        // its type attribute is read back. The first style whose type equals the type from
        // ConfigUtils wins. If that type is null or no style matches, the loop ends without
        // recording a choice.
        if (appThemeResIds.size != 1) {
            val t = ConfigUtils.getThemeType()
            for (themeId in appThemeResIds) {
                application.theme.applyStyle(themeId, true)
                val value = TypedValue()
                application.theme.resolveAttribute(
                    R.attr.NearThemeTypePleaseDoNotModify,
                    value,
                    true
                )
                if (t != null && t == value.data) {
                    appliedThemeType = value.data
                    appliedThemeRes = themeId
                    break
                }
            }
        } else {
            application.theme.applyStyle(appThemeResIds[0], true)
            val value = TypedValue()
            application.theme.resolveAttribute(
                R.attr.NearThemeTypePleaseDoNotModify,
                value,
                true
            )
            // Only a positive type is recorded, so a style without the attribute leaves the type
            // at -1.
            if (value.data > 0) {
                appliedThemeType = value.data
            }
            appliedThemeRes = appThemeResIds[0]
        }

        // Fallback for both branches: when no type was recorded, the first candidate is applied
        // again and kept as the theme resource, even if its type stays -1.
        if (appliedThemeType == -1) {
            application.theme.applyStyle(appThemeResIds[0], true)
            val value = TypedValue()
            application.theme.resolveAttribute(
                R.attr.NearThemeTypePleaseDoNotModify,
                value,
                true
            )
            if (value.data > 0) {
                appliedThemeType = value.data
            }
            appliedThemeRes = appThemeResIds[0]
        }
    }

    @JvmStatic
    fun isTypeOne(): Boolean {
        return appliedThemeType == 1
    }

    @JvmStatic
    fun isTypeTwo(): Boolean {
        return appliedThemeType == 2
    }

    @JvmStatic
    fun isTypeThree(): Boolean {
        return appliedThemeType == 3
    }

    @JvmStatic
    fun isTypeSeven(): Boolean {
        return appliedThemeType == 7
    }

    /**
     * For example, an activity that declares style B while the app chose A has A set and then B
     * layered over it, so the activity's own overrides still take effect.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val themeRes: Int
        // Falls back to -1 when the activity info cannot be read.
        themeRes = try {
            val activityInfo = activity.packageManager.getActivityInfo(activity.componentName, 0)
            activityInfo.themeResource
        } catch (e: PackageManager.NameNotFoundException) {
            ErrorReporter.report(e)
            -1
        }
        // Only apply if the app theme is different from the Activity theme.
        if (themeRes != appliedThemeRes) {
            activity.setTheme(appliedThemeRes)
        }

        // Re-apply the Activity's own theme on top of the app theme
        if (themeRes != -1) {
            activity.theme.applyStyle(themeRes, true)
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

}
