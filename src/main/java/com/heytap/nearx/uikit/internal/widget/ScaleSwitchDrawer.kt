/*
 * Draws a switch as a rounded track, a thumb, and an inner rounded shape within the thumb, reading
 * every size, colour and position from a shared SwitchBean. updateBean or updateBeanForView set
 * the bean's resting state. initAnimators must run before startAnimation, because startAnimation
 * uses the lateinit scale animators and interpolator. startAnimation tweens circleTranslation,
 * innerCircleAlpha, barColor and circleScaleX by property name on the host view, and draw lays out
 * barRect and circleRect from the bean and paints them. getBounds returns barRect as computed by
 * the latest draw.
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

open class ScaleSwitchDrawer : SwitchDrawer {

    override fun reset() {
    }

    /**
     * Checked places the thumb at barTranslation and hides the inner shape; unchecked places it at
     * 0 with the inner shape opaque. thumbSize receives checkedBarColor or barSize, which draw
     * later uses as the track paint colour.
     */
    override fun updateBean(checked: Boolean, bean: SwitchBean) {
        bean.circleTranslation = if (checked) bean.barTranslation else 0
        bean.innerCircleAlpha = if (checked) 0F else 1F
        bean.thumbSize = if (checked) bean.checkedBarColor else bean.barSize
    }

    /**
     * Same as updateBean, but mirrored in right-to-left layouts: there an unchecked switch sits at
     * barTranslation and a checked one at 0.
     */
    override fun updateBeanForView(checked: Boolean, view: View, bean: SwitchBean) {
        bean.circleTranslation =
            if (RtlUtils.isRtl(view)) (if (!checked) bean.barTranslation else 0) else (if (checked) bean.barTranslation else 0)
        bean.innerCircleAlpha = if (!checked) 1F else 0F
        bean.thumbSize = if (checked) bean.checkedBarColor else bean.barSize
    }

    /**
     * Draw scale switch.
     */
    override fun draw(canvas: Canvas, checked: Boolean, animate: Boolean, isRtl: Boolean, bean: SwitchBean) {
        val trackLeft: Float
        val trackRight: Float
        // Unchecked left-to-right and checked right-to-left lay the thumb out from the left edge;
        // the other two cases use the right edge. Example with trackWidth 50, thumbInset 3,
        // barTranslation 20, circleTranslation 20, innerCircleSize 2, uncheckedBarColor 20 and
        // barScaleX 1, checked left-to-right: right = 50-3-0+2 = 49 and left = 29. Unchecked at
        // circleTranslation 0 gives left 2+0+3 = 5 and right 25.
        if (!checked) {
            when {
                isRtl -> {
                    trackRight = (bean.trackWidth - bean.thumbInset - (bean.barTranslation - bean.circleTranslation) + bean.innerCircleSize).toFloat()
                    trackLeft = (trackRight - bean.uncheckedBarColor * bean.barScaleX)
                }
                else -> {
                    trackLeft = (bean.innerCircleSize + bean.circleTranslation + bean.thumbInset).toFloat()
                    trackRight = (trackLeft + bean.uncheckedBarColor * bean.barScaleX)
                }
            }
        } else  {
            when {
                isRtl -> {
                    trackLeft = (bean.innerCircleSize + bean.circleTranslation + bean.thumbInset).toFloat()
                    trackRight = (trackLeft + bean.uncheckedBarColor * bean.barScaleX)
                }
                else -> {
                    trackRight = (bean.trackWidth - bean.thumbInset - (bean.barTranslation - bean.circleTranslation) + bean.innerCircleSize).toFloat()
                    trackLeft = (trackRight - bean.uncheckedBarColor * bean.barScaleX)
                }
            }
        }

        // Centres the thumb vertically in the track, offset by innerCircleSize like the track
        // itself. For example, trackHeight 24 and uncheckedBarColor 20 give top 2+2 = 4 and bottom
        // 24.
        val trackTop = (bean.trackHeight - bean.uncheckedBarColor) / 2F + bean.innerCircleSize
        val trackBottom = trackTop + bean.uncheckedBarColor

        barRect.set(trackLeft, trackTop, trackRight, trackBottom)

        // circleRect is barRect shrunk on every side by uncheckedTrackColor, so the inner shape
        // stays concentric with the thumb.
        val circleLeftMargin = barRect.left + bean.uncheckedTrackColor
        val circleRightMargin = barRect.right - bean.uncheckedTrackColor
        val circleTopMargin = barRect.top + bean.uncheckedTrackColor
        val circleBottomMargin = barRect.bottom - bean.uncheckedTrackColor
        circleRect.set(
            circleLeftMargin,
            circleTopMargin,
            circleRightMargin,
            circleBottomMargin
        )

        // Track
        canvas.save()
        barPaint.color = bean.thumbSize
        // When not animating, the resting colour is chosen from the checked state directly instead
        // of from the animated thumbSize value.
        if (!animate) {
            barPaint.color = if (checked) bean.startTranslation else bean.checkedTrackColor
        }
        // The track is drawn at fixed coordinates offset by innerCircleSize, independent of the
        // thumb position; a radius of half the height gives fully round ends.
        val trackRadius = bean.trackHeight / 2F
        canvas.drawRoundRect(
            (bean.innerCircleSize).toFloat(),
            (bean.innerCircleSize).toFloat(),
            (bean.innerCircleSize + bean.trackWidth).toFloat(),
            (bean.innerCircleSize + bean.trackHeight).toFloat(),
            trackRadius,
            trackRadius,
            barPaint
        )
        canvas.restore()

        // Thumb
        canvas.save()
        // Scaling about barRect's centre enlarges the thumb in place. The inner shape below uses
        // the same scale and pivot, so both grow together.
        canvas.scale(bean.scale, bean.scale, barRect.centerX(), barRect.centerY())
        innerPaint.color = bean.checkedMargin
        if (!animate) {
            innerPaint.color = if (checked) bean.checkedInnerColor else bean.uncheckedThumbColor
        }
        val barRadius = bean.uncheckedBarColor / 2F
        canvas.drawRoundRect(barRect, barRadius, barRadius, innerPaint)
        canvas.restore()

        // Inner circle inside the thumb
        canvas.save()
        canvas.scale(bean.scale, bean.scale, barRect.centerX(), barRect.centerY())
        val circleRadius = bean.thumbOffset / 2F
        circlePaint.color = bean.thumbColor
        if (!animate) {
            circlePaint.color = if (checked) bean.checkedThumbColor else bean.endTranslation
        }
        //alpha
        circlePaint.alpha = (bean.innerCircleAlpha * 0xFF).toInt()
        canvas.drawRoundRect(circleRect, circleRadius, circleRadius, circlePaint)
        canvas.restore()
    }

    override fun <T : View> initAnimators(view: T) {
        interpolator = PathInterpolatorCompat.create(0.3f, 0f, 0.1f, 1f)

        // The enlarge runs 133 ms (200*2/3 truncated). The shrink starts after the same 133 ms
        // delay and lasts 250 ms, so although both play together in the set, scaleX rises to 1.3
        // and then returns to 1.
        scaleXEnlargeAnimator = ObjectAnimator.ofFloat(view, "circleScaleX", 1f, 1.3f).apply {
            duration = (200 * 2f / 3f).toLong()
        }

        scaleXShrinkAnimator = ObjectAnimator.ofFloat(view, "circleScaleX", 1.3f, 1f).apply {
            startDelay = (200 * 2f / 3f).toLong()
            duration = (200 * 5f / 4f).toLong()
        }
    }

    override fun <T : View> startAnimation(
        view: T,
        isChecked: Boolean,
        animate: Boolean,
        bean: SwitchBean
    ) {
        // Traced: animate true with isChecked true targets 0, while animate false with isChecked
        // true targets barTranslation; isChecked false gives the opposite in each case.
        val toTranslateX = when (animate) {
            true -> if (isChecked) 0 else bean.barTranslation
            false -> if (isChecked) bean.barTranslation else 0
        }

        // 383 ms equals the 133 ms delay plus the 250 ms shrink, so the slide ends together with
        // the scale pulse.
        val animatorTranslate = ObjectAnimator.ofInt(
            view,
            "circleTranslation",
            bean.circleTranslation,
            toTranslateX
        ).setDuration(383)

        // Alpha moves to 0 when checked and to 1 when unchecked over 100 ms, matching the values
        // updateBean stores.
        val finalEnd = if (isChecked) 0F else 1F
        val innerCircleAlphaAnimator = ObjectAnimator.ofFloat(
            view,
            "innerCircleAlpha",
            bean.innerCircleAlpha,
            finalEnd
        ).setDuration(100)

        // ArgbEvaluator blends packed colours channel by channel. Starting from the current
        // thumbSize lets an interrupted toggle continue from its present colour.
        val BarcolorAnimator = ObjectAnimator.ofInt(
            view, "barColor", bean.thumbSize,
            if (isChecked) bean.checkedBarColor else bean.barSize
        ).apply {
            setEvaluator(ArgbEvaluator())
            duration = 450
        }

        // A running set is stopped before it is replaced, so two sets never drive the reused scale
        // animators or the same view properties at once.
        mAnimatorSet?.let {
            if (it.isRunning) {
                it.cancel()
                it.end()
            }
        }
        mAnimatorSet = AnimatorSet().apply {
            interpolator = this@ScaleSwitchDrawer.interpolator
            play(scaleXEnlargeAnimator).with(scaleXShrinkAnimator)
                .with(animatorTranslate)
                .with(innerCircleAlphaAnimator)
                .with(BarcolorAnimator)
        }
        mAnimatorSet!!.start()
    }

    /**
     * end() jumps every animator to its final value, so the view shows the target state instead of
     * a mid-way frame.
     */
    override fun cancelAnimation() {
        mAnimatorSet?.let {
            if (it.isStarted) {
                it.end()
            }
        }
    }

    /**
     * Returns the live rectangle, so its value reflects the most recent draw call and changes with
     * later ones.
     */
    override fun getBounds(): RectF {
        return barRect
    }

    private val barRect: RectF = RectF()
    private val circleRect: RectF = RectF()

    private lateinit var scaleXEnlargeAnimator: Animator
    private lateinit var scaleXShrinkAnimator: Animator
    private lateinit var interpolator: Interpolator
    private var mAnimatorSet: AnimatorSet? = null

    private val barPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val innerPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val circlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
}
