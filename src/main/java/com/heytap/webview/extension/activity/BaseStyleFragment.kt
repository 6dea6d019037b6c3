/*
 * A base fragment for styled WebExt pages that keeps the hosting activity and a toolbar. It shows
 * web page titles on the toolbar only when no title argument was given, and it toggles the light
 * status bar and the toolbar's back icon. onAttach must run before getFragmentHost is called.
 * Subclasses must pass their toolbar through setToolbar before the title and back-icon helpers
 * have any effect.
 */
package com.heytap.webview.extension.activity

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.heytap.nearx.uikit.widget.NearToolbar
import com.heytap.webview.extension.fragment.WebExtFragment

open class BaseStyleFragment : WebExtFragment() {

    /**
     * Set in onAttach. Reading it before attach throws because it is lateinit.
     */
    private lateinit var fragmentHost: FragmentHost
    private var toolbar: NearToolbar? = null
    // 参数中已指定标题时，不再使用网页标题
    private var hasTitle = false

    protected fun setToolbar(toolbar: NearToolbar?) {
        this.toolbar = toolbar
    }

    override fun onReceivedTitle(title: String?) {
        // Null or empty titles are skipped, and nothing is shown while no toolbar has been set.
        if (!hasTitle && !TextUtils.isEmpty(title)) {
            toolbar?.setTitle(title)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The attaching context must implement FragmentHost, or this cast throws
        // ClassCastException.
        fragmentHost = context as FragmentHost
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The title is trimmed first, so a whitespace-only title such as "  " becomes "" and
        // leaves hasTitle false.
        val title = arguments?.getString("DefaultStyle.title")?.trim()
        hasTitle = !TextUtils.isEmpty(title)
    }

    protected fun getFragmentHost(): FragmentHost {
        return fragmentHost
    }

    protected fun setLightStatusBar(lightStatusBar: Boolean) {
        val activity = activity
        // The flag is ORed in or masked out, so the other system UI visibility flags on the decor
        // view are kept. When the fragment has no activity or window, nothing changes.
        var visibility = 0
        if (activity != null) {
            val window = activity.window
            if (window != null) {
                if (lightStatusBar) {
                    visibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    window.decorView.setSystemUiVisibility(visibility)
                } else {
                    visibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    window.decorView.setSystemUiVisibility(visibility)
                }
            }
        }
    }

    protected fun setBackIconVisible(isVisible: Boolean) {
        if (isVisible) {
            toolbar?.run {
                var drawable: Drawable? = null
                activity?.let {
                    val attributes = it.obtainStyledAttributes(intArrayOf(android.R.attr.homeAsUpIndicator))
                    val value = attributes.peekValue(0)
                    // The back icon comes from the theme's homeAsUpIndicator. If the activity is
                    // null, the value is an unresolved attribute reference, or the resource id is
                    // 0, the drawable stays null and the navigation icon is cleared.
                    if (value != null && value.type != TypedValue.TYPE_ATTRIBUTE) {
                        if (value.resourceId != 0) {
                            drawable = AppCompatResources.getDrawable(it, value.resourceId)
                        }
                    }
                    // The TypedArray must be recycled after reading.
                    attributes.recycle()
                }
                navigationIcon = drawable
            }
        } else {
            toolbar?.run {
                navigationIcon = null
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
