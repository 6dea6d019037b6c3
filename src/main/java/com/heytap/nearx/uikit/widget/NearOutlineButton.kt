/*
 * Draws a button whose border is a stroked rounded-rectangle path painted beneath the text, with a
 * ripple background and theme-dependent text colour. The constructor picks the background, reads
 * nxOutlineShow, and sets fillPaint's stroke colour and width. drawableStateChanged then resets
 * the text colours on each state change, and onDraw strokes the outline. When nxOutlineShow is
 * false, the background is transparent, no outline is drawn, and pressing only dims the text.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.util.TypedValue
import com.heytap.nearx.uikit.AppThemeManager
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.animation.ShapePaths
import com.heytap.nearx.uikit.utils.DarkModeUtils
import com.heytap.nearx.uikit.utils.ThemeColorUtils
import com.heytap.nearx.uikit.internal.widget.InnerButton
import com.heytap.nearx.uikit.internal.widget.ripple.RippleDrawableCompat

open class NearOutlineButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : InnerButton(context, attrs, defStyleAttr) {

    /**
     * Grows the outline rectangle outward by this many pixels on each side; at the default 0 the
     * path follows the view bounds.
     */
    internal var outlineWidth = 0
    private var outlineShow = true

    val backgroundDrawable: Drawable

    init {
        // A background set by the style or theme is replaced with a ripple over the outline shape,
        // tinted with nxTintControlNormal; without one, the nx_bg_ripple drawable is used.
        if (background != null) {
            val background = ShapeDrawable(
                OutlineButtonShape(
                    this
                )
            )
            val color = ThemeColorUtils.getAttrColor(getContext(), R.attr.nxTintControlNormal, 0)
            val csl = ColorStateList.valueOf(color)
            backgroundDrawable = RippleDrawableCompat(csl, null, background)
            // Dark mode gets a stronger ripple: 0.2 against 0.15 in light mode.
            if (DarkModeUtils.isDarkMode(getContext())) {
                (backgroundDrawable as RippleDrawableCompat).setRippleAlpha(0.2f)
            } else {
                (backgroundDrawable as RippleDrawableCompat).setRippleAlpha(0.15f)
            }
        } else {
            backgroundDrawable = getResources().getDrawable(R.drawable.nx_bg_ripple)
        }
        val ta =
            context.obtainStyledAttributes(attrs, R.styleable.NearButton, defStyleAttr, 0)
        outlineShow =
            ta.getBoolean(R.styleable.NearButton_nxOutlineShow, true)
        ta.recycle()
        // fillPaint is used only as a stroke, so onDraw outlines the path instead of filling it.
        fillPaint.style = Paint.Style.STROKE
        // The type-three theme sets only the colour and keeps fillPaint's existing stroke width.
        if (AppThemeManager.isTypeThree()) {
            fillPaint.color = context.resources.getColor(R.color.nx_color_btn_text_color_black)
        } else {
            val color = context.resources.getColor(R.color.nx_outline_button_line_color)
            fillPaint.color = color
            // Converts 0.7dp to pixels; on a density-3 screen, for example, the line is 2.1 pixels
            // wide.
            fillPaint.strokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0.7f,
                context.resources.displayMetrics
            )
        }

        if (outlineShow) {
            setBackground(backgroundDrawable)
        } else {
            setBackground(ColorDrawable(Color.TRANSPARENT))
        }
        //disable hyper blur
        isHyperBlurEnable = false
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Runs on every state change; a disabled button keeps whatever text colour it already has.
        if (AppThemeManager.isTypeThree() && isEnabled) {
            setTextColor(context.resources.getColor(R.color.nx_color_btn_text_color_black))
        } else if (isEnabled) {
            if (outlineShow) {
                setTextColor(ThemeColorUtils.getAttrColor(context, R.attr.nxTintControlNormal, 0))
            } else {
                val color = ThemeColorUtils.getAttrColor(context, R.attr.nxTintControlNormal, 0)
                // The pressed colour keeps the RGB and sets alpha to 60% of the original:
                // 0xFF3366FF becomes 0x993366FF, since 255 × 0.6 truncates to 153 (0x99).
                val textColors = intArrayOf(
                    color,
                    (color and 0xFFFFFF) + ((Color.alpha(color) * 0.6).toInt() shl 24)
                )
                val stateSet = arrayOf(
                    intArrayOf(-android.R.attr.state_pressed),
                    intArrayOf(android.R.attr.state_pressed)
                )
                val colorStateList = ColorStateList(stateSet, textColors)
                setTextColor(colorStateList)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (outlineShow) {
            // With outlineWidth 0 this is the full view rectangle, so half of the stroke width
            // lies outside the view.
            val rectF = Rect(
                -outlineWidth,
                -outlineWidth,
                width + outlineWidth,
                height + outlineWidth
            )
            val innerPath = ShapePaths.createRoundRectPath(
                rectF,
                radius
            )
            // Stroked before super.onDraw so the button's own drawing lands on top of the outline.
            canvas.drawPath(innerPath, fillPaint)
        }
        super.onDraw(canvas)
    }
}
