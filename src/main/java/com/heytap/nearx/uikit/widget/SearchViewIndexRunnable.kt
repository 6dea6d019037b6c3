package com.heytap.nearx.uikit.widget

/**
 * Runnable that gives the search view the stored visibility, one message after it was posted.
 */
internal class SearchViewIndexRunnable(private val searchView: NearSearchView, private val position: Int) : Runnable {
    override fun run() {
        searchView.visibility = position
    }
}
