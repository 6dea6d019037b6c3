/*
 * Button style with two modes chosen in setFillPaint. Outlined mode turns the paint into a stroke
 * and restores the button's stored background. The filled path goes through applyDefaultStyle,
 * which builds a rounded or existing background, wraps it in a white ripple and tints it when
 * disabled. It also sets a press animator and upper-cases the label. The color setters and
 * initButton rerun applyDefaultStyle, so each change rebuilds the background from the button's
 * current drawableColor, radius and enabled state.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.AnimatorInflater
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import com.coloros.cloud.util.CloudUtils3
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DarkModeUtils
import com.heytap.nearx.uikit.utils.DrawableUtils
import com.heytap.nearx.uikit.internal.widget.ripple.RippleDrawableCompat
import com.heytap.nearx.uikit.widget.NearButton

class OutlineButtonStyle : ButtonDrawer() {

    override fun setFillPaint(button: NearButton, context: Context, paint: Paint, outlined: Boolean) {
        // In outlined mode the paint is stroked in the outline line color; otherwise a
        // theme-dependent disabled color is chosen before the default style is applied.
        if (outlined) {
            paint.style = Paint.Style.STROKE
            paint.color = context.resources.getColor(R.color.nx_outline_button_line_color)

            // Restores the button's own stored drawable and turns automatic text color off, since
            // this style manages the text color.
            button.background = button.backgroundDrawable
            button.setMIsAutoSetTextColor(false)
        } else {
            // translucent white in dark mode, translucent black otherwise
            if (DarkModeUtils.isDarkMode(context)) {
                // Alpha 0x33 is 51 of 255, about 20%.
                button.disabledColor = 0x33FFFFFF
            } else {
                // Alpha 0x26 is 38 of 255, about 15%.
                button.disabledColor = 0x26000000
            }
            applyDefaultStyle(button, context)
        }
    }

    fun applyDefaultStyle(button: NearButton, context: Context) {
        val drawable: Drawable?
        if (button.drawableColor == 0) {
            drawable = button.background
        } else {
            // Eight values are x/y radius pairs for the four corners, all equal to button.radius;
            // the null inner radii make the shape a solid rounded rectangle.
            val roundRectShape = RoundRectShape(
                floatArrayOf(button.radius, button.radius, button.radius, button.radius, button.radius, button.radius, button.radius, button.radius),
                RectF(),
                null
            )
            val shapeDrawable = ShapeDrawable(roundRectShape)
            shapeDrawable.paint.color = button.drawableColor
            shapeDrawable.paint.style = Paint.Style.FILL
            drawable = shapeDrawable
        }
        if (drawable != null) {
            // The base drawable becomes the ripple's content, with white ripples at 0.2 alpha.
            val rippleDrawable = RippleDrawableCompat(
                ColorStateList.valueOf(Color.WHITE),
                drawable, null
            )
            rippleDrawable.setRippleAlpha(0.2f)
            button.background = rippleDrawable
        } else {
            // Fallback when there is neither a drawableColor nor an existing background.
            button.background = button.resources.getDrawable(R.drawable.nx_bg_ripple)
        }
        // The tint runs after the new background is set, so it hits the drawable just installed.
        if (!button.isEnabled) {
            DrawableUtils.tintDrawable(button.background, button.disabledColor)
        }
        button.stateListAnimator = AnimatorInflater.loadStateListAnimator(context, R.drawable.nx_button_state_list_anim_material)
        // The label is replaced by its upper-case form, so the original casing is lost after the
        // first call.
        button.text?.let {
            button.text = it.toString().uppercase()
        }
        button.setMIsAutoSetTextColor(false)
    }

    override fun setDisabledColor(button: NearButton, context: Context, color: Int) {
        // Storing first matters because applyDefaultStyle reads disabledColor when it tints.
        button.disabledColor = color
        applyDefaultStyle(button, context)
    }

    override fun initButton(button: NearButton, context: Context) {
        applyDefaultStyle(button, context)
    }

    override fun drawBackground(canvas: Canvas, paint: Paint, left: Int, top: Int, right: Int, bottom: Int, draw: Boolean, radius: Float) {
        // When draw is false nothing is painted.
        if (draw) {
            val rect = RectF(Rect(left, top, right, bottom))
            val path = Path()
            // CloudUtils3 fills path from rect and radius; the path is then drawn with the given
            // paint's style.
            CloudUtils3.buildUniformRoundedRectPath(path, rect, radius)
            canvas.drawPath(path, paint)
        }
    }

    override fun setDrawableColor(button: NearButton, context: Context, color: Int) {
        button.drawableColor = color
        applyDefaultStyle(button, context)
    }
}
