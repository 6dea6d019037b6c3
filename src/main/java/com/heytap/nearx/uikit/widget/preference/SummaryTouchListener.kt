/*
 * Shows a pressed state on the text view while a touch starts inside its current selection. It
 * clears that state on release or cancel and redraws after a 70 ms delay. It never consumes the
 * event, so other touch handling still runs.
 */
package com.heytap.nearx.uikit.widget.preference

import android.view.MotionEvent
import android.view.View
import android.widget.TextView

internal class SummaryTouchListener(private val textView: TextView) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        val action = event.actionMasked
        val start = textView.selectionStart
        val end = textView.selectionEnd
        val x = event.x
        val y = event.y
        val offset = textView.getOffsetForPosition(x, y)
        var isInTouchSpan = true
        // Only offsets strictly inside a non-empty selection count: with a selection from 3 to 8,
        // offset 5 presses, while offsets 3 and 8 do not.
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
