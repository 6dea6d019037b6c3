/*
 * Draws a switch as a rounded track with a rounded thumb that slides across it, reading all
 * geometry and colours from a shared SwitchBean. updateBean or updateBeanForView set the resting
 * state. startAnimation tweens circleTranslation, barColor and circleColor on the host view over
 * 225 ms, and draw lays out circleRect from the bean and paints the track and the thumb.
 * initAnimators must run before startAnimation, because it sets the lateinit interpolator.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import android.view.View
import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat
import com.heytap.nearx.uikit.utils.RtlUtils

open class TranslateSwitchDrawer : SwitchDrawer {

    /**
     * topOffset carries the thumb colour here: checkedMargin when checked and uncheckedMargin
     * otherwise. draw paints the thumb with it while animating.
     */
    override fun updateBean(checked: Boolean, bean: SwitchBean) {
        bean.circleTranslation = if (checked) bean.barTranslation else 0
        bean.thumbSize = if (checked) bean.checkedBarColor else bean.barSize
        bean.topOffset = if (checked) bean.checkedMargin else bean.uncheckedMargin
    }

    override fun updateBeanForView(checked: Boolean, view: View, bean: SwitchBean) {
        bean.circleTranslation = if (RtlUtils.isRtl(view)) {
            if (!checked) bean.barTranslation else 0
        } else (if (checked) bean.barTranslation else 0)
        bean.thumbSize = if (checked) bean.checkedBarColor else bean.barSize
        bean.topOffset = if (checked) bean.checkedMargin else bean.uncheckedMargin
        // Sets innerCircleSize to 2 dp in pixels, which draw adds to every coordinate as a margin;
        // for example, density 3 gives 6 px. Only updateBeanForView does this, as updateBean has
        // no view to read display metrics from.
        bean.innerCircleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, view.resources.displayMetrics).toInt()
    }

    /**
     * Draw switch
     */
    override fun draw(canvas: Canvas, checked: Boolean, animate: Boolean, isRtl: Boolean, bean: SwitchBean) {
        // totalThumbDistance is how far the thumb exceeds the track height. Example:
        // uncheckedBarColor 28 and trackHeight 20 give 8; with innerCircleSize 6 the track spans y
        // 14..34 and the thumb 10..38, both centred on 24.
        val totalThumbDistance = (bean.uncheckedBarColor - bean.trackHeight).toFloat()

        val trackLeft: Float
        val trackRight: Float
        // Checked lays the thumb out from the right edge and unchecked from the left. At rest,
        // each overhangs its track end by totalThumbDistance/2. Continuing the example with
        // trackWidth 50 and barTranslation 22, checked at circleTranslation 22 gives right =
        // 12+6+50 = 68, against a track right edge of 8+6+50 = 64.
        if (checked) {
            trackRight = 1.5f * totalThumbDistance + (bean.innerCircleSize + bean.trackWidth) - bean.barTranslation + bean.circleTranslation
            trackLeft = trackRight - bean.uncheckedBarColor * bean.barScaleX
        } else {
            trackLeft = totalThumbDistance / 2 + bean.innerCircleSize + bean.circleTranslation
            trackRight = trackLeft + bean.uncheckedBarColor * bean.barScaleX
        }

        val trackTop = totalThumbDistance / 2 + bean.innerCircleSize
        val trackBottom = bean.uncheckedBarColor + trackTop

        circleRect.set(trackLeft, trackTop, trackRight, trackBottom)

        // Track
        canvas.save()
        barPaint.color = bean.thumbSize
        // When not animating, the resting colour is taken from the checked state rather than from
        // the animated thumbSize.
        if (!animate) {
            barPaint.color = if (checked) bean.startTranslation else bean.checkedTrackColor
        }
        val barRadius = bean.trackHeight / 2F
        // The track is inset by totalThumbDistance + innerCircleSize, so the overhanging thumb
        // never reaches a coordinate below innerCircleSize.
        canvas.drawRoundRect(
            (totalThumbDistance + bean.innerCircleSize),
            (totalThumbDistance + bean.innerCircleSize),
            (totalThumbDistance + bean.innerCircleSize + bean.trackWidth),
            (totalThumbDistance + bean.innerCircleSize + bean.trackHeight),
            barRadius,
            barRadius,
            barPaint
        )

        canvas.restore()

        // Thumb
        canvas.save()
        // Scales about circleRect's centre, so a changed bean.scale enlarges the thumb in place.
        canvas.scale(bean.scale, bean.scale, circleRect.centerX(), circleRect.centerY())
        circlePaint.color = bean.topOffset
        if (!animate) {
            circlePaint.color = if (checked) bean.checkedInnerColor else bean.uncheckedThumbColor
        }
        val circleRadius = bean.uncheckedBarColor / 2F
        canvas.drawRoundRect(circleRect, circleRadius, circleRadius, circlePaint)
        canvas.restore()
    }

    override fun <T : View> initAnimators(view: T) {
        interpolator = PathInterpolatorCompat.create(0.4f, 0f, 0.3f, 1f)
    }

    override fun <T : View> startAnimation(view: T, isChecked: Boolean, animate: Boolean, bean: SwitchBean) {
        // Traced: animate true with isChecked true targets 0, while animate false with isChecked
        // true targets barTranslation; isChecked false gives the opposite in each case.
        val toX = when (animate) {
            true -> if (isChecked) 0 else bean.barTranslation
            false -> if (isChecked) bean.barTranslation else 0
        }
        val animatorX = ObjectAnimator.ofInt(
            view, "circleTranslation",
            bean.circleTranslation, toX
        ).apply {
            duration = 225
        }

        // The colours start from the fixed opposite state, not from the bean's current value, so
        // an interrupted toggle restarts its colour from the far end.
        val backgroundColorAnimator = ObjectAnimator.ofInt(
            view, "barColor",
            if (isChecked) bean.barSize else bean.checkedBarColor,
            if (isChecked) bean.checkedBarColor else bean.barSize
        ).apply {
            setEvaluator(ArgbEvaluator())
            duration = 225
        }

        // Animates between uncheckedMargin and checkedMargin, the same values updateBean stores in
        // topOffset as the thumb colour.
        val diskColorAnimator = ObjectAnimator.ofInt(
            view, "circleColor",
            if (isChecked) bean.uncheckedMargin else bean.checkedMargin,
            if (isChecked) bean.checkedMargin else bean.uncheckedMargin
        ).apply {
            setEvaluator(ArgbEvaluator())
            duration = 225
        }
        // A running set is cancelled before it is replaced, so two sets never drive the same view
        // properties together.
        mAnimatorSet?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        mAnimatorSet = AnimatorSet().apply {
            interpolator = this@TranslateSwitchDrawer.interpolator
            play(animatorX)
                .with(backgroundColorAnimator)
                .with(diskColorAnimator)
        }
        mAnimatorSet?.start()
    }

    /**
     * end() jumps the animators to their final values, so the view settles in the target state.
     */
    override fun cancelAnimation() {
        mAnimatorSet?.let {
            if (it.isStarted) {
                it.end()
            }
        }
    }

    /**
     * Returns the live rectangle, so it reflects the most recent draw call.
     */
    override fun getBounds(): RectF {
        return circleRect
    }

    /**
     * Only restores the track paint's style to fill; colours and positions in the bean are left
     * unchanged.
     */
    override fun reset() {
        barPaint.style = Paint.Style.FILL
    }

    private val circleRect: RectF = RectF()
    private lateinit var interpolator: Interpolator
    private var mAnimatorSet: AnimatorSet? = null

    private val barPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val circlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
}
