/*
 * Shape that draws a NearOutlineButton's outline as a rounded-rect path, extended outward by the
 * outline width on each side, with the button's radius.
 */
package com.heytap.nearx.uikit.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.shapes.Shape
import com.heytap.nearx.uikit.animation.ShapePaths

internal class OutlineButtonShape(private val button: NearOutlineButton) : Shape() {

    override fun draw(canvas: Canvas?, paint: Paint?) {
        // For example, width 80, height 30 and outlineWidth 1 give (-1, -1, 81, 31). Fractional
        // sizes are truncated by toInt.
        val buttonRect = ShapePaths.createRoundRectPath(
            Rect(
                0 - button.outlineWidth, 0 - button.outlineWidth,
                (width + button.outlineWidth).toInt(),
                (height + button.outlineWidth).toInt()
            ), button.radius
        )
        // Nothing is drawn without a canvas, and a missing paint is replaced by a default Paint.
        canvas?.drawPath(buttonRect, paint ?: Paint())
    }
}
