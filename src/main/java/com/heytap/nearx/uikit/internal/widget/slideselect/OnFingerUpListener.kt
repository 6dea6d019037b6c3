package com.heytap.nearx.uikit.internal.widget.slideselect

/**
 * Told by NearSelectListView which row the finger was lifted on; -10 means outside every row.
 */
interface OnFingerUpListener {
    fun onFingerUp(index: Int)
}
