/*
 * Marks the text view pressed when a touch goes down within its selected text, then unpresses it
 * on up or cancel with a redraw 70 ms later. The listener always returns false, so the view's own
 * touch handling still receives every event.
 */
package com.heytap.nearx.uikit.widget.preference

import android.view.MotionEvent
import android.view.View
import android.widget.TextView

internal class TextViewTouchListener(private val textView: TextView) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        val action = event.actionMasked
        val start = textView.selectionStart

        val end = textView.selectionEnd
        val x = event.x
        val y = event.y
        val offset = textView.getOffsetForPosition(x, y)
        var isInTouchSpan = true

        // The bounds are strict and need a non-empty selection: with the selection from 2 to 6,
        // offset 4 presses, offset 2 or 6 does not, and no selection never presses.
        if (start != end && offset > start && offset < end) {
            isInTouchSpan = false
        }
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                if (!isInTouchSpan) {
                    textView.isPressed = true
                    textView.invalidate()
                } else {
                    return false
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {

                textView.isPressed = false
                textView.postInvalidateDelayed(70)
            }
        }
        return false
    }
}
