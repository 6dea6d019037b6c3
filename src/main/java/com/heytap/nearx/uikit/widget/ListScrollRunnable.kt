/*
 * Moves the list one row past its visible edge. When reversed, it selects the row before the first
 * visible row; otherwise it scrolls to the row after the last visible row.
 */
package com.heytap.nearx.uikit.widget

internal class ListScrollRunnable(private val listView: NearListView) : Runnable {

    override fun run() {
        if (isReversed(listView)) {
            listView.setSelection(listView.firstVisiblePosition - 1)
        } else {
            listView.scrollToPositionInternal(position = listView.lastVisiblePosition + 1)
        }
    }
}
