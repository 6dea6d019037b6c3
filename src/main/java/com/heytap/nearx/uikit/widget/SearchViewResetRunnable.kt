/*
 * Task that, when run, makes the search view's children visible again.
 */
package com.heytap.nearx.uikit.widget

import android.view.View

internal class SearchViewResetRunnable(private val searchView: NearSearchView) : Runnable {
    override fun run() {
        NearSearchView.setChildVisibility(searchView, View.VISIBLE)
    }
}
