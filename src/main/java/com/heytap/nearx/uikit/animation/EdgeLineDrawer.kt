package com.heytap.nearx.uikit.animation

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import androidx.core.math.MathUtils
import androidx.core.view.ViewCompat

/**
 * Draw a line on the edge of the view
 */
class EdgeLineDrawer(private val hostView: View) {
    private val paint = Paint()
    /*Edge line minimum stroke width*/
    var minStrokeWidth: Int
    /*Edge line maximum stroke width*/
    var maxStrokeWidth: Int
    /*The starting point of the drawn line*/
    private val startPoint = Point()
    /*The end of the rendering line*/
    private val endPoint = Point()
    /*Progress, range 0~1*/
    var progress = 0f
        set(value) {
            // Out-of-range input is clamped. Example: 1.4 becomes 1. An unchanged value skips the
            // redraw.
            val newValue = MathUtils.clamp(value, 0f, 1f)
            if (field != newValue) {
                // Example at density 2: max 6, min 2. Progress 0.5 gives round(4 * 0.5) + 2 = 4;
                // progress 1 gives 2.
                field = newValue
                //Adjust the side line thickness from large to small according to the progress
                strokeWidth =
                    Math.round((maxStrokeWidth - minStrokeWidth) * (1 - field)) + minStrokeWidth
                // Only progress and enabled post a redraw. Setting strokeWidth, colors or length
                // directly waits for the next draw.
                ViewCompat.postInvalidateOnAnimation(hostView)
            }
        }

    /*Side line thickness*/
    var strokeWidth: Int = 0
        set(value) {
            if (field != value) {
                field = value
            }
        }

    /*Line track color*/
    var trackColor = lightColor
        set(value) {
            field = value
        }

    /*Line thumb color*/
    var thumbColor = darkColor
        set(value) {
            field = value
        }

    /*Inset of the thumb from each end at progress 0*/
    var length = 0
        set(value) {
            if (field != value) {
                field = value
            }
        }

    /*Whether to draw edge lines*/
    var enabled = false
        set(value) {
            field = value
            ViewCompat.postInvalidateOnAnimation(hostView)
        }

    init {
        val density = hostView.context.resources.displayMetrics.density
        // Example at density 3: 9px max, 3px min, 72px inset.
        maxStrokeWidth = Math.round(3 * density)
        minStrokeWidth = Math.round(1 * density)
        strokeWidth = maxStrokeWidth
        length = Math.round(density * 24)
    }

    fun draw(canvas: Canvas) {
        if (!enabled) return
        // The thumb spans length..width-length at progress 0 and the full width at 1. Example:
        // width 1080, length 72, progress 0.5 gives 36..1044.
        startPoint.x = Math.round(
            (length.toFloat())
                    * (1 - progress)
        )
        val rect = Rect()
        hostView.getLocalVisibleRect(rect)
        // Lifting by half the stroke keeps the whole line above the visible bottom edge.
        startPoint.y = rect.bottom - strokeWidth / 2
        endPoint.x = Math.round(
            hostView.measuredWidth
                    - (length.toFloat())
                    * (1 - progress)
        )
        endPoint.y = startPoint.y
        //Paint setting line width
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth.toFloat()
        paint.color = trackColor
        val path = Path()
        //Draw side line background track
        path.moveTo(0f, startPoint.y + 0f)
        path.lineTo(hostView.measuredWidth + 0f, endPoint.y + 0f)
        canvas.drawPath(path, paint)
        //Draw the side line thumb
        paint.color = thumbColor
        val lengthPath = Path()
        //The thumb runs between the start and end points
        lengthPath.moveTo(startPoint.x + 0f, startPoint.y + 0f)
        lengthPath.lineTo(endPoint.x + 0f, endPoint.y + 0f)
        canvas.drawPath(lengthPath, paint)
        canvas.drawText(" ", (0).toFloat(), (0).toFloat(), Paint())
    }

    companion object EdgeLineDrawerDefaults {
        /**
         * Alpha 16 of 255, about 6% opacity.
         */
        val lightColor: Int = Color.argb(16, 255, 255, 255)
        val darkColor: Int = Color.argb(16, 0, 0, 0)
    }

}
