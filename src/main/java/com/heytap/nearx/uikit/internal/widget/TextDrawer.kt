package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet

/**
 * Interface for measuring and drawing text on canvas.
 */
interface TextDrawer {
    /**
     * Initialize from layout attributes
     */
    fun initFromAttributes(
        context: Context,
        attrs: AttributeSet?,
        NearSwitch: IntArray,
        NearSwitchAttr: Int,
        NearSwitchStyle: Int
    )


    /**
     * Measure the width of the text
     */
    fun measureText(duration: Int, text: String): Int
    /**
     * Height counterpart of measureText, taking the same duration and text, so a text box can be
     * sized from both results.
     */
    fun measureTextHeight(duration: Int, text: String): Int


    /**
     * Draw the text on the canvas
     */
    fun drawText(canvas: Canvas, duration: Int, text: String, barRect: RectF)

    /**
     * Draw the text on the canvas with padding
     */
    fun drawTextWithPadding(canvas: Canvas, duration: Int, text: String, barRect: RectF,firstPaddingTop :Int,secondPaddingTop :Int)
}
