/*
 * Manages the WebExt fragment stack of one activity. The first fragment is added under the tag
 * "@webext_root_tag". openInitialFragment builds that root from intent extras. tryPopFragment
 * offers a back press to the top fragment. popFragment finishes the activity for the root and
 * otherwise pops the back stack.
 */
package com.heytap.webview.extension.activity

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.heytap.webview.extension.R
import com.heytap.webview.extension.fragment.WebExtFragment

internal class FragmentNavigator(private val activity: FragmentActivity) {

    private val fragmentManager: FragmentManager = activity.supportFragmentManager

    fun popFragment(requester: WebExtFragment) {
        // The root is added without a back stack entry, so leaving it means finishing the
        // activity.
        if (requester.tag == "@webext_root_tag") {
            activity.finish()
        } else {
            fragmentManager.popBackStackImmediate()
        }
    }

    fun tryPopFragment(): Boolean {
        var fragmentCount = fragmentManager.backStackEntryCount
        // With an empty back stack, the root gets the back press. Otherwise the top entry's name
        // is used as a fragment tag; with a count of 2, that is entry index 1. A failed lookup
        // returns false.
        val fragment = if (fragmentCount <= 0) {
            fragmentManager.findFragmentByTag("@webext_root_tag") as WebExtFragment?
        } else {
            val backStackEntry = fragmentManager.getBackStackEntryAt(--fragmentCount)
            val fragmentTag = backStackEntry?.name
            fragmentTag?.let {
                fragmentManager.findFragmentByTag(it) as WebExtFragment?
            }
        }
        return fragment?.onBackPressed() ?: false
    }

    /**
     * 打开初始化Fragment
     */
    fun openInitialFragment(savedInstanceState: Bundle?) {
        // A missing or wrongly typed extra gives null, and then no fragment is added.
        val fragmentClass = activity.intent.getSerializableExtra("\$webext_fragment") as? Class<out WebExtFragment>
        // After recreation the fragment manager restores the root itself, so adding it again would
        // duplicate it.
        if (savedInstanceState == null && fragmentClass != null) {
            val fragmentBuilder = WebExtFragment.Builder()
            fragmentBuilder.uri(activity.intent.getParcelableExtra("\$webext_uri"))
            fragmentBuilder.bundle(activity.intent.getBundleExtra("\$webext_ext_bundle"))

            val builder = fragmentBuilder.build(activity, fragmentClass)
            fragmentManager.beginTransaction().add(R.id.webext_activity_decor, builder, "@webext_root_tag").commit()
        }
    }
}
