/*
 * A process-wide map from style names to fragment classes. RouterBuilder looks names up here,
 * including "default" as its fallback. Registering a name again replaces the earlier class.
 */
package com.heytap.webview.extension.activity

import androidx.annotation.Keep
import com.heytap.webview.extension.fragment.WebExtFragment

@Keep
object StyleRegister {
    private val fragmentByStyle = mutableMapOf<String, Class<out WebExtFragment>>()

    /**
     * 注册Fragment
     * @param styleName 目标style名称
     * @param fragmentClass 目标fragment
     */
    @Keep
    @JvmStatic
    fun registerFragment(styleName: String, fragmentClass: Class<out WebExtFragment>) {
        fragmentByStyle[styleName] = fragmentClass
    }

    /**
     * 通过style名称获取对应的Fragment类
     */
    internal fun getFragment(styleName: String): Class<out WebExtFragment>? {
        return fragmentByStyle[styleName]
    }
}
