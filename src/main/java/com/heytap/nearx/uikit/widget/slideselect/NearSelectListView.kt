package com.heytap.nearx.uikit.widget.slideselect

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ListView
import com.heytap.nearx.uikit.internal.widget.slideselect.OnFingerUpListener

/**
 * List of NearSlideSelectView. It follows the finger both when touched itself (trigger source 1,
 * opened by a tap) and when the click view forwards a long-press drag to it (trigger source 0):
 * the row under the finger is shown pressed, and lifting the finger reports that row (or -10) to
 * the OnFingerUpListener. Touches are ignored while the show or hide fade runs.
 */
class NearSelectListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.listViewStyle
) : ListView(context, attrs, defStyleAttr) {

    private var fingerUpListener: OnFingerUpListener? = null
    private var triggerSource = 1
    private var firstDown = false
    private var animating = false
    private var pressedPosition = INVALID_POSITION
    private val location = IntArray(2)

    fun setOnFingerUpListener(listener: OnFingerUpListener?) {
        fingerUpListener = listener
    }

    fun setTriggerSource(source: Int) {
        triggerSource = source
    }

    fun getTriggerSource(): Int = triggerSource

    /** The next move starts the press, as a down would. */
    fun setFirstDown(firstDown: Boolean) {
        this.firstDown = firstDown
    }

    fun setAnimationPregress(animating: Boolean) {
        this.animating = animating
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (animating || !isEnabled) {
            return true
        }
        // Forwarded events carry the click view's coordinates, so the screen position is used.
        getLocationOnScreen(location)
        val position = pointToPosition((ev.rawX - location[0]).toInt(), (ev.rawY - location[1]).toInt())
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                firstDown = false
                setPressedRow(position)
            }
            MotionEvent.ACTION_MOVE -> {
                firstDown = false
                setPressedRow(position)
            }
            MotionEvent.ACTION_UP -> {
                setPressedRow(INVALID_POSITION)
                fingerUpListener?.onFingerUp(if (position == INVALID_POSITION) NO_PICK else position)
            }
            MotionEvent.ACTION_CANCEL -> setPressedRow(INVALID_POSITION)
        }
        return true
    }

    private fun setPressedRow(position: Int) {
        if (position == pressedPosition) {
            return
        }
        getChildAt(pressedPosition - firstVisiblePosition)?.isPressed = false
        pressedPosition = position
        if (position != INVALID_POSITION) {
            getChildAt(position - firstVisiblePosition)?.isPressed = true
        }
    }

    companion object {
        private const val NO_PICK = -10
    }
}
