/*
 * A fluent builder that collects a URI, a page style and extras, then opens the URI. start
 * resolves the fragment and activity classes and offers the assembled RouterData to
 * WebViewExtension.routeHandler. It builds and launches an Intent itself only when the handler
 * returns false. canStart hands the URI to any activity that accepts ACTION_VIEW.
 */
package com.heytap.webview.extension.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.heytap.webview.extension.WebViewExtension
import com.heytap.webview.extension.fragment.WebExtFragment

class RouterBuilder {

    private var uri: Uri? = null
    private var fragmentClass: Class<out WebExtFragment>? = null
    private var activityClass: Class<out FragmentActivity>? = null
    private var flag = 0
    private val extras = Bundle()

    /**
     * 设置style
     * @param styleName style名称
     * @see StyleRegister
     */
    fun setStyle(styleName: String): RouterBuilder {
        // An unregistered name yields null, which start treats as no style chosen.
        this.fragmentClass = StyleRegister.getFragment(styleName)
        return this
    }

    /**
     * 尝试在WebExt页面中打开url
     */
    fun start(context: Context): Boolean {
        val uri = this.uri
        if (uri != null) {
            // The fallback order is the chosen style, then the style registered as "default", then
            // DefaultStyleFragment.
            val fragmentClass = this.fragmentClass
                    ?: StyleRegister.getFragment("default")
                    ?: DefaultStyleFragment::class.java

            // The activity named by @FragmentRoute on the fragment class is used only if it is a
            // FragmentActivity subclass. Otherwise WebExtActivity is used.
            val activityClass = this.activityClass ?: fragmentClass.getAnnotation(FragmentRoute::class.java)?.activity?.java?.let {
                if (FragmentActivity::class.java.isAssignableFrom(it)) it else null
            } ?: WebExtActivity::class.java

            // When the route handler returns true, start returns false and launches nothing.
            if (WebViewExtension.routeHandler.route(context, RouterData(uri, fragmentClass, activityClass, extras, flag))) {
                return false
            }

            // These extra keys are the ones FragmentNavigator.openInitialFragment reads back.
            val intent = Intent(context, activityClass)
                    .putExtra("\$webext_uri", this.uri)
                    .putExtra("\$webext_fragment", fragmentClass)
                    .putExtra("\$webext_ext_bundle", extras)
                    .addFlags(flag)

            context.startActivity(intent)
            return true
        }
        // Without a URI, nothing is launched.
        return false
    }

    /**
     * 设置url
     */
    fun setUri(uri: Uri): RouterBuilder {
        this.uri = uri
        return this
    }

    fun putExtras(extras: Bundle): RouterBuilder {
        // The extras are merged, and a repeated key overwrites the earlier value.
        this.extras.putAll(extras)
        return this
    }

    /**
     * 尝试打开url，默认调用系统浏览器打开
     */
    fun canStart(context: Context): Boolean {
        val uri = this.uri
        if (uri != null) {
            val openBrowser = Intent(Intent.ACTION_VIEW, uri)
            val activities = context.packageManager.queryIntentActivities(openBrowser, 0)
            // When no activity resolves the intent, nothing is started and false is returned.
            if (!activities.isEmpty()) {
                context.startActivity(openBrowser)
                return true
            }
        }
        return false
    }
}
