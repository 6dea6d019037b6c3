/*
 * Extends AppCompatSpinner with a flag that records a click until the window regains focus.
 * performClick sets the flag, and onWindowFocusChanged clears it when focus returns.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

open class NearSpinner : AppCompatSpinner {

    private var clickPending = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    /**
     * -1 is passed as the spinner mode argument of AppCompatSpinner.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle, -1)
    constructor(context: Context) : super(context, null)

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (clickPending && hasWindowFocus) {
            clickPending = false
        }
    }

    override fun performClick(): Boolean {
        clickPending = true
        return super.performClick()
    }

    fun setStateChangedListener(listener: OnStateChangedListener) {}


    interface OnStateChangedListener
}
