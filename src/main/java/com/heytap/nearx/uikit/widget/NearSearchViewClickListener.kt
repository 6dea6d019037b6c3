/*
 * Routes clicks by view id: the animated hint switches the search view to its alternate state,
 * either cancel view returns it to its default state, and other ids are ignored.
 */
package com.heytap.nearx.uikit.widget

import android.view.View

import com.heytap.nearx.uikit.R

internal class NearSearchViewClickListener(private val searchView: NearSearchView) :
    View.OnClickListener {

    override fun onClick(v: View) {
        val mid = v.id
        if (mid == R.id.animated_hint) {
            NearSearchView.applyAltState(this.searchView)
        } else if (mid == R.id.animated_cancel || mid == R.id.animated_cancel_button) {
            NearSearchView.applyDefaultState(this.searchView)
        }

    }

}
