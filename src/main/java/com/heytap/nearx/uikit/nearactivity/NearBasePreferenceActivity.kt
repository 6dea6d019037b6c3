/*
 * Hosts preferences inside an activity. The nested fragment inflates the XML resource named by its
 * "res_id" argument and hides the list's vertical scrollbar. Once the host activity exists, the
 * fragment calls that activity's initView, so subclasses build their views only after the fragment
 * is attached.
 */
package com.heytap.nearx.uikit.nearactivity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView

abstract class NearBasePreferenceActivity : AppCompatActivity() {

    /**
     * Called by InnerPreferenceFragment from onActivityCreated; subclasses set up their views
     * here.
     */
    abstract fun initView()

    class InnerPreferenceFragment : PreferenceFragmentCompat() {

        override fun onCreate(savedInstance: Bundle?) {
            super.onCreate(savedInstance)
            val bundle = arguments
            // Without arguments the fragment adds no preferences; a missing "res_id" key yields
            // getInt's default of 0.
            if (bundle != null) {
                val resId = bundle.getInt("res_id")
                addPreferencesFromResource(resId)
            }
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Preferences are added in onCreate from the "res_id" argument.
        }

        override fun onCreateRecyclerView(
            inflater: LayoutInflater,
            parent: ViewGroup,
            savedInstanceState: Bundle?
        ): RecyclerView {
            val recyclerView =
                super.onCreateRecyclerView(inflater, parent, savedInstanceState)
            // Overscroll is always enabled, so edge effects show even when the list is shorter
            // than the screen.
            recyclerView.isVerticalScrollBarEnabled = false
            recyclerView.overScrollMode = View.OVER_SCROLL_ALWAYS
            return recyclerView
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            // The host must be a NearBasePreferenceActivity or this cast throws; a null activity
            // just skips initView.
            val embeddedActivity = activity as NearBasePreferenceActivity?
            embeddedActivity?.initView()
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }
}
