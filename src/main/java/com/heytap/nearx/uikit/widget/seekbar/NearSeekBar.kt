/*
 * Implements a horizontal seek bar that runs in one of two modes chosen by
 * AppThemeManager.isTypeTwo(). When that call returns true, it hands drawing, measuring, touch and
 * progress storage to the inherited SeekBar and only forwards colours as tint lists. Otherwise it
 * keeps its own progress, secondaryProgress and max fields, draws the track and a multi-layer
 * thumb itself in onDraw, and maps touches to progress in onTouchEvent. A touch-down starts a
 * ValueAnimator that enlarges the thumb and thickens the track, and release runs it back. A
 * rebound spring, driven by drag velocity, feeds an offset that stretches the thumb sideways. The
 * inner TouchExplorationHelper exposes the whole bar to accessibility services as a single virtual
 * view.
 */
package com.heytap.nearx.uikit.widget.seekbar

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.SeekBar
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import com.heytap.nearx.uikit.AppThemeManager
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.interpolator.BezierInterpolator
import com.facebook.rebound.SpringSystem
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringConfig

/**
 * The mode check is repeated in nearly every override rather than cached, so every override routes
 * each call by what AppThemeManager.isTypeTwo() returns at that moment. The private progress,
 * secondaryProgress and max fields are only kept in step with the inherited ones through this
 * class's own setters, so mixing the two modes on one instance gives separate values.
 */
public open class NearSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.NearSeekBarStyle
) : NearAppCompatSeekBar(context, attrs, defStyle) {

    /**
     * Radius of the shadow circle drawn behind the thumb in onDraw, not a progress value. It
     * starts at progressRadius and is animated toward progressScaleRadius on press, through the
     * holder named "progress".
     */
    internal var progressAnimValue: Float = 0F

    /**
     * In the other mode, onDraw reads this list through resolveColor and falls back to
     * defaultThumbColor, then white. The other three colour properties follow the same pattern
     * with their own tint list and default.
     */
    var thumbColor: ColorStateList? = null
    set(value) {
        field = value
        if (AppThemeManager.isTypeTwo()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                thumbTintList = value
            }
        }
        invalidate()
    }
    var barColor: ColorStateList? = null
    set(value) {
        field = value
        if (AppThemeManager.isTypeTwo()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBackgroundTintList = value
            }
        }
        invalidate()
    }
    var progressColor: ColorStateList? = null
    set(value) {
        field = value
        if (AppThemeManager.isTypeTwo()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressTintList = value
            }
        }
        invalidate()
    }
    var secondaryProgressColor: ColorStateList? = null
    set(value) {
        field = value
        if (AppThemeManager.isTypeTwo()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                secondaryProgressTintList = value
            }
        }
        invalidate()
    }
    /**
     * The default* lists come from the style attributes and are used whenever the matching public
     * colour property is null.
     */
    private val defaultThumbColor: ColorStateList?
    private val thumbRadius: Float
    private var thumbScaleRadius: Float = 0F
    private val thumbOutRadius: Float
    private var thumbOutScaleRadius: Float = 0F
    private val defaultProgressColor: ColorStateList?
    private val progressRadius: Float
    /**
     * Pressed-state radius of the shadow circle. Its doubled value also sets the view's desired
     * height and the inset at each end of the travel range.
     */
    private var progressScaleRadius: Float = 0F
    private val defaultBackgroundColor: ColorStateList?
    private val backgroundRadius: Float
    private val defaultSecondaryProgressColor: ColorStateList?
    private val maxAmplification: Float
    private var touchExplorationHelper: TouchExplorationHelper? = null
    private var progressAnimator: ValueAnimator? = null
    private var paint: Paint? = null

    /**
     * These shadow the inherited SeekBar state and are only meaningful in the non-type-two mode.
     * The invariant 0 <= progress <= max and 0 <= secondaryProgress <= max is kept by
     * clampProgress, setMax, setProgress and setSecondaryProgress.
     */
    private var progress: Int = 0
    private var secondaryProgress: Int = 0
    private var max: Int = 100
    /**
     * tracking and touchActive are set together by startTracking and cleared together by
     * stopTracking. onSizeChanged clears only touchActive, which makes the next move wait for the
     * touch slop before a drag restarts.
     */
    private var tracking: Boolean = false
    private val currentTrackBackgroundRect = RectF()
    private val currentTrackForwardRect = RectF()
    private val currentTrackSecondaryRect = RectF()

    internal var thumbAnimRadius: Float = 0F

    internal var thumbOutAnimRadius: Float = 0F
    /**
     * Multiplier on the background and progress track thicknesses in onDraw. It is 1 at rest, and
     * the press animator's "factor" holder raises it toward maxAmplification.
     */
    internal var scaleFactor = 1.0f
    private val arcRect: RectF = RectF()
    private var touchSlop: Int = 0
    /**
     * Anchor for smooth dragging. It moves only when progress actually changes, so movements too
     * small to change progress accumulate against it instead of being lost.
     */
    private var downX: Float = 0.toFloat()
    /**
     * X of the last ACTION_DOWN, compared against touchSlop to decide when a move restarts a drag.
     */
    private var touchDownX: Float = 0.toFloat()
    private var touchActive: Boolean = false
    private var velocityTracker: VelocityTracker? = null
    private var moveType = MOVE_TYPE_SMOOTH
    private var changeListener: SeekBar.OnSeekBarChangeListener? = null
    /**
     * Sideways stretch of the thumb layers in onDraw, multiplied by SCALE_OFFSET_FACTOR. Its sign
     * picks which edge is stretched. It is internal, so the spring listener built in init can
     * reach it.
     */
    internal var offsetFactor: Float = 0.toFloat()
    private val springSystem: SpringSystem = SpringSystem.create()
    private val fastMoveSpring: Spring = springSystem.createSpring()
    /**
     * Rebound spring with tension 500 and friction 30. Its end value is pushed to plus or minus
     * twice thumbScaleRadius during fast drags and back to 0 otherwise.
     */
    private val springConfig = SpringConfig(500.0, 30.0)

    private var tempRect: RectF = RectF()

    /**
     * start and end are the physical left and right padding, not the relative padding. All RTL
     * mirroring is therefore done in the arithmetic of onDraw and onTouchEvent.
     */
    private val start: Int
        get() = paddingLeft

    private val end: Int
        get() = paddingRight

    /**
     * The styled attributes are read first in both modes, so the default colours and radii exist
     * whichever branch runs next. The typed array is recycled right after the last read, before
     * any of the values are used.
     */
    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.NearSeekBar, defStyle, 0)
        defaultThumbColor =
            typedArray.getColorStateList(R.styleable.NearSeekBar_nxThumbColor)
        thumbRadius = typedArray.getDimension(
            R.styleable.NearSeekBar_nxThumbRadiusSize,
            dpToPx(THUMB_RADIUS_DP)
        )
        thumbScaleRadius = typedArray.getDimension(
            R.styleable.NearSeekBar_nxThumbScaleRadiusSize,
            dpToPx(SCALE_RADIUS_DP)
        )
        thumbOutRadius = typedArray.getDimension(
            R.styleable.NearSeekBar_nxThumbOutRadiusSize,
            dpToPx(THUMB_RADIUS_DP)
        )
        thumbOutScaleRadius = typedArray.getDimension(
            R.styleable.NearSeekBar_nxThumbOutScaleRadiusSize, dpToPx(SCALE_RADIUS_DP)
        )
        progressScaleRadius = typedArray.getDimension(
            R.styleable.NearSeekBar_nxProgressScaleRadiusSize, dpToPx(SCALE_RADIUS_DP)
        )
        defaultProgressColor = typedArray.getColorStateList(
            R.styleable.NearSeekBar_nxProgressColor
        )
        progressRadius = typedArray.getDimensionPixelSize(
            R.styleable.NearSeekBar_nxProgressRadiusSize, dpToPx(PROGRESS_RADIUS_DP).toInt()
        )
            .toFloat()
        defaultBackgroundColor = typedArray.getColorStateList(
            R.styleable.NearSeekBar_nxBackground
        )
        backgroundRadius = typedArray.getDimensionPixelSize(
            R.styleable.NearSeekBar_nxBackgroundRadiusSize, dpToPx(BACKGROUND_RADIUS_DP).toInt()
        ).toFloat()
        defaultSecondaryProgressColor =
            typedArray.getColorStateList(R.styleable.NearSeekBar_nxSecondaryProgressColor)
        // Defaults to 2, meaning the track thickness doubles while pressed unless the style
        // overrides it.
        maxAmplification = typedArray.getFloat(R.styleable.NearSeekBar_nxAmplificationFactor, 2f)
        typedArray.recycle()
        // Only one branch runs for the instance's lifetime. Touch slop, the accessibility helper,
        // the paint and the animated radii are set up only in the self-drawn mode, and onDraw and
        // onTouchEvent depend on those values being in place.
        if (AppThemeManager.isTypeTwo()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressTintList = defaultProgressColor
                progressBackgroundTintList = defaultBackgroundColor
                thumbTintList = defaultThumbColor
                secondaryProgressTintMode = PorterDuff.Mode.SRC_OVER
                secondaryProgressTintList = defaultSecondaryProgressColor
            }
            // Pushes this class's own max value of 100 into the inherited SeekBar through the
            // overridden setMax, which takes the super path in this mode.
            setMax(max)
        } else {
            val config = ViewConfiguration.get(getContext())
            touchSlop = config.scaledTouchSlop
            touchExplorationHelper = TouchExplorationHelper(this)
            ViewCompat.setAccessibilityDelegate(this, touchExplorationHelper)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ViewCompat.setImportantForAccessibility(this, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES)
            }
            // Makes the helper publish its single virtual view now instead of waiting for the
            // first touch-exploration event.
            touchExplorationHelper!!.invalidateRoot()
            getContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

            paint = Paint()
            paint!!.isAntiAlias = true
            paint!!.isDither = true

            // Seeds the animated radii with their resting sizes, so the first frame and the first
            // press animation start from the rest state.
            progressAnimValue = progressRadius
            thumbAnimRadius = thumbRadius
            thumbOutAnimRadius = thumbOutRadius
        }
        // The spring is configured in both modes, but its end value is only changed from the
        // self-drawn touch path.
        fastMoveSpring.setSpringConfig(springConfig)
        fastMoveSpring.addListener(SeekBarSpringListener(this))
    }

    /**
     * Returns the private max in the self-drawn mode. The accessibility helper and the step-move
     * branch both go through this method.
     */
    override fun getMax(): Int {
        return if (AppThemeManager.isTypeTwo()) {
            super.getMax()
        } else {
            max
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Draws back to front: the background track, then the secondary track with its rounded caps,
     * then the progress track and its start cap, and finally the thumb's outer ring, shadow and
     * body. Each layer reuses the same Paint with a new colour.
     */
    override fun onDraw(canvas: Canvas) {
        if (AppThemeManager.isTypeTwo()) {
            super.onDraw(canvas)
        } else {
            //draw background track
            val scaledBackgroundRadius = backgroundRadius * scaleFactor
            val scaledProgressRadius = progressRadius * scaleFactor
            paint!!.color =
                resolveColor(barColor ?: defaultBackgroundColor, DEFAULT_BACKGROUND_COLOR)
            // The track is widened by its own radius beyond the travel range [start +
            // progressScaleRadius, width - end - progressScaleRadius]. This places the centres of
            // its rounded ends exactly on the travel endpoints.
            val backgroundRectLeft =
                start + progressScaleRadius - scaledBackgroundRadius
            val backgrundRectRight =
                width - end - progressScaleRadius + scaledBackgroundRadius
            // Length of the travel range. For example, with width 300, no padding and
            // progressScaleRadius 36, it is 300 - 72 = 228. Progress 50 of max 100 then puts the
            // progress end at 36 + 228 * 50 / 100 = 150.
            val totalProgressBarWidth =
                width - end - progressScaleRadius * 2 - start
            currentTrackBackgroundRect.set(
                backgroundRectLeft,
                (height shr 1) - scaledBackgroundRadius,
                backgrundRectRight,
                (height shr 1) + scaledBackgroundRadius
            )
            canvas.drawRoundRect(
                currentTrackBackgroundRect,
                scaledBackgroundRadius,
                scaledBackgroundRadius,
                paint!!
            )
            // draw secondary
            val currentTrackSecondaryRectRight: Float
            val currentTrackForwardRectRight: Float
            val currentTrackSecondaryRectLeft: Float
            // In RTL the origin is the right end of the travel range and the progress and
            // secondary ends are measured leftward from it. Math.max(max, 1) avoids dividing by
            // zero when max is 0.
            if (isRtl()) {
                currentTrackSecondaryRectLeft = start + progressScaleRadius + totalProgressBarWidth
                currentTrackForwardRectRight =
                    currentTrackSecondaryRectLeft - totalProgressBarWidth * progress / Math.max(max, 1)
                currentTrackSecondaryRectRight =
                    currentTrackSecondaryRectLeft - totalProgressBarWidth * secondaryProgress / Math.max(max, 1)
            } else {
                currentTrackSecondaryRectLeft = start + progressScaleRadius
                currentTrackForwardRectRight =
                    currentTrackSecondaryRectLeft + totalProgressBarWidth * progress / Math.max(max, 1)
                currentTrackSecondaryRectRight =
                    currentTrackSecondaryRectLeft + totalProgressBarWidth * secondaryProgress / Math.max(max, 1)
            }

            // Despite its name, this holds the clamped end of the progress, and it is both the
            // progress rectangle's far edge and the thumb's centre X. Clamping keeps the thumb
            // inside the travel range.
            val currentTrackForwardRectLeft = Math.max(
                start + progressScaleRadius,
                Math.min(
                    start + progressScaleRadius + totalProgressBarWidth,
                    currentTrackForwardRectRight
                )
            )

            paint!!.color = resolveColor(
                secondaryProgressColor ?: defaultSecondaryProgressColor,
                DEFAULT_SECONDARY_PROGRESS_COLOR
            )
            currentTrackSecondaryRect.set(
                currentTrackSecondaryRectLeft,
                currentTrackBackgroundRect.top,
                currentTrackSecondaryRectRight,
                currentTrackBackgroundRect.bottom
            )
            // Drawn with the track's background bounds, so the secondary layer has the thin
            // background thickness, not the thicker progress thickness.
            canvas.drawRect(currentTrackSecondaryRect, paint!!)

            if (isRtl()) {
                arcRect.set(
                    backgrundRectRight - scaledBackgroundRadius * 2,
                    currentTrackBackgroundRect.top,
                    backgrundRectRight,
                    currentTrackBackgroundRect.bottom
                )
                canvas.drawArc(arcRect, -90f, 180f, true, paint!!)
                // The far-end cap of the secondary layer is drawn only when secondaryProgress has
                // reached max. A partial secondary layer therefore ends square.
                if (secondaryProgress == max) {
                    arcRect.set(
                        backgroundRectLeft,
                        currentTrackBackgroundRect.top,
                        backgroundRectLeft + scaledBackgroundRadius * 2,
                        currentTrackBackgroundRect.bottom
                    )
                    canvas.drawArc(arcRect, 90f, 180f, true, paint!!)
                }
            } else {
                arcRect.set(
                    backgroundRectLeft,
                    currentTrackBackgroundRect.top,
                    backgroundRectLeft + scaledBackgroundRadius * 2,
                    currentTrackBackgroundRect.bottom
                )
                canvas.drawArc(arcRect, 90f, 180f, true, paint!!)
                if (secondaryProgress == max) {
                    arcRect.set(
                        backgrundRectRight - scaledBackgroundRadius * 2,
                        currentTrackBackgroundRect.top, backgrundRectRight,
                        currentTrackBackgroundRect.bottom
                    )
                    canvas.drawArc(arcRect, -90f, 180f, true, paint!!)
                }
            }

            // draw progress
            //覆盖背景
            paint!!.color = resolveColor(progressColor ?: defaultProgressColor, DEFAULT_PROGRESS_COLOR)
            // Spans from the travel origin to the clamped progress end, using the progress
            // thickness, which defaults to 6dp against 2.665dp for the background.
            currentTrackForwardRect.set(
                currentTrackSecondaryRectLeft,
                (height shr 1) - scaledProgressRadius,
                currentTrackForwardRectLeft,
                (height shr 1) + scaledProgressRadius
            )
            canvas.drawRect(currentTrackForwardRect, paint!!)
            // draw arc
            if (isRtl()) {
                // Rounded start cap of the progress track, centred on the travel origin with the
                // progress radius. The far end needs no cap because the thumb covers it.
                arcRect.set(
                    backgrundRectRight - scaledBackgroundRadius - scaledProgressRadius,
                    currentTrackForwardRect.top, backgrundRectRight - scaledBackgroundRadius + scaledProgressRadius,
                    currentTrackForwardRect.bottom
                )
                canvas.drawArc(arcRect, -90f, 180f, true, paint!!)
            } else {
                arcRect.set(
                    currentTrackSecondaryRectLeft - scaledProgressRadius,
                    currentTrackForwardRect.top, currentTrackSecondaryRectLeft + scaledProgressRadius,
                    currentTrackForwardRect.bottom
                )
                canvas.drawArc(arcRect, 90f, 180f, true, paint!!)
            }

            // draw thumb
            val _thumbAnimRadius = progressAnimValue
            // The three thumb layers share the centre currentTrackForwardRectLeft and use three
            // independently animated radii: the shadow radius progressAnimValue, the body radius
            // thumbAnimRadius and the ring radius thumbOutAnimRadius.
            val _thumbRadius = thumbAnimRadius
            val _thumbOutAnimRadius = thumbOutAnimRadius
            var left = currentTrackForwardRectLeft - _thumbAnimRadius
            var right = currentTrackForwardRectLeft + _thumbAnimRadius
            var _left = currentTrackForwardRectLeft - _thumbRadius
            var _right = currentTrackForwardRectLeft + _thumbRadius
            var _outLeft = currentTrackForwardRectLeft - _thumbOutAnimRadius
            var _outRight = currentTrackForwardRectLeft + _thumbOutAnimRadius
            // With offsetFactor 10 the offset is 18px. A positive factor pulls every left edge
            // 18px further left, and a negative factor pushes every right edge right by the same
            // amount. Each layer becomes a capsule instead of a circle.
            val offset = offsetFactor * SCALE_OFFSET_FACTOR
            if (offsetFactor > 0) {
                left -= offset
                _left -= offset
                _outLeft -= offset
            } else {
                right -= offset
                _right -= offset
                _outRight -= offset
            }
            // The outer ring is painted with the paint's current colour, which at this point is
            // still the progress colour. All three thumb layers use the float overload of
            // drawRoundRect, so on API levels below 21 no thumb is drawn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(
                    _outLeft, (height shr 1) - _thumbOutAnimRadius, _outRight,
                    (height shr 1) + _thumbOutAnimRadius, _thumbOutAnimRadius, _thumbOutAnimRadius, paint!!
                )
            }
            // thumb shadow
            paint!!.color = resources.getColor(R.color.nx_color_seekbar_thumb_background_shadow)
            // The shadow colour comes from a fixed resource and does not depend on drawable state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(
                    left, (height shr 1) - _thumbAnimRadius, right,
                    (height shr 1) + _thumbAnimRadius, _thumbAnimRadius, _thumbAnimRadius, paint!!
                )
            }

            // Falls back to white when neither thumbColor nor the style supplies a thumb colour.
            paint!!.color =
                resolveColor(thumbColor ?: defaultThumbColor, Color.WHITE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(
                    _left, (height shr 1) - _thumbRadius, _right,
                    (height shr 1) + _thumbRadius, _thumbRadius, _thumbRadius, paint!!
                )
            }
        }
    }

    /**
     * Desired height is the vertical padding plus round(2 * progressScaleRadius). For example,
     * with the 12dp default at density 3, that is 72px plus padding. The width is taken from the
     * spec size whatever its mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (AppThemeManager.isTypeTwo()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            val heightMode = MeasureSpec.getMode(heightMeasureSpec)
            val heightSize = MeasureSpec.getSize(heightMeasureSpec)
            val w = MeasureSpec.getSize(widthMeasureSpec)
            val thumbDiameter =
                Math.round(progressScaleRadius * 2)
            val desiredHeight = paddingTop + thumbDiameter +
                    paddingBottom
            // An exact height is honoured only if it is at least the desired height. AT_MOST and
            // UNSPECIFIED always get the desired height, even when that exceeds an AT_MOST limit.
            setMeasuredDimension(w, if (MeasureSpec.EXACTLY != heightMode || heightSize < desiredHeight) desiredHeight else heightSize)
        }
    }

    /**
     * Forces a new drag to pass touchSlop after a resize, because the old touch coordinates no
     * longer map to the same progress.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        touchActive = false
    }

    /**
     * ACTION_DOWN jumps progress to the touched spot and starts both tracking and the press
     * animation. ACTION_MOVE updates progress smoothly or by absolute position depending on
     * moveType. ACTION_UP and ACTION_CANCEL stop tracking, reverse the animation and release the
     * velocity tracker.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (AppThemeManager.isTypeTwo()) {
            return super.onTouchEvent(event)
        } else {
            // A disabled bar returns false, so it does not consume the gesture and gets no further
            // events of it.
            if (!isEnabled) {
                return false
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    tracking = false
                    touchActive = false
                    touchDownX = event.x
                    downX = event.x
                    val oldValue = progress
                    // Maps X into the travel range. For example, with x 150, start 0,
                    // progressScaleRadius 36, travel 228 and max 100, progress is round(114 * 100
                    // / 228) = 50. In RTL the result is 100 - 50 = 50.
                    val travel = width - end - progressScaleRadius * 2 - start
                    if (isRtl()) {
                        progress =
                                max - Math.round(((event.x - start - progressScaleRadius)) * max / travel)
                    } else {
                        progress =
                                Math.round(((event.x - start - progressScaleRadius)) * max / travel)
                    }
                    // Touches in the end insets give negative values or values above max before
                    // this clamp.
                    progress = clampProgress(progress)
                    // A drag is begun on every touch-down, so the touchSlop branch in ACTION_MOVE
                    // only runs after onSizeChanged has cleared touchActive.
                    beginDrag()
                    // One animator is reused and cancelled before its values are replaced. A press
                    // during a release animation therefore starts from the current radii instead
                    // of jumping.
                    if (progressAnimator == null) {
                        progressAnimator = ValueAnimator()
                    }
                    progressAnimator!!.cancel()
                    val amplificationHolder = PropertyValuesHolder.ofFloat(
                        "outRadius",
                        thumbOutRadius,
                        thumbOutScaleRadius
                    )
                    val thumbRadiusHolder = PropertyValuesHolder.ofFloat(
                        "radius",
                        thumbAnimRadius,
                        thumbScaleRadius
                    )
                    val progressRadiusHolder =
                        PropertyValuesHolder.ofFloat(
                            "progress",
                            progressAnimValue,
                            progressScaleRadius
                        )
                    // The holder names are the keys an update listener uses with getAnimatedValue.
                    // Each holder must keep its name for the listener to find it.
                    val factorHolder = PropertyValuesHolder.ofFloat("factor", 1.0f, maxAmplification)
                    progressAnimator!!.setValues(
                        thumbRadiusHolder,
                        progressRadiusHolder,
                        factorHolder,
                        amplificationHolder
                    )
                    progressAnimator!!.duration =
                            PRESS_ANIMATION_DURATION.toLong()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        progressAnimator!!.interpolator =
                                BezierInterpolator(0.0, 0.0, 0.2, 1.0, false)
                    }
                    // Listeners are cleared first, so the press and release listeners never both
                    // receive updates from the shared animator.
                    progressAnimator!!.removeAllUpdateListeners()
                    progressAnimator!!.addUpdateListener(
                        SeekBarRadiusAnimatorListener(
                            this
                        )
                    )
                    progressAnimator!!.start()
                    // fromUser is true here. The listener is only told when the jump actually
                    // changed the value.
                    if (oldValue != progress) {
                        if (changeListener != null) {
                            changeListener!!.onProgressChanged(
                                this,
                                progress,
                                true
                            )
                        }
                    }
                    // Only ACTION_DOWN creates the tracker that ACTION_MOVE feeds, and UP or
                    // CANCEL recycles it and sets it to null.
                    velocityTracker = VelocityTracker.obtain()
                    velocityTracker!!.addMovement(event)
                }
                MotionEvent.ACTION_MOVE -> {
                    velocityTracker!!.addMovement(event)
                    // Both tracking flags must be set before a move changes progress. Otherwise
                    // the move only checks the slop.
                    if (tracking && touchActive) {
                        if (moveType == MOVE_TYPE_SMOOTH) {
                            val currentX = event.x
                            // The change is relative to downX. For example, with a travel of 228
                            // and max 100, a 1px move gives round(0.44) = 0 and downX stays put.
                            // Another 1px makes the total 2px, which gives round(0.88) = 1, and
                            // downX then advances.
                            var distanceX = currentX - downX
                            if (isRtl())
                                distanceX = -distanceX
                            val totalProgressBarWidth = width - end - progressScaleRadius * 2 - start
                            val oldProgress = progress
                            progress = clampProgress((oldProgress + Math.round(distanceX / totalProgressBarWidth * max)))
                            this.invalidate()
                            val newProgress = progress
                            if (newProgress != oldProgress) {
                                downX = currentX
                                if (changeListener != null) {
                                    changeListener!!.onProgressChanged(
                                        this,
                                        newProgress,
                                        true
                                    )
                                }
                            }
                            // A unit of 100 yields pixels per 100 ms, so MIN_FAST_VELOCITY 95 is a
                            // threshold of 950 px/s. Faster drags set the spring target to twice
                            // the pressed thumb radius in the drag direction, and slower drags set
                            // it back to 0.
                            velocityTracker!!.computeCurrentVelocity(
                                VELOCITY_UNIT
                            )
                            val velocityX = velocityTracker!!.xVelocity
                            if (velocityX >= MIN_FAST_VELOCITY) {
                                fastMoveSpring.setEndValue((2 * thumbScaleRadius).toDouble())
                            } else if (velocityX <= -MIN_FAST_VELOCITY) {
                                fastMoveSpring.setEndValue((-2 * thumbScaleRadius).toDouble())
                            } else {
                                fastMoveSpring.setEndValue(0.0)
                            }
                        } else if (moveType == MOVE_TYPE_STEP) {
                            // The step mode maps the absolute X to a fraction of the travel range,
                            // so progress follows the finger exactly instead of accumulating
                            // deltas.
                            val x = Math.round(event.x)
                            val y = Math.round(event.y)
                            val newSize = Math.round(
                                (width - end - progressScaleRadius * 2 - start).toFloat()
                            )
                            var newProgress = 0f
                            if (isRtl()) {
                                // X beyond the padding snaps to the nearest end. Points inside the
                                // inset of width progressScaleRadius give fractions below 0 or
                                // above 1, and clampProgress handles those. For example, LTR with
                                // x 150, start 0, inset 36 and newSize 228 gives 114 / 228 = 0.5.
                                newProgress = if (x > width - end) {
                                    0f
                                } else if (x < start) {
                                    1f
                                } else {
                                    (newSize - (x - start - progressScaleRadius)).toFloat() / newSize
                                }
                            } else {
                                newProgress = if (x < start) {
                                    0f
                                } else if (x > width - end) {
                                    1f
                                } else {
                                    (x - start - progressScaleRadius).toFloat() / newSize
                                }
                            }
                            // Scales the fraction to the range. A fraction of 0.5 with max 100
                            // becomes 50 after rounding.
                            newProgress = newProgress * getMax() + 0.0f
                            val oldProgress = progress
                            progress = clampProgress(Math.round(newProgress))
                            this.invalidate()
                            val currentProgress = progress
                            if (oldProgress != currentProgress) {
                                downX = x.toFloat()
                                if (changeListener != null) {
                                    changeListener!!.onProgressChanged(
                                        this,
                                        currentProgress,
                                        true
                                    )
                                }
                            }
                        }
                    } else if (Math.abs(event.x - touchDownX) > touchSlop) {
                        // Restarts the drag once the finger has moved more than touchSlop from the
                        // down point, and anchors smooth moves at the current X so the slop
                        // distance is not applied as progress.
                        beginDrag()
                        downX = event.x
                    }
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    // Resets the spring target first, so the thumb stretch relaxes even when
                    // tracking was not active.
                    fastMoveSpring.setEndValue(0.0)
                    if (tracking) {
                        stopTracking()
                        isPressed = false
                    }
                    if (progressAnimator == null) {
                        progressAnimator = ValueAnimator()
                    }
                    progressAnimator!!.cancel()
                    // The outer ring animates from its full pressed size, while the body and
                    // shadow animate from their current values back to rest over 120 ms.
                    val amplificationHolder = PropertyValuesHolder.ofFloat(
                        "outRadius",
                        thumbOutScaleRadius,
                        thumbOutRadius
                    )
                    val thumbRadiusHolder = PropertyValuesHolder.ofFloat(
                        "radius",
                        thumbAnimRadius,
                        thumbRadius
                    )
                    val progressRadiusHolder =
                        PropertyValuesHolder.ofFloat(
                            "progress",
                            progressAnimValue,
                            progressRadius
                        )
                    val factorHolder = PropertyValuesHolder.ofFloat("factor", maxAmplification, 1.0f)
                    progressAnimator!!.setValues(
                        thumbRadiusHolder,
                        progressRadiusHolder,
                        factorHolder,
                        amplificationHolder
                    )
                    progressAnimator!!.duration =
                            RELEASE_ANIMATION_DURATION.toLong()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        progressAnimator!!.interpolator =
                                BezierInterpolator(0.0, 0.0, 0.2, 1.0, false)
                    }
                    progressAnimator!!.removeAllUpdateListeners()
                    progressAnimator!!.addUpdateListener(
                        SeekBarAnimatorListener(
                            this
                        )
                    )
                    progressAnimator!!.start()
                    // Safe-call because a cancel can arrive after a previous UP has already
                    // released the tracker.
                    velocityTracker?.recycle()
                    velocityTracker = null
                }
            }
            // Every event is consumed while enabled, including unhandled actions, so the parent
            // never receives the rest of the gesture.
            return true
        }
    }

    /**
     * A negative max becomes 0. When max shrinks, progress and secondaryProgress are pulled down
     * to it, with no listener callback. The view redraws even when max is unchanged.
     */
    public override fun setMax(max: Int) {
        if (AppThemeManager.isTypeTwo()) {
            super.setMax(max)
        } else {
            var newMax = max
            if (newMax < 0) {
                newMax = 0
            }
            if (newMax != this.max) {
                this.max = newMax
                if (progress > newMax) {
                    progress = newMax
                }
                if (secondaryProgress > newMax) {
                    secondaryProgress = newMax
                }
            }
            this.invalidate()
        }
    }

    /**
     * Takes MOVE_TYPE_SMOOTH (0) or MOVE_TYPE_STEP (1). Any other value makes ACTION_MOVE do
     * nothing while tracking.
     */
    fun setMoveType(type: Int) {
        moveType = type
    }


    /**
     * The listener is stored here and also given to super. The inherited SeekBar calls it in
     * type-two mode, and this class calls it directly in the other mode.
     */
    public override fun setOnSeekBarChangeListener(l: SeekBar.OnSeekBarChangeListener) {
        changeListener = l
        super.setOnSeekBarChangeListener(l)
    }

    /**
     * A negative value is ignored entirely, not clamped to 0. A value above max is clamped. The
     * listener is called with fromUser false only when the stored value changes.
     */
    public override fun setProgress(progress: Int) {
        if (AppThemeManager.isTypeTwo()) {
            super.setProgress(progress)
        } else {
            if (progress >= 0) {
                val oldProgress = this.progress
                this.progress = Math.max(0, Math.min(progress, max))
                if (oldProgress != this.progress) {
                    if (changeListener != null) {
                        changeListener!!.onProgressChanged(
                            this,
                            this.progress,
                            false
                        )
                    }
                }
                invalidate()
            }
        }
    }

    override fun getProgress(): Int {
        return if (AppThemeManager.isTypeTwo()) {
            super.getProgress()
        } else {
            progress
        }
    }

    /**
     * Negative values are ignored in both modes, and no listener is called for secondary progress.
     */
    public override fun setSecondaryProgress(secondaryProgress: Int) {
        if (secondaryProgress >= 0) {
            if (AppThemeManager.isTypeTwo()) {
                super.setSecondaryProgress(secondaryProgress)
            } else {
                this.secondaryProgress = Math.max(0, Math.min(secondaryProgress, max))
                invalidate()
            }
        }
    }

    override fun getSecondaryProgress(): Int {
        return if (AppThemeManager.isTypeTwo()) {
            super.getSecondaryProgress()
        } else {
            secondaryProgress
        }
    }

    /**
     * Also stops the parent, such as a scrolling container, from intercepting the rest of the
     * gesture, which would otherwise cancel the drag.
     */
    private fun beginDrag() {
        isPressed = true
        startTracking()
        if (parent is ViewGroup) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
    }


    /**
     * Before API 17 there is no layout direction, so the bar always lays out left to right there.
     */
    fun isRtl(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutDirection == LAYOUT_DIRECTION_RTL
        } else false
    }

    /**
     * startTracking and stopTracking set the flags that gate progress updates in ACTION_MOVE and
     * pair the listener's start and stop callbacks.
     */
    fun startTracking() {
        tracking = true
        touchActive = true
        if (changeListener != null) {
            changeListener!!.onStartTrackingTouch(this)
        }
    }

    fun stopTracking() {
        tracking = false
        touchActive = false
        if (changeListener != null) {
            changeListener!!.onStopTrackingTouch(this)
        }
    }

    /**
     * Resolves against the view's current drawable state, so pressed and disabled colours apply. A
     * null list gives defaultValue.
     */
    private fun resolveColor(colorStateList: ColorStateList?, defaultValue: Int): Int {
        return colorStateList?.getColorForState(drawableState, defaultValue) ?: defaultValue
    }

    private fun dpToPx(dpValue: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpValue,
            resources.displayMetrics
        )
    }

    /**
     * Keeps a value in [0, max]. For example, with max 100, -3 becomes 0 and 130 becomes 100.
     */
    private fun clampProgress(progress: Int): Int {
        return Math.max(0, Math.min(progress, max))
    }

    /**
     * Presents the whole bar as one virtual view, id 0, reading the outer view's size, progress
     * and max.
     */
    private inner class TouchExplorationHelper(forView: View) : ExploreByTouchHelper(forView) {
        private val virtualBounds = Rect()

        /**
         * Returns the simple class name "TouchExplorationHelper", which is used as event text.
         */
        private fun getContentDescription(): CharSequence {
            return TouchExplorationHelper::class.java.getSimpleName()
        }

        /**
         * Any point inside the view's own bounds is virtual view 0. Points outside return
         * INVALID_VALUE (-1).
         */
        override fun getVirtualViewAt(x: Float, y: Float): Int {
            if (x in (0.0F..width.toFloat()) && y in (0.0F..height.toFloat())) {
                return 0
            }
            return INVALID_VALUE
        }

        override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>) {
            for (i in 0..0) {
                virtualViewIds.add(i)
            }
        }

        /**
         * Scroll actions are offered only in directions that can change progress: backward when
         * above 0 and forward when below getMax().
         */
        override fun onInitializeAccessibilityNodeInfo(
            host: View,
            info: AccessibilityNodeInfoCompat
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            if (isEnabled()) {
                val progress = getProgress()

                if (progress > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD)
                    }
                }

                if (progress < getMax()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD)
                    }
                }
            }
        }

        /**
         * Announces a selection event for any requested action and returns false, so no action
         * changes progress through this helper.
         */
        @SuppressLint("Override")
        override fun onPerformActionForVirtualView(
            virtualViewId: Int,
            action: Int,
            arguments: Bundle?
        ): Boolean {
            sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_SELECTED)
            return false
        }

        override fun onPopulateAccessibilityEvent(
            host: View,
            event: AccessibilityEvent
        ) {
            super.onPopulateAccessibilityEvent(host, event)
        }

        /**
         * The event carries max as the item count and progress as the current index, so a service
         * can report position out of range.
         */
        override fun onPopulateEventForVirtualView(
            virtualViewId: Int,
            event: AccessibilityEvent
        ) {
            event.text.add(getContentDescription())
            event.itemCount = max
            event.currentItemIndex = progress
            if (event.text.isEmpty() && event.contentDescription == null) {
                event.contentDescription = getContentDescription()
            }
        }

        /**
         * The node's description is the current progress number, and its bounds always cover the
         * full view.
         */
        override fun onPopulateNodeForVirtualView(
            virtualViewId: Int,
            node: AccessibilityNodeInfoCompat
        ) {
            node.setContentDescription("" + progress.toString())
            node.className = NearSeekBar::class.java.getName()
            virtualBounds.left = 0
            virtualBounds.top = 0
            virtualBounds.right = getWidth()
            virtualBounds.bottom = getHeight()
            node.setBoundsInParent(virtualBounds)
        }
    }

    companion object {
        /**
         * Returned by getVirtualViewAt for points outside the view.
         */
        private val INVALID_VALUE = -1
        /**
         * Measured in pixels per VELOCITY_UNIT milliseconds, which is 100 ms here.
         */
        private val MIN_FAST_VELOCITY = 95
        private val VELOCITY_UNIT = 100

        /**
         * Semicircle sweep angle
         */
        private val SEMICIRCLE_ANGLE = 180

        /**
         * Quarter position angle
         */
        private val QUARTER_ANGLE = 90

        /**
         * Press and release durations in milliseconds, used by the animator in onTouchEvent.
         */
        private val PRESS_ANIMATION_DURATION = 150

        private val RELEASE_ANIMATION_DURATION = 120

        /**
         * Fallback sizes in dp, assigned in the companion's init and converted with dpToPx when
         * the style omits a value.
         */
        private val BACKGROUND_RADIUS_DP: Float
        private val THUMB_RADIUS_DP: Float
        //牵引系数,用于修改thumb移动时 ”拉绳“的倾斜角度
        private val SCALE_OFFSET_FACTOR: Float
        private val PROGRESS_RADIUS_DP: Float
        // default radius of the pressed (scaled) state
        private val SCALE_RADIUS_DP: Float

        /**
         * Values accepted by setMoveType: smooth accumulates relative drag distance, while step
         * maps the absolute touch X.
         */
        private val MOVE_TYPE_SMOOTH = 0

        private val MOVE_TYPE_STEP = 1

        /**
         * Black at alpha (255 * 0.05).toInt() = 12.
         */
        private val DEFAULT_BACKGROUND_COLOR = Color.argb((255 * 0.05).toInt(), 0, 0, 0)
        private val DEFAULT_PROGRESS_COLOR = Color.parseColor("#FF2AD181")
        /**
         * White at alpha (0.3 * 255).toInt() = 76.
         */
        private val DEFAULT_SECONDARY_PROGRESS_COLOR = Color.argb((0.3 * 255).toInt(), 255, 255, 255)

        init {
            BACKGROUND_RADIUS_DP = 2.665f
            THUMB_RADIUS_DP = 4.0f
            SCALE_OFFSET_FACTOR = 1.8f
            PROGRESS_RADIUS_DP = 6.0f
            SCALE_RADIUS_DP = 12.0f
        }
    }

}
