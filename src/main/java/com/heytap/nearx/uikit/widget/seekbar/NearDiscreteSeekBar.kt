/*
 * A seek bar whose thumb stops only at whole steps from 0 to number. AppThemeManager.isTypeTwo()
 * picks one of two modes. In that mode, tints, max, the tick drawable and the change listener are
 * handed to the platform SeekBar, and every override calls super. Otherwise the view measures,
 * draws and handles touch itself, keeping thumbX (the thumb's pixel offset inside seekBarWidth)
 * and currentThumbIndex (the step), converted by xToIndex, indexToX and clampX and mirrored for
 * RTL. Touch down starts the drag and the press animator; moves snap and animate; up or cancel
 * runs the release animator; fields the animator listeners receive are internal, not private.
 */
package com.heytap.nearx.uikit.widget.seekbar

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent

import androidx.annotation.RequiresApi
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper

import com.coloros.cloud.util.CloudUtils3
import com.heytap.nearx.uikit.AppThemeManager
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.interpolator.BezierInterpolator
import com.heytap.nearx.uikit.utils.DrawableUtils
import text.LogHelper

class NearDiscreteSeekBar : NearAppCompatSeekBar {

    /**
     * Stored for onDraw in the custom mode, where a null value falls back to defaultThumbColor and
     * then to white; in theme-two mode it is also applied as the platform thumb tint.
     */
    var thumbColor: ColorStateList? = null
        set(value) {
            field = value
            if (AppThemeManager.isTypeTwo()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The tint list setters exist only from Lollipop, so on older releases
                    // theme-two mode keeps the drawable's own colours.
                    thumbTintList = value
                }
            }
            invalidate()
        }

    /**
     * Custom-mode track colour, with a null value falling back to defaultBarColor and then
     * DEFAULT_TICK_COLOR; in theme-two mode it is also the progress background tint.
     */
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

    /**
     * Custom-mode colour of the outer thumb circle, with a null value falling back to
     * defaultProgressColor and then DEFAULT_PROGRESS_COLOR; in theme-two mode it is also the
     * progress tint.
     */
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
    /**
     * Null when the style gives no nxThumbColor, in which case resolveColor yields its default.
     */
    private val defaultThumbColor: ColorStateList?
    private var thumbRadius = 0
    private var thumbScaleRadius = 0
    /**
     * Inner thumb radius that onDraw actually uses; the constructor starts it at thumbRadius.
     */
    internal var thumbMinRadius = 0
    /**
     * Radius of the progress-coloured thumb circle drawn first; starts at thumbOutRadius.
     */
    internal var thumbCurrentRadius = 0f
    /**
     * Resting and pressed radii of the progress-coloured circle; unlike the other radii, the
     * constructor does not force these into order.
     */
    private var thumbOutRadius = 0f
    private var thumbOutScaleRadius = 0f
    private val defaultProgressColor: ColorStateList?
    private val defaultBarColor: ColorStateList?
    private var tickMarkColor: ColorStateList? = null
    /**
     * Resting radius of the shadow circle; the constructor raises it to at least thumbRadius.
     */
    private var progressRadius = 0
    /**
     * Pressed shadow radius; it is also the inset at each end of the track and half of the
     * measured content height, so the largest circle fits at both stops.
     */
    private var progressScaleRadius = 0
    /**
     * Shadow radius that onDraw uses; starts at progressRadius.
     */
    internal var progressThumbRadius = 0
    /**
     * Half the track height before trackScale is applied.
     */
    private var backgroundRadius = 0
    private var paint = Paint()
    private val trackRect = RectF()
    /**
     * Number of steps, so there are number + 1 stops; the default 3 gives stops 0, 1, 2 and 3.
     * setNumber keeps it at 1 or more.
     */
    private var number = 3
    /**
     * NO_VALUE marks a thumb that has never been placed, and onDraw then computes it from
     * currentThumbIndex.
     */
    internal var thumbX = NO_VALUE.toFloat()
    private var markEnabled = false
    private var lastTouchX = 0f
    /**
     * Value the "factor" property animates to on press and back from on release; the constructor
     * defaults it to 2.
     */
    private var amplificationFactor = 0f
    private var startX = 0f
    private var startThumbX = 0f
    /**
     * Distance a move must cover before a drag starts when the down did not already start one.
     */
    private var touchSlop = 0
    /**
     * Step the thumb is on; it changes during a drag whenever thumbX crosses into another step,
     * and the release animation settles the thumb on it.
     */
    internal var currentThumbIndex = 0
    /**
     * Read by the move handler to choose between following the finger and checking the slop.
     */
    private var dragging = false
    /**
     * Each animator is built on first use and reused after that, so only its values change between
     * gestures.
     */
    private var moveAnimator: ValueAnimator? = null
    private var pressAnimator: ValueAnimator? = null
    private var releaseAnimator: ValueAnimator? = null
    private var pendingAnimator: ValueAnimator? = null
    /**
     * Snapped position the move animation starts from; targetThumbX is the step it is heading to,
     * so a move towards the same step does not restart it.
     */
    internal var animatedThumbX = 0f
    private var targetThumbX = 0f
    /**
     * Latest finger-driven thumb position, clamped to 0..seekBarWidth.
     */
    internal var clampedX = 0f
    private var touchDownX = 0f
    /**
     * Multiplier on backgroundRadius for the drawn track height; 1 draws it at rest size.
     */
    internal var trackScale = 1f

    /**
     * Built on first access; in the custom mode that is the constructor, which registers it as the
     * accessibility delegate.
     */
    private val mExploreByTouchHelper: PatternExploreByTouchHelper by lazy { PatternExploreByTouchHelper(this) }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.NearDiscreteSeekBarStyle)

    /**
     * Each dimension falls back to a dp default converted for this screen, e.g. THUMB_RADIUS_DP of
     * 4 at density 3 gives 12 px.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.NearDiscreteSeekBar, defStyleAttr, 0)
        defaultThumbColor = array.getColorStateList(R.styleable.NearDiscreteSeekBar_nxThumbColor)
        thumbRadius = array.getDimensionPixelSize(R.styleable.NearDiscreteSeekBar_nxThumbRadiusSize, dpToPx(THUMB_RADIUS_DP).toInt())
        thumbScaleRadius = array.getDimensionPixelSize(R.styleable.NearDiscreteSeekBar_nxThumbScaleRadiusSize, dpToPx(THUMB_SCALE_RADIUS_DP).toInt())
        progressScaleRadius = array.getDimensionPixelSize(R.styleable.NearDiscreteSeekBar_nxProgressScaleRadiusSize, dpToPx(PROGRESS_SCALE_RADIUS_DP).toInt())
        defaultProgressColor = array.getColorStateList(R.styleable.NearDiscreteSeekBar_nxProgressColor)
        progressRadius = array.getDimensionPixelSize(R.styleable.NearDiscreteSeekBar_nxProgressRadiusSize, dpToPx(PROGRESS_RADIUS_DP).toInt())
        defaultBarColor = array.getColorStateList(R.styleable.NearDiscreteSeekBar_nxBackground)
        backgroundRadius = array.getDimensionPixelSize(R.styleable.NearDiscreteSeekBar_nxBackgroundRadiusSize, dpToPx(BACKGROUND_RADIUS_DP).toInt())
        // The style's step count, keeping 3 when the attribute is absent.
        number = array.getInteger(R.styleable.NearDiscreteSeekBar_nxMax, number)
        amplificationFactor = array.getFloat(R.styleable.NearDiscreteSeekBar_nxAmplificationFactor, 2f)
        thumbOutRadius = array.getDimension(R.styleable.NearDiscreteSeekBar_nxThumbOutRadiusSize, dpToPx(THUMB_RADIUS_DP))
        thumbOutScaleRadius = array.getDimension(R.styleable.NearDiscreteSeekBar_nxThumbOutScaleRadiusSize, dpToPx(PROGRESS_SCALE_RADIUS_DP))
        markEnabled = array.getBoolean(R.styleable.NearDiscreteSeekBar_nxSectionMarkEnable, false)
        tickMarkColor = array.getColorStateList(R.styleable.NearDiscreteSeekBar_nxSectionSeekBarTickMarkColor)

        // Every attribute is read before this line, because the array must not be used after
        // recycle.
        array.recycle()

        if (AppThemeManager.isTypeTwo()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressTintList = defaultProgressColor
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBackgroundTintList = defaultBarColor
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                thumbTintList = defaultThumbColor
            }
            // Platform progress then runs 0..number, matching the custom mode's stops.
            max = number

            setTickMarkCompat(DrawableUtils.getDrawable(context, R.drawable.nx_discrete_seekbar_tick_mark_material_theme2)!!)
            // The platform change listener receives this view, so theme-two seeks reach it through
            // that listener.
            setOnSeekBarChangeListener(DiscreteSeekBarChangeListener(this@NearDiscreteSeekBar))
        } else {
            // These checks keep the radii ordered as thumbRadius ≤ thumbScaleRadius and
            // thumbRadius ≤ progressRadius ≤ progressScaleRadius; the defaults of 4, 5, 7 and 12
            // dp already satisfy them.
            if (thumbScaleRadius < thumbRadius) {
                thumbScaleRadius = thumbRadius
            }
            if (progressRadius < thumbRadius) {
                progressRadius = thumbRadius
            }
            if (progressScaleRadius < progressRadius) {
                progressScaleRadius = progressRadius
            }
            // The drawn radii start at their resting values, before any press.
            progressThumbRadius = progressRadius
            thumbCurrentRadius = thumbOutRadius
            thumbMinRadius = thumbRadius

            val configuration = ViewConfiguration.get(context)
            touchSlop = configuration.scaledTouchSlop

            // Smooth edges on the circles and the rounded track.
            paint.isAntiAlias = true
            paint.isDither = true

            ViewCompat.setAccessibilityDelegate(this, mExploreByTouchHelper)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ViewCompat.setImportantForAccessibility(this, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES)
            }
            // Makes the accessibility framework reload the node tree for the newly registered
            // helper.
            mExploreByTouchHelper.invalidateRoot()
        }
    }

    /**
     * Reads or sets the current step; theme-two mode maps it straight onto platform progress.
     */
    var thumbIndex: Int
        get() = if (AppThemeManager.isTypeTwo()) {
            super.getProgress()
        } else {
            currentThumbIndex
        }
        set(index) {
            if (AppThemeManager.isTypeTwo()) {
                super.setProgress(index)
            } else if (index in 0..number) {
                currentThumbIndex = index
                // Before layout the width is 0, so only the index is kept; while thumbX is still
                // NO_VALUE, the first onDraw places the thumb from it.
                if (width != 0) {
                    updateThumbPosition()
                    // Both animation positions jump to the new spot, so a later move animation
                    // does not start from a stale place.
                    animatedThumbX = thumbX
                    targetThumbX = animatedThumbX
                    invalidate()
                }
            }
        }

    override fun onDraw(canvas: Canvas) {
        if (AppThemeManager.isTypeTwo()) {
            super.onDraw(canvas)
        } else {
            // First draw after construction: the thumb is placed from the stored index.
            if (thumbX == NO_VALUE.toFloat()) {
                updateThumbPosition()
                animatedThumbX = thumbX
                targetThumbX = animatedThumbX
            }
            val backScaleRadius = backgroundRadius * trackScale
            val thumbDiameter = progressRadius
            // Vertical centre of the content area: infix shr binds looser than minus, so height 60
            // with 6 px padding top and bottom gives 6 + (48 shr 1) = 30.
            val offsetY = paddingTop + (height - paddingBottom - paddingTop shr 1)
            // Insetting the track by progressScaleRadius - backScaleRadius puts the centre of each
            // rounded end on the thumb centre at step 0 and at the last step.
            val leftPadding = (progressScaleRadius.toFloat() - backScaleRadius).toFloat()
            val startX = this@NearDiscreteSeekBar.paddingLeft + leftPadding
            val endX = (this@NearDiscreteSeekBar.width - this@NearDiscreteSeekBar.paddingRight) - leftPadding
            // Indexed set on RectF, called as set(left, top, right, bottom), giving a track 2 ×
            // backScaleRadius tall.
            trackRect[startX, offsetY - backScaleRadius, endX] = offsetY +
                    backScaleRadius
            paint.color = resolveColor(barColor ?: defaultBarColor, DEFAULT_TICK_COLOR)
            canvas.drawRoundRect(trackRect, backScaleRadius, backScaleRadius, paint)
            //绘制刻度
            if (markEnabled) {
                val state = this.drawableState
                if (tickMarkColor == null) {
                    paint.color = DEFAULT_TICK_COLOR
                } else {
                    tickMarkColor!!.getColorForState(state, DEFAULT_TICK_COLOR).let {
                        paint.color = it
                    }
                }
                for (i in 0..number) {
                    var xOffset = (i * trackRect.width() / number).toFloat()
                    xOffset += startX
                    canvas.drawCircle(
                            xOffset,
                            offsetY.toFloat(),
                            CloudUtils3.dpToPxRounded(4F, resources).toFloat(),
                            paint
                    )
                }
            }
            //绘制滑动指示点
            val currentX = thumbX + paddingLeft + progressScaleRadius.toFloat()
            // The three thumb circles share the centre currentX, which is thumbX shifted by
            // paddingLeft and the progressScaleRadius inset; each one paints over the last, so
            // what shows depends on the three current radii.
            paint.color = resolveColor(progressColor ?: defaultProgressColor, DEFAULT_PROGRESS_COLOR)
            canvas.drawCircle(currentX, offsetY.toFloat(), thumbCurrentRadius, paint)
            paint.color =
                    resources.getColor(R.color.nx_color_seekbar_thumb_background_shadow)
            canvas.drawCircle(currentX, offsetY.toFloat(), progressThumbRadius.toFloat(), paint)
            paint.color = resolveColor(thumbColor ?: defaultThumbColor, Color.WHITE)
            canvas.drawCircle(currentX, offsetY.toFloat(), thumbMinRadius.toFloat(), paint)
        }
    }

    /**
     * Custom mode: an exact spec is used as given, any other mode gets 252 dp width or a height of
     * the largest circle's diameter plus vertical padding, e.g. 24 px × 2 + 10 = 58.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (AppThemeManager.isTypeTwo()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            val heightMode = MeasureSpec.getMode(heightMeasureSpec)
            var widthSize = MeasureSpec.getSize(widthMeasureSpec)
            var heightSize = MeasureSpec.getSize(heightMeasureSpec)
            if (widthMode != MeasureSpec.EXACTLY) {
                widthSize =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MEASURE_WIDTH_DP.toFloat(), resources.displayMetrics).toInt()
            }
            if (heightMode != MeasureSpec.EXACTLY) {
                heightSize = progressScaleRadius shl 1
                heightSize += this.paddingBottom
                heightSize += this.paddingTop
            }
            setMeasuredDimension(widthSize, heightSize)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (AppThemeManager.isTypeTwo()) {
            return super.onTouchEvent(event)
        }

        // A disabled bar returns false, leaving the whole gesture unconsumed.
        if (!isEnabled) return false
        val index = event.actionIndex
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Here dx is 0, so the thumb's current spot is snapped to its nearest step: with
                // seekBarWidth 300, number 3 and thumbX 110, the index is round(1.1) = 1 and the
                // snapped position is 100.
                touchDownX = event.x
                startThumbX = thumbX
                lastTouchX = event.x
                val dx = lastTouchX - touchDownX
                animatedThumbX = indexToX(xToIndex(clampX(startThumbX + dx)))
                targetThumbX = animatedThumbX
                // The drag starts on the down itself, so for a gesture that starts this way the
                // slop branch in the move handler is never reached.
                startDrag()
                if (pressAnimator == null) {
                    pressAnimator = ValueAnimator().apply {
                        duration = 150
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            interpolator = BezierInterpolator(0.0, 0.0, 0.2, 1.0, true)
                        }
                        addUpdateListener(DiscreteRadiusAnimatorListener(this@NearDiscreteSeekBar))
                    }
                }
                // If the shadow circle is already at its pressed radius, the press animation is
                // not restarted.
                if (progressThumbRadius != progressScaleRadius) {
                    // The listener reads the values by these property names; each holder runs from
                    // the resting or current value up to the pressed one.
                    val targetThumbRadiusSize =
                        PropertyValuesHolder.ofInt("radius", thumbMinRadius, thumbScaleRadius)
                    val targetProgressSize =
                        PropertyValuesHolder.ofInt("progress", progressThumbRadius, progressScaleRadius)
                    val targetVisualFactor = PropertyValuesHolder.ofFloat("factor", 1f, amplificationFactor)
                    val targetThumbOutRadiusSize = PropertyValuesHolder.ofFloat(
                        "outRadius",
                        thumbOutRadius, thumbOutScaleRadius
                    )
                    pressAnimator!!.setValues(
                        targetThumbRadiusSize, targetProgressSize,
                        targetVisualFactor, targetThumbOutRadiusSize
                    )
                    pressAnimator!!.start()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val x = event.x
                if (dragging) {
                    pendingAnimator?.cancel()
                    // The thumb moves by the finger's displacement since the down, not to the
                    // finger's absolute x.
                    val deltaX = x - touchDownX
                    val targetX = startThumbX + deltaX
                    val clamped = clampX(targetX)
                    // The finger position snaps to the nearest stop, e.g. 160 of 300 with number 3
                    // goes to step 2, at 200.
                    val target = indexToX(xToIndex(clamped))
                    clampedX = clamped
                    // A new move animation starts only when the snapped stop changes; otherwise
                    // any running one is left to finish.
                    if (animatedThumbX != target && targetThumbX != target) {
                        targetThumbX = target
                        if (moveAnimator == null) {
                            moveAnimator = ValueAnimator().apply {
                                duration = 100
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    interpolator = BezierInterpolator(0.0, 0.0, 0.25, 1.0, true)
                                }
                                addUpdateListener(DiscreteFractionAnimatorListener(this@NearDiscreteSeekBar))
                            }
                        }
                        // Cancelling and restarting from animatedThumbX lets the new animation
                        // begin where the old one stopped, without a jump.
                        moveAnimator!!.cancel()
                        moveAnimator!!.setFloatValues(animatedThumbX, target)
                        moveAnimator!!.start()
                    }
                    // The drawn position comes from LogHelper.smoothStep, given the clamped finger
                    // position and the animated snapped position scaled by ANIM_FACTOR.
                    thumbX = LogHelper.smoothStep(
                        1, ANIM_FACTOR, clamped,
                        animatedThumbX * ANIM_FACTOR
                    )
                    invalidate()
                    // The step is taken from the drawn position, and a haptic tick is played only
                    // when it changes.
                    val xIndex = xToIndex(thumbX)
                    if (currentThumbIndex != xIndex) {
                        currentThumbIndex = xIndex
                        hapticTick()
                    }
                } else {
                    // Once past the slop from startX, the drag starts and the down position and
                    // thumb position are rebased so the thumb does not jump.
                    if (Math.abs(x - startX) > touchSlop) {
                        touchDownX = event.x
                        startThumbX = thumbX
                        startDrag()
                    }
                }
                lastTouchX = x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    moveAnimator?.cancel()
                    // Leaving the pressed state changes drawableState, which onDraw uses to
                    // resolve colours.
                    isPressed = false
                }
                // Release settles the thumb on the x of the last step it crossed.
                val targetX = indexToX(currentThumbIndex)
                if (releaseAnimator == null) {
                    releaseAnimator = ValueAnimator().apply {
                        duration = 120
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            interpolator = BezierInterpolator(0.0, 0.0, 0.2, 1.0, true)
                        }
                        addUpdateListener(DiscreteSeekBarAnimatorListener(this@NearDiscreteSeekBar))
                    }
                }
                // By the property names: outRadius, progress and radius shrink from pressed back
                // to resting, and factor runs from amplificationFactor back to 1; the local names
                // do not match the properties they hold.
                val targetThumbRadiusSize =
                    PropertyValuesHolder.ofFloat("outRadius", thumbOutScaleRadius, thumbOutRadius)
                val targetProgressSize =
                    PropertyValuesHolder.ofInt("progress", progressScaleRadius, progressRadius)
                val targetVisualFactor =
                    PropertyValuesHolder.ofInt("radius", thumbScaleRadius, thumbRadius)
                val targetThumbLocation = PropertyValuesHolder.ofFloat("factor", amplificationFactor, 1f)
                // The thumbX holder is added only when the thumb is off the stop, so releasing on
                // a stop only shrinks the circles.
                if (thumbX != targetX) {
                    val targetThumbCX = PropertyValuesHolder.ofFloat("thumbX", thumbX, targetX)
                    releaseAnimator!!.setValues(
                        targetVisualFactor,
                        targetProgressSize,
                        targetThumbCX,
                        targetThumbLocation,
                        targetThumbRadiusSize
                    )
                } else {
                    releaseAnimator!!.setValues(
                        targetVisualFactor,
                        targetProgressSize,
                        targetThumbLocation,
                        targetThumbRadiusSize
                    )
                }
                releaseAnimator!!.start()
            }
        }
        // In the custom mode an enabled bar consumes every event it is given.
        return true
    }

    fun setMarkEnable(enable: Boolean) {
        markEnabled = enable
        invalidate()
    }

    /**
     * Values below 1 become 1, e.g. 0 gives one step, and in theme-two mode the raw value is also
     * sent to setMax.
     */
    fun setNumber(number: Int) {
        if (AppThemeManager.isTypeTwo()) {
            super.setMax(number)
        }
        this.number = if (number < 1) 1 else number
        // The index is pulled down onto the new last stop, e.g. index 4 with number set to 2
        // becomes 2.
        if (currentThumbIndex > this.number) {
            currentThumbIndex = this.number
        }
        if (width != 0) {
            updateThumbPosition()
            invalidate()
        }
    }

    fun setOnDiscreteSeekBarChangeListener(listener: OnDiscreteSeekBarChangeListener) {
    }

    interface OnDiscreteSeekBarChangeListener

    /**
     * Integer arithmetic runs before the conversion, so seekBarWidth 301, number 3 and index 1
     * give 100; under RTL, index 2 of 300 gives 300 - 200 = 100.
     */
    private fun updateThumbPosition() {
        val width = seekBarWidth
        thumbX = (currentThumbIndex * width / number).toFloat()
        if (isRtl) {
            thumbX = width - thumbX
        }
    }

    /**
     * Distance between the centres of the first and last stops: view width 400 with no padding and
     * progressScaleRadius 24 gives 352.
     */
    private val seekBarWidth: Int
        get() = width - paddingLeft - paddingRight - (progressScaleRadius shl 1)

    private val end: Int
        get() = paddingRight

    private val start: Int
        get() = paddingLeft

    /**
     * Called on each step change during a drag.
     */
    internal fun hapticTick() {
        performHapticFeedback(302)
    }

    /** The index or the tracking changed: accessibility is told the bar's value changed. */
    internal fun onSeekStart() {
        mExploreByTouchHelper.invalidateRoot()
    }

    /**
     * Sets the flag the move handler reads to follow the finger.
     */
    fun startDragging() {
        dragging = true
    }

    fun stopDragging() {
        dragging = false
    }

    /**
     * The pressed state feeds drawableState for colour lookup, and a parent ViewGroup is asked not
     * to intercept, so it cannot take the rest of the gesture.
     */
    private fun startDrag() {
        isPressed = true
        startDragging()
        if (parent is ViewGroup) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
    }

    /**
     * Always false below API 17, where layout direction is not available.
     */
    val isRtl: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutDirection == View.LAYOUT_DIRECTION_RTL
        } else {
            false
        }

    /**
     * Exposes the bar as a single virtual view with id 0 that covers the whole view.
     */
    inner class PatternExploreByTouchHelper(forView: View) : ExploreByTouchHelper(forView) {
        private val tempRect = Rect()
        override fun getVirtualViewAt(x: Float, y: Float): Int {
            // Any point inside the view's bounds maps to virtual view 0, and any other point gives
            // NO_VALUE.
            return if (x >= 0 && x <= width && y >= 0 && y <= height) {
                0
            } else {
                NO_VALUE
            }
        }

        override fun getVisibleVirtualViews(list: MutableList<Int?>) {
            for (i in 0..0) {
                list.add(i)
            }
        }

        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfoCompat
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            if (isEnabled) {
                // Scroll backward is offered while thumbX exceeds paddingLeft +
                // progressScaleRadius - backgroundRadius, and scroll forward while thumbX is below
                // seekBarWidth.
                if (thumbX > paddingLeft + progressScaleRadius - backgroundRadius) {
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD)
                }
                if (thumbX < seekBarWidth) {
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD)
                }
            }
        }

        /**
         * Only a selection event is sent, and the action is reported as not handled, so the step
         * does not change.
         */
        override fun onPerformActionForVirtualView(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
            sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_SELECTED)
            return false
        }

        override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
            super.onPopulateAccessibilityEvent(host, event)
        }

        /**
         * The event carries the helper's class name as text, number + 1 items and the current
         * step, e.g. 4 items and index 2 for number 3.
         */
        override fun onPopulateEventForVirtualView(virtualViewId: Int, event: AccessibilityEvent) {
            val name = PatternExploreByTouchHelper::class.java.simpleName
            event.text.add(name)
            event.itemCount = number + 1
            event.currentItemIndex = currentThumbIndex
            if (event.text.isEmpty() && event.contentDescription == null) {
                event.contentDescription = name
            }
        }

        /**
         * The node's description is the step as text, and its bounds are the whole view.
         */
        override fun onPopulateNodeForVirtualView(virtualViewId: Int, node: AccessibilityNodeInfoCompat) {
            node.contentDescription = "" + currentThumbIndex
            node.setClassName(NearDiscreteSeekBar::class.java.name)
            tempRect.left = 0
            tempRect.top = 0
            tempRect.right = width
            tempRect.bottom = height
            node.setBoundsInParent(tempRect)
        }
    }

    /**
     * RTL positions are mirrored first, then rounded to the nearest step and clamped to 0..number;
     * under RTL, 160 of 300 with number 3 becomes 140 and then step 1.
     */
    internal fun xToIndex(x: Float): Int {
        val width = seekBarWidth
        val thumbX = if (isRtl) width - x else x
        val index = Math.round(thumbX * number / width)
        return Math.max(0, Math.min(index, number))
    }

    /**
     * Float division here, so index 1 of 301 with number 3 gives 100.33, while updateThumbPosition
     * gives 100; the result is clamped and then mirrored for RTL.
     */
    private fun indexToX(index: Int): Float {
        val width = seekBarWidth
        val x = (index * width).toFloat() / number
        val clamp = Math.max(0f, Math.min(x, width.toFloat()))
        return if (isRtl) width - clamp else clamp
    }

    /**
     * Keeps positions between the first and last stop; the range needs no RTL handling because it
     * is the same either way.
     */
    private fun clampX(x: Float): Float {
        val min = 0f
        val max = seekBarWidth.toFloat()
        return Math.max(min, Math.min(x, max))
    }

    private fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp, resources.displayMetrics
        )
    }

    /**
     * Picks the colour for the current drawable state, using the default when the list is null or
     * has no match.
     */
    private fun resolveColor(colorList: ColorStateList?, defaultColor: Int): Int {
        return if (colorList == null) defaultColor else colorList.getColorForState(drawableState, defaultColor)
    }

    companion object {
        /**
         * Marks an unplaced thumbX and is returned for touches outside the view.
         */
        private const val NO_VALUE = -0x1

        // Default track and tick color: black at 5% alpha
        private val DEFAULT_TICK_COLOR = Color.argb((255 * 0.05).toInt(), 0, 0, 0)

        // Default progress color
        private val DEFAULT_PROGRESS_COLOR = Color.parseColor("#FF2AD181")
        /**
         * Default half-height of the track, in dp.
         */
        private const val BACKGROUND_RADIUS_DP = 2.665f

        //半径的dp值
        private const val THUMB_RADIUS_DP = 4.0f
        /**
         * Default inner-thumb and shadow radii in dp, at rest and pressed, used when the style
         * omits them.
         */
        private const val THUMB_SCALE_RADIUS_DP = 5.0f
        private const val PROGRESS_RADIUS_DP = 7.0f
        private const val PROGRESS_SCALE_RADIUS_DP = 12.0f
        /**
         * Width used when the width spec is not EXACTLY.
         */
        private const val MEASURE_WIDTH_DP = 252
        /**
         * Passed to LogHelper.smoothStep and used to scale animatedThumbX while dragging.
         */
        internal const val ANIM_FACTOR = 0.8f
    }

}
