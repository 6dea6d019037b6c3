/*
 * Draws a circular progress ring as a Drawable: a full track circle with an arc on top of it. In
 * determinate mode, the drawable level (0 to 10000) sets the arc's sweep in degrees, clockwise
 * from the top. In indeterminate mode, a repeating linear ValueAnimator drives
 * RotationUpdateListener. On each update the listener advances the shared rotation field through
 * the companion accessors and invalidates the drawable, so draw positions and sizes a short arc
 * from that rotation. Colors, stroke width, alpha and color filter are all forwarded to the
 * private CircleRenderer, which owns both Paint objects.
 */
package com.heytap.nearx.uikit.internal.widget.spinner

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator
import kotlin.math.abs

/**
 * The indeterminate flag is fixed at construction; it decides whether an animator exists and which
 * draw path runs.
 */
class RotatingRingDrawable internal constructor(
        context: Context, private val indeterminate: Boolean
) : Drawable(), Animatable, SpinnerDelegate {

    private val renderer: CircleRenderer = CircleRenderer()
    private var animator: ValueAnimator? = null

    /**
     * Arc sweep in degrees for determinate mode, derived from the level.
     */
    private var sweepAngle: Float = 0.toFloat()
    /**
     * Rotation in degrees; starting at 0, RotationUpdateListener keeps it within [0, 360). Only
     * the indeterminate draw path reads it.
     */
    private var rotation: Float = 0.toFloat()

    init {

        // Only indeterminate drawables get an animator; otherwise it stays null, so start and stop
        // do nothing and isRunning reports false.
        if (indeterminate) {
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                // The update listener ignores the animated value and adds 6 degrees per update, so
                // spin speed follows the update rate rather than this 480 ms duration.
                duration = 480
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                addUpdateListener(RotationUpdateListener(this@RotatingRingDrawable))
            }
        }
    }

    override fun draw(canvas: Canvas) {
        // The renderer centres the ring at (w, w) from the canvas origin and does not use h.
        val width = bounds.width() / 2
        val height = bounds.height() / 2
        if (indeterminate) {
            renderer.drawIndeterminate(canvas, width, height, rotation)
        } else {
            renderer.drawDeterminate(canvas, width, height, sweepAngle)
        }
    }

    override fun isRunning(): Boolean {
        return animator?.isRunning ?: false
    }

    override fun onLevelChange(level: Int): Boolean {
        if (indeterminate) {
            // Indeterminate drawables ignore the level and defer to the base Drawable handling.
            return super.onLevelChange(level)
        } else {
            // Level 0..10000 maps linearly onto 0..360 degrees; for example, level 2500 gives a
            // 90-degree sweep.
            sweepAngle = (level.toFloat() * 360f) / 10000f
            invalidateSelf()
            return true
        }
    }


    override fun setAlpha(alpha: Int) {
        renderer.setAlpha(alpha)
        invalidateSelf()
    }

    override fun setColorFilter(cf: ColorFilter?) {
        renderer.setColorFilter(cf)
        invalidateSelf()
    }

    override fun start() {
        // Cancelling first makes each start begin a fresh cycle; rotation is not reset, so the arc
        // resumes from its last angle.
        animator?.cancel()
        animator?.start()
    }

    override fun stop() {
        // Rotation is left as is, so a stopped ring keeps drawing its arc at the last position.
        animator?.cancel()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setStrokeWidth(strokeWidth: Float) {
        renderer.setStrokeWidth(strokeWidth)
        invalidateSelf()
    }

    override fun setTrackColor(bgColor: Int) {
        renderer.setTrackColor(bgColor)
        invalidateSelf()
    }

    override fun setArcColor(arcColor: Int) {
        renderer.setArcColor(arcColor)
        invalidateSelf()
    }

    /**
     * Owns the track and arc paints; within the shown code, alpha and color filter change only the
     * arc paint.
     */
    private class CircleRenderer {
        private val arcPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private var arcColor: Int = Color.RED
        private var trackColor: Int = Color.LTGRAY
        /**
         * The stroke width also insets the ring radius in both draw methods, not just line
         * thickness.
         */
        private var strokeWidth: Float = 10F

        private val trackPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

        init {
            arcPaint.style = Paint.Style.STROKE
            arcPaint.color = arcColor
            arcPaint.strokeWidth = strokeWidth.toFloat()
            // Round caps extend each arc end by half the stroke width beyond the swept angle.
            arcPaint.strokeCap = Paint.Cap.ROUND
            trackPaint.color = trackColor
            trackPaint.style = Paint.Style.STROKE
            trackPaint.strokeWidth = strokeWidth.toFloat()
        }

        fun setStrokeWidth(strokeWidth: Float) {
            this.strokeWidth = strokeWidth
            arcPaint.strokeWidth = strokeWidth
            trackPaint.strokeWidth = strokeWidth
        }

        fun setTrackColor(bgColor: Int) {
            trackColor = bgColor
            trackPaint.color = bgColor
        }

        fun setArcColor(arcColor: Int) {
            this.arcColor = arcColor
            arcPaint.color = arcColor
        }

        // Draws the track and an arc with the given sweep
        fun drawDeterminate(canvas: Canvas, w: Int, h: Int, sweep: Float) {
            // Oval diameter is 2 * (w - strokeWidth); with w = 50 and stroke 10 it is 80, giving
            // an oval from 10 to 90 around (50, 50).
            val width = (w - strokeWidth) * 2

            // Both axes use w, measured from the canvas origin, so the ring stays circular
            // regardless of bounds height or offset.
            val rectF = RectF(w - width / 2, w - width / 2, w + width / 2, w + width / 2)
            // Track radius w - strokeWidth equals the oval's radius, so the arc lies exactly on
            // the track.
            canvas.drawCircle(
                    w.toFloat(), w.toFloat(),
                    w - strokeWidth, trackPaint
            )
            canvas.save()
            // Rotating by -90 degrees about the centre moves angle 0 from three o'clock to twelve,
            // so sweeps grow clockwise from the top.
            canvas.rotate(-90f, w.toFloat(), w.toFloat())
            canvas.drawArc(rectF, 0f, sweep, false, arcPaint)
            canvas.restore()
        }

        // Draws the track and a short arc positioned by the rotation
        fun drawIndeterminate(canvas: Canvas, w: Int, h: Int, rotation: Float) {
            val width = (w - strokeWidth) * 2

            val rectF = RectF(w - width / 2, w - width / 2, w + width / 2, w + width / 2)
            canvas.drawCircle(
                    w.toFloat(), w.toFloat(),
                    w - strokeWidth, trackPaint
            )
            canvas.save()
            canvas.rotate(-90f, w.toFloat(), w.toFloat())
            // Start angle is rotation - 30; the sweep (2 - |180 - rotation| / 180) * 60 is 60 at
            // rotation 0, rising to 120 at rotation 180, so the arc lengthens and shortens once
            // per turn.
            canvas.drawArc(
                    rectF, -30 + rotation, (2 - abs((180f - rotation) / 180f)) * 60,
                    false, arcPaint
            )
            canvas.restore()
        }

        /**
         * Paint.setColor also sets alpha, so a later setArcColor replaces this alpha with the
         * color's own.
         */
        fun setAlpha(alpha: Int) {
            arcPaint.alpha = alpha
        }

        fun setColorFilter(cf: ColorFilter?) {
            arcPaint.colorFilter = cf
        }

    }

    companion object {

        /**
         * These companion accessors let RotationUpdateListener read and write the private rotation
         * field.
         */
        internal fun getRotation(drawable: RotatingRingDrawable): Float {
            return drawable.rotation
        }

        internal fun setRotation(drawable: RotatingRingDrawable, rotation: Float) {
            drawable.rotation = rotation
        }
    }
}
