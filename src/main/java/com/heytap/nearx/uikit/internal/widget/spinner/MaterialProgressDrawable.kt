package com.heytap.nearx.uikit.internal.widget.spinner

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import common.ui.anim.math.AnimMath
import kotlin.math.floor
import kotlin.math.min

/**
 * Circular progress drawable. In indeterminate mode a trimmed arc grows, shrinks and rotates
 * around the ring; otherwise the level sets the sweep of the arc.
 */
internal class MaterialProgressDrawable(
		context: Context, private val indeterminateMode: Boolean
) : Drawable(), Animatable, SpinnerDelegate {

	private val ring: RingRenderer = RingRenderer()

	/**
	 * Whole-drawable rotation in degrees, applied in draw. It is separate from the ring's
	 * rotation, which is a fraction of a turn.
	 */
	private var rotation: Float = 0.toFloat()
	/**
	 * Determinate sweep in degrees, set from the level. Unlike the ring's trims, it is not a
	 * fraction of a turn.
	 */
	private var endTrim: Float = 0.toFloat()
	/**
	 * Counts completed cycles since the animator last started and drives the 216 degrees per cycle
	 * group rotation.
	 */
	private var rotationCount: Float = 0f
	/**
	 * True during a half-length cycle that starts from an arc still visible at start, before full
	 * cycles resume.
	 */
	private var restarting: Boolean = false
	private var animator: Animator? = null

	init {

		if (indeterminateMode) {
			// Only indeterminate mode animates. The value runs linearly from 0 to 1 each cycle and
			// repeats forever.
			animator = ValueAnimator.ofFloat(0f, 1f).apply {
				addUpdateListener(ProgressUpdateListener(this@MaterialProgressDrawable, ring))
				repeatCount = ValueAnimator.INFINITE
				repeatMode = ValueAnimator.RESTART
				interpolator = LINEAR_INTERPOLATOR
				addListener(ProgressAnimatorListener(this@MaterialProgressDrawable, ring))
			}
		}
	}

	override fun draw(canvas: Canvas) {
		val bounds = bounds
		canvas.save()
		if (indeterminateMode) {
			// Indeterminate frames rotate the whole canvas by the group rotation. The ring adds
			// its own rotation inside.
			canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY())
			ring.drawIndeterminate(canvas, bounds)
		} else {
			// Rotating by -90 makes the determinate sweep start at twelve o'clock.
			canvas.rotate(-90f, bounds.exactCenterX(), bounds.exactCenterY())
			ring.drawDeterminate(canvas, bounds, endTrim)
		}
		canvas.restore()
	}

	override fun getAlpha(): Int {
		return ring.alpha
	}

	override fun setAlpha(alpha: Int) {
		ring.alpha = alpha
		invalidateSelf()
	}

	override fun setColorFilter(colorFilter: ColorFilter?) {
		ring.setColorFilter(colorFilter)
		invalidateSelf()
	}

	override fun getOpacity(): Int {
		return PixelFormat.TRANSLUCENT
	}

	override fun isRunning(): Boolean {
		return animator?.isRunning ?: false
	}

	override fun start() {
		animator?.cancel()
		// Store the current trims before choosing the cycle, because the restarting branch
		// animates from these stored values.
		ring.storeStartValues()
		// If an arc is still visible, run a 666 ms restarting cycle from it. Otherwise reset to
		// zero and run a full 1332 ms cycle.
		if (ring.getEndTrim() != ring.getStartTrim()) {
			restarting = true
			animator?.duration = ANIMATION_DURATION / 2
			animator?.start()
		} else {
			ring.reset()
			animator?.duration = ANIMATION_DURATION
			animator?.start()
		}
	}

	override fun stop() {
		animator?.cancel()
		// Stopping clears both the group rotation and the ring state, so the next start begins
		// from an empty arc.
		rotation = 0f
		ring.reset()
		invalidateSelf()
	}

	override fun setArcColor(arcColor: Int) {
		ring.setArcColor(arcColor)
		invalidateSelf()
	}

	override fun setTrackColor(bgColor: Int) {
		ring.setBackgroundColor(bgColor)
		invalidateSelf()
	}

	override fun setStrokeWidth(strokeWidth: Float) {
		ring.setStrokeWidth(strokeWidth)
		invalidateSelf()
	}

	public override fun onLevelChange(level: Int): Boolean {
		if (indeterminateMode) {
			return super.onLevelChange(level)
		} else {
			// Level 0..10000 maps to 0..360 degrees. For example, level 5000 gives 180.
			endTrim = (level.toFloat() * 360f) / 10000f
			invalidateSelf()
			return true
		}
	}

	private fun setRotation(rotation: Float) {
		this.rotation = rotation
	}

	/**
	 * Trims and rotation are fractions of a turn and are multiplied by 360 only when drawn.
	 */
	class RingRenderer {
		private val arcBounds = RectF()
		private val arcPaint = Paint()
		private val circlePaint = Paint()
		/**
		 * Applied to the arc paint on every draw, so it has no effect on the track paint.
		 */
		var alpha = 255

		private var strokeWidth = 3.0f

		/**
		 * End of the progress arc, as a fraction of a full turn
		 */
		private var endTrim = 0f

		/**
		 * Start of the progress arc, as a fraction of a full turn
		 */
		private var startTrim = 0f

		/**
		 * Rotation of the progress arc, as a fraction of a full turn
		 */
		private var rotation = 0f

		/**
		 * Start of the progress arc at the last [storeStartValues] call
		 */
		private var storedStartTrim = 0f

		/**
		 * End of the progress arc at the last [storeStartValues] call
		 */
		private var storedEndTrim = 0f

		/**
		 * Rotation of the progress arc at the last [storeStartValues] call
		 */
		private var storedRotation = 0f

		private var arcColor = Color.RED
		private var backgroundColor = Color.LTGRAY

		/** Radius offset of the spinner; the radius follows the bounds while it is not positive */
		private var radiusOffset: Float = 0.0f

		private val transparentPaint = Paint()

		init {

			arcPaint.strokeCap = Paint.Cap.SQUARE
			arcPaint.isAntiAlias = true
			arcPaint.style = Paint.Style.STROKE
			circlePaint.style = Paint.Style.STROKE
			circlePaint.isAntiAlias = true
			transparentPaint.color = Color.TRANSPARENT
		}

		/**
		 * Set the end of the progress arc
		 *
		 */
		fun setEndTrim(endTrim: Float) {
			this.endTrim = endTrim
		}

		/**
		 * @return The end of the progress arc
		 */
		fun getEndTrim(): Float {
			return endTrim
		}

		/**
		 * @return The start of the progress arc
		 */
		fun getStartTrim(): Float {
			return startTrim
		}

		fun getStoredEndTrim(): Float {
			return storedEndTrim
		}

		/**
		 * @return The rotation of the progress arc at the last [storeStartValues] call
		 */
		fun getStoredRotation(): Float {
			return storedRotation
		}

		/**
		 * @return The start of the progress arc at the last [storeStartValues] call
		 */
		fun getStoredStartTrim(): Float {
			return storedStartTrim
		}

		/** Resets the progress at the end of the spinner animation  */
		fun reset() {
			storedStartTrim = 0f
			storedEndTrim = storedStartTrim
			storedRotation = storedEndTrim
			startTrim = storedRotation
			endTrim = startTrim
			rotation = endTrim
		}

		/**
		 * Stores the values at the beginning of the next series of trim animations
		 */
		fun storeStartValues() {
			storedStartTrim = startTrim
			storedEndTrim = endTrim
			storedRotation = rotation
		}

		/** Sets the color of the progress spinner disc.  */

		fun setBackgroundColor(color: Int) {
			this.backgroundColor = color
			circlePaint.color = color
		}

		fun setColorFilter(filter: ColorFilter?) {
			arcPaint.colorFilter = filter
		}

		fun setStartTrim(startTrim: Float) {
			this.startTrim = startTrim
		}

		/** Sets the stroke width of the progress spinner in pixels.  */
		fun setStrokeWidth(strokeWidth: Float) {
			this.strokeWidth = strokeWidth
			arcPaint.strokeWidth = strokeWidth
			circlePaint.strokeWidth = strokeWidth
		}

		/** Sets the color of the progress arc  */

		fun setArcColor(color: Int) {
			// Only stored here. arcPaint takes the colour at the next draw.
			this.arcColor = color
		}

		fun drawIndeterminate(c: Canvas, bounds: Rect) {
			var arcRadius = strokeWidth + radiusOffset
			// With no positive offset, the stroke fits inside the smaller side. For example,
			// 100x80 bounds with stroke 3 give radius 38.5.
			if (radiusOffset <= 0) {
				arcRadius = min(bounds.width(), bounds.height()).toFloat() / 2.0f - strokeWidth / 2.0f
			}
			arcBounds.set(
					bounds.centerX() - arcRadius,
					bounds.centerY() - arcRadius,
					bounds.centerX() + arcRadius,
					bounds.centerY() + arcRadius
			)
			// For example, startTrim 0.1, endTrim 0.5 and rotation 0.25 give a start of 126
			// degrees and a sweep of 144 degrees.
			val startAngle = (startTrim + rotation) * 360
			val endAngle = (endTrim + rotation) * 360
			val sweepAngle = endAngle - startAngle

			arcPaint.color = arcColor
			arcPaint.alpha = alpha
			val inset = strokeWidth / 2.0f
			// Shrink by half the stroke to draw the circle at the stroke's inner edge, then
			// restore the bounds before drawing the arc.
			arcBounds.inset(inset, inset)
			c.drawCircle(
					arcBounds.centerX(),
					arcBounds.centerY(),
					arcBounds.width() / 2.0f,
					transparentPaint
			)
			arcBounds.inset(-inset, -inset)

			c.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint)
		}

		fun setRotation(rotation: Float) {
			this.rotation = rotation
		}

		fun drawDeterminate(c: Canvas, bounds: Rect, sweep: Float) {
			var arcRadius = strokeWidth + radiusOffset
			if (radiusOffset <= 0) {
				arcRadius = min(bounds.width(), bounds.height()).toFloat() / 2f - strokeWidth / 2.0f
			}
			arcBounds.set(bounds.centerX() - arcRadius,
					bounds.centerY() - arcRadius,
					bounds.centerX() + arcRadius,
					bounds.centerY() + arcRadius
			)

			// The determinate track uses circlePaint at the arc radius. The arc starts at 0
			// because the caller has already rotated the canvas.
			c.drawCircle(arcBounds.centerX(), arcBounds.centerY(), arcRadius, circlePaint)
			arcPaint.color = arcColor
			arcPaint.alpha = alpha

			c.drawArc(arcBounds, 0f, sweep, false, arcPaint)
		}

	}

	companion object {

		/**
		 * Full cycle length in milliseconds. A restarting cycle uses half of it, 666.
		 */
		private const val ANIMATION_DURATION = 1332L
		private val LINEAR_INTERPOLATOR = LinearInterpolator()
		private val FAST_OUT_SLOW_IN_INTERPOLATOR = FastOutSlowInInterpolator()

		/**
		 * Sets trims and rotations for one frame. interpolatedTime runs from 0 to 1 within a
		 * cycle.
		 */
		fun applyTransformation(
				drawable: MaterialProgressDrawable,
				interpolatedTime: Float, ring: RingRenderer, lastFrame: Boolean
		) {
			if (drawable.restarting) {
				// Restarting from a partially drawn arc
				val scaledTime = interpolatedTime
				// floor(storedRotation / 0.8) + 1. For example, stored 0.5 gives 1 and stored 1.2
				// gives 2.
				val rotationZag = (floor((ring.getStoredRotation() / 0.8f).toDouble()) + 1.0).toFloat()
				val tempStartTrim = ring.getStoredStartTrim()
				val startTrim = AnimMath.interpolate(ring.getStoredEndTrim() - 0.01f, ring.getStoredStartTrim(), scaledTime, tempStartTrim)
				ring.setStartTrim(startTrim)
				// The end trim stays at its stored value for the whole restarting cycle. This
				// branch never changes the group rotation.
				ring.setEndTrim(ring.getStoredEndTrim())
				val storedRotation = ring.getStoredRotation()
				val rotation = AnimMath.interpolate(rotationZag, ring.getStoredRotation(), scaledTime, storedRotation)
				ring.setRotation(rotation)
			} else if (interpolatedTime != 1f || lastFrame) {
				// First half moves the end of the arc, second half moves its start
				val storedRotation = ring.getStoredRotation()
				val storedStartTrim = ring.getStoredStartTrim()
				val startTrim: Float
				val endTrim: Float
				if (interpolatedTime < 0.5f) {
					startTrim = storedStartTrim
					// The first half grows the arc from 0.01 to 0.80 of a turn while its start
					// stays fixed.
					endTrim = startTrim + (0.79f * FAST_OUT_SLOW_IN_INTERPOLATOR.getInterpolation(interpolatedTime / 0.5f)
							+ 0.01f)
				} else {
					endTrim = storedStartTrim + 0.79f
					// The second half moves the start until only 0.01 of the arc remains. At time
					// 1 the start is storedStartTrim + 0.78, which becomes the next cycle's stored
					// start.
					startTrim = endTrim - (0.79f * (1.0f - FAST_OUT_SLOW_IN_INTERPOLATOR.getInterpolation((interpolatedTime - 0.5f) / 0.5f)) + 0.01f)
				}
				// Adds about 0.21 of a turn, or 75.6 degrees, per cycle.
				val rotation = storedRotation + interpolatedTime * 0.20999998f
				// 216 degrees per cycle. For example, rotationCount 2 at time 0.5 gives 540.
				val groupRotation = 216 * (interpolatedTime + drawable.rotationCount)

				ring.setStartTrim(startTrim)
				ring.setEndTrim(endTrim)
				ring.setRotation(rotation)
				drawable.setRotation(groupRotation)
			}
		}

		fun isRestarting(drawable: MaterialProgressDrawable): Boolean {
			return drawable.restarting
		}

		fun getRotationCount(drawable: MaterialProgressDrawable): Float {
			return drawable.rotationCount
		}

		fun setRestarting(drawable: MaterialProgressDrawable, restarting: Boolean) {
			drawable.restarting = restarting
		}

		fun setRotationCount(drawable: MaterialProgressDrawable, rotationCount: Float) {
			drawable.rotationCount = rotationCount
		}
	}

}
