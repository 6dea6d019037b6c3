/*
 * Gives a TextView a pressed look while a touch goes down inside its selected text, and clears it
 * when the touch ends.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import android.view.MotionEvent
import android.view.View
import android.widget.TextView

internal class SelectionTouchListener(private val textView: TextView) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        var handled = false
        val action = event.actionMasked
        val start = textView.selectionStart
        val end = textView.selectionEnd
        val x = event.x
        val y = event.y
        val index = textView.getOffsetForPosition(x, y)
        // The test is strictly inside: with a selection from 3 to 8, offset 5 is inside, while
        // offsets 3 and 8, or any offset with no selection, count as clickable.
        val onClickable = !(start != end && index > start && index < end)
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Only show the pressed state when the touch lands inside the selected text
                if (onClickable) {
                    return false
                }
                textView.isPressed = true
                textView.invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                textView.isPressed = false
                textView.postInvalidateDelayed(70)
            }
        }
        // handled is never set, so every path returns false and the TextView still receives the
        // event.
        return handled
    }
}
