/*
 * Button style that draws no background of its own: the fill and background hooks do nothing
 * except enable automatic text color.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.heytap.nearx.uikit.widget.NearButton

class GhostButtonStyle : ButtonDrawer() {
    /**
     * The paint and outlined flag are ignored.
     */
    override fun setFillPaint(button: NearButton, context: Context, fillPaint: Paint, outlined: Boolean) {
        button.setMIsAutoSetTextColor(true)
    }

    /**
     * invalidate() forces a redraw so the new color shows at once.
     */
    override fun setDrawableColor(button: NearButton, context: Context, color: Int) {
        button.drawableColor = color
        button.invalidate()
    }

    override fun setDisabledColor(button: NearButton, context: Context, color: Int) {
        button.disabledColor = color
        button.invalidate()
    }

    /**
     * Left empty, so no background shape is painted.
     */
    override fun drawBackground(canvas: Canvas, paint: Paint, left: Int, top: Int, right: Int, bottom: Int, draw: Boolean, radius: Float) {}

    override fun initButton(button: NearButton, context: Context) {}
}
