/*
 * Movement method that tracks which PressableClickableSpan a finger is on. A down marks the
 * touched span pressed and selects its text. Moving off that span clears the press and the
 * selection. An up or any other action unpresses the span, and lets the base class dispatch the
 * click only if a span is still held. pressedSpan is the state carried between the events of one
 * gesture.
 */
package com.coloros.cloud.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMethod extends LinkMovementMethod {

    private PressableClickableSpan pressedSpan;

    /**
     * Converts the touch to a character offset by subtracting the padding and adding the scroll.
     * For example, a touch at x 50 with left padding 20 and scrollX 0 gives x 30 in layout
     * coordinates.
     */
    private PressableClickableSpan findTouchedSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        // Offset respect to text padding:
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        // Offset to scrolling amount
        x += widget.getScrollX();
        y += widget.getScrollY();
        // Get span:
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        // If several spans overlap at the offset, only the first one returned is used. With none,
        // the result is null.
        PressableClickableSpan list[] = buffer.getSpans(offset, offset, PressableClickableSpan.class);
        PressableClickableSpan retval = null;
        if(list.length > 0) {
            retval = list[0];
        }
        return retval;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = findTouchedSpan(widget, buffer, event);
            if(pressedSpan != null) {
                pressedSpan.setPressed(true);
                Selection.setSelection(buffer,buffer.getSpanStart(pressedSpan),buffer.getSpanEnd(pressedSpan));
            }
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            PressableClickableSpan touchedSpan = findTouchedSpan(widget, buffer, event);
            // Coming back onto the span does not press it again; a new down is needed.
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan.setPressed(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            if(pressedSpan != null) {
                pressedSpan.setPressed(false);
                // The base class is reached only with a held span, so touches that started or
                // ended off a span never produce a click.
                super.onTouchEvent(widget, buffer, event);
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
        }
        // Every event is consumed, even those outside any span.
        return true;
    }
}
