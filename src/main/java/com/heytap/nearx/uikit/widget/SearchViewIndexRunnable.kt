package com.heytap.nearx.uikit.widget

/**
 * Runnable that forwards the stored position to the search view delegate.
 */
internal class SearchViewIndexRunnable(private val searchView: NearSearchView, private val position: Int) : Runnable {
    override fun run() {
        NearSearchView.getDelegate(searchView).postChildVisibility(position)
    }
}
