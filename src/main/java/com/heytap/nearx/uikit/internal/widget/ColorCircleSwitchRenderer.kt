/*
 * Renders the same track, sliding bar and fading inset rectangle as CircleSwitchRenderer. It also
 * animates the view's barColor property from the current thumbSize toward the track color for the
 * new state, instead of writing that color at once. The view owns a SwitchBean: updateBean and
 * updateBeanForView set resting values, startAnimation animates circleTranslation,
 * innerCircleAlpha, circleScaleX and barColor on the view, and draw reads the bean on every frame.
 * initAnimators must run first, because its lateinit interpolator and scale animators are reused
 * by every AnimatorSet.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat
import com.heytap.nearx.uikit.utils.RtlUtils

/**
 * Switch renderer like [CircleSwitchRenderer] that also animates the bar color.
 */

open class ColorCircleSwitchRenderer : SwitchDrawer {
    private var animatorSet: AnimatorSet? = null
    private val outerPainter: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val midPainter: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val innerCirclePainter: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * myBounds holds the bar rectangle, and innerRect holds it inset by outerCircleStrokeWidth on
     * each side. Both are refilled on every draw instead of being allocated per frame.
     */
    private val myBounds = RectF()
    private val innerRect = RectF()

    private lateinit var scaleXEnlargeAnimator: Animator
    private lateinit var scaleXShrinkAnimator: Animator
    private lateinit var interpolator: Interpolator

    override fun reset() {
    }

    override fun updateBean(checked: Boolean, bean: SwitchBean) {
        bean.circleTranslation = if (checked) bean.barTranslation else 0
        bean.innerCircleAlpha = if (checked) 0f else 1f
        bean.thumbSize = if (checked) bean.checkedTrackColor else bean.uncheckedTrackColor
    }

    /**
     * Returns the live rectangle filled by the last draw call, not a copy, so its contents change
     * with the next frame.
     */
    override fun getBounds(): RectF {
        return myBounds
    }

    override fun cancelAnimation() {
        if (animatorSet != null && animatorSet!!.isStarted) {
            animatorSet?.end()
        }
    }

    override fun <T : View> startAnimation(view: T, checked: Boolean, enabled: Boolean, bean: SwitchBean) {
        val end = when (enabled) {
            true -> if (checked) 0 else bean.barTranslation
            false -> if (checked) bean.barTranslation else 0
        }
        // ObjectAnimator writes through the view's setter named after each property, so the view
        // must provide setters for circleTranslation, innerCircleAlpha and barColor for these
        // animations to take effect.
        val checkedAnimator =
            ObjectAnimator.ofInt(
                view, "circleTranslation",
                bean.circleTranslation, end
            ).setDuration(383)

        val alphaAnimator =
            ObjectAnimator.ofFloat(
                view, "innerCircleAlpha",
                bean.innerCircleAlpha, if (checked) 0f else 1f
            ).setDuration(100)

        // ArgbEvaluator blends each color channel separately. Without it, ofInt would interpolate
        // the packed color integer as one number and pass through unrelated colors.
        val barAnimator =
            ObjectAnimator.ofInt(
                view , "barColor",
                bean.thumbSize, if (checked) bean.checkedTrackColor else bean.uncheckedTrackColor
            ).apply {
                setEvaluator(ArgbEvaluator())
                duration = 450
            }

        if (animatorSet != null && animatorSet!!.isRunning) {
            animatorSet?.apply {
                cancel()
                end()
            }
        }

        animatorSet = AnimatorSet()
        animatorSet?.interpolator = interpolator
        // Everything starts together. The set lasts 450 ms because of the color animator, against
        // 383 ms for translation and scale and 100 ms for alpha; thumbSize itself is not written
        // in this method.
        animatorSet?.play(scaleXEnlargeAnimator)?.with(scaleXShrinkAnimator)?.with(checkedAnimator)?.with(alphaAnimator)?.with(barAnimator)
        animatorSet?.start()
    }

    override fun <T : View> initAnimators(view: T) {
        // This is a cubic Bezier with control points (0.3, 0) and (0.1, 1). Assigned to the set in
        // startAnimation, it replaces the interpolator of every child animator.
        interpolator = PathInterpolatorCompat.create(0.3f, 0.0f, 0.1f, 1f)
        scaleXEnlargeAnimator =
            ObjectAnimator.ofFloat(
                view, "circleScaleX",
                1f, 1.3f
            ).setDuration(133)
        scaleXShrinkAnimator =
            ObjectAnimator.ofFloat(
                view, "circleScaleX",
                1.3f, 1f
            ).apply {
                startDelay = 133
                duration = 250
            }

    }

    override fun draw(canvas: Canvas, checked: Boolean, disabled: Boolean, isRtl: Boolean, bean: SwitchBean) {
        val left: Float
        val right: Float
        // the bar sits at the start or end of the track depending on checked state and layout direction
        if (checked) {
            if (!isRtl) {
                val thumbEnd =
                    bean.trackWidth - bean.thumbInset - (bean.barTranslation - bean.circleTranslation)
                right = (bean.innerCircleSize + thumbEnd).toFloat()
                left = right - bean.barScaleX * bean.outerCircleWidth.toFloat()
            } else {
                left = (bean.innerCircleSize + (bean.circleTranslation + bean.thumbInset)).toFloat()
                right = bean.barScaleX * bean.outerCircleWidth.toFloat() + left
            }
        } else if (isRtl) {
            val thumbEnd =
                bean.trackWidth - bean.thumbInset - (bean.barTranslation - bean.circleTranslation)
            right = (bean.innerCircleSize + thumbEnd).toFloat()
            left = right - bean.barScaleX * bean.outerCircleWidth.toFloat()
        } else {
            left = (bean.innerCircleSize + (bean.circleTranslation + bean.thumbInset)).toFloat()
            right = bean.barScaleX * bean.outerCircleWidth.toFloat() + left
        }
        // Centers the bar vertically in the track, with every coordinate offset by
        // innerCircleSize, the same offset used for the track's origin. Example: trackHeight 30,
        // outerCircleWidth 20 and innerCircleSize 2 give top 7 and bottom 27.
        val top =
            (bean.trackHeight - bean.outerCircleWidth).toFloat() / 2.0f + bean.innerCircleSize.toFloat()
        val bottom = top + bean.outerCircleWidth.toFloat()
        myBounds.set(left, top, right, bottom)

        innerRect.set(
            myBounds.left + bean.outerCircleStrokeWidth,
            myBounds.top + bean.outerCircleStrokeWidth,
            myBounds.right - bean.outerCircleStrokeWidth,
            myBounds.bottom - bean.outerCircleStrokeWidth
        )
        // draw   track
        canvas.save()

        // thumbSize is used only when disabled is true; otherwise checked picks one of the two
        // DisabledTrackColor fields.
        outerPainter.color = bean.thumbSize

        if (!disabled) {
            outerPainter.color = (if (checked) bean.checkedDisabledTrackColor else bean.uncheckedDisabledTrackColor)
        }

        val barHeight = bean.trackHeight.toFloat()
        val radius = barHeight / 2.0f
        canvas.drawRoundRect(
            bean.innerCircleSize.toFloat(),
            bean.innerCircleSize.toFloat(),
            ((bean.innerCircleSize + bean.trackWidth).toFloat()),
            ((bean.innerCircleSize + bean.trackHeight).toFloat()),
            radius,
            radius,
            outerPainter
        )

        canvas.restore()
        // mid circle
        canvas.save()
        // Scales the bar about its own center by bean.scale. save/restore keeps that scale from
        // reaching the next layer.
        canvas.scale(bean.scale, bean.scale, myBounds.centerX(), myBounds.centerY())
        midPainter.color = (bean.outerCircleColor)
        if (!disabled) {
            midPainter.color =
                (if (checked) bean.outerCircleCheckedDisabledColor else bean.outerCircleUncheckedDisabledColor)
        }
        val midRadius = bean.outerCircleWidth.toFloat() / 2.0f

        canvas.drawRoundRect(myBounds, midRadius, midRadius, midPainter)
        canvas.restore()

        // draw   inner circle
        canvas.save()
        canvas.scale(bean.scale, bean.scale, myBounds.centerX(), myBounds.centerY())

        val innerRadius = bean.thumbWidth / 2.0f
        innerCirclePainter.color = (bean.thumbColor)
        if (!disabled) {
            innerCirclePainter.color =
                (if (checked) bean.checkedThumbColor else bean.uncheckedThumbColor)
        }
        // Alpha is set after the color because setting a Paint color also replaces its alpha.
        // innerCircleAlpha 0 gives a fully transparent rectangle, and 1 gives alpha 255.
        innerCirclePainter.alpha = ((bean.innerCircleAlpha * 255).toInt())
        canvas.drawRoundRect(innerRect, innerRadius, innerRadius, innerCirclePainter)

        canvas.restore()
    }

    override fun updateBeanForView(checked: Boolean, view: View, bean: SwitchBean) {
        if (RtlUtils.isRtl(view)) {
            bean.circleTranslation = if (checked) 0 else bean.barTranslation
        } else {
            bean.circleTranslation = if (checked) bean.barTranslation else 0
        }

        bean.innerCircleAlpha = if (checked) 0f else 1f
        bean.thumbSize = if (checked) bean.checkedTrackColor else bean.uncheckedTrackColor
    }
}
