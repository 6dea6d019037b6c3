/*
 * Draws a row of dot ImageViews and paints one rounded highlight over them in dispatchDraw, whose
 * horizontal span is held in indicatorRect. A pager drives it: onPageScrollStateChanged marks
 * dragging, onPageScrolled stretches the rect between two dots while dragging, and onPageSelected
 * records the start span and target dot before restarting a 300 ms animator whose update and end
 * listeners receive this view. snapToCurrent puts the rect straight onto the current dot after
 * layout, when the pager goes idle and on setCurrentPosition. Positions are read from the laid-out
 * dots' left edges, so nothing lines up before the first layout.
 */
package com.heytap.nearx.uikit.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DrawableUtils
import com.heytap.nearx.uikit.utils.ThemeColorUtils

/**
 * A row of page dots with a highlight over the current page's dot. The highlight follows the
 * pager while it is dragged (onPageScrolled) and slides to a page that is selected; a tap on a dot
 * reaches the dot click listener.
 */
open class NearPageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** Told which dot was tapped. */
    interface OnPageClickListener {
        fun onPageClick(index: Int)
    }

    /**
     * Scrolling and animation move only its left and right; dispatchDraw takes the top and height
     * from the view itself.
     */
    internal val indicatorRect = RectF()
    internal val indicatorSize: Float
    private val dotSpacing: Int
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val animator = ValueAnimator.ofFloat(0f, 1f)
    private var dotsCount = 0
    private var currentPosition = 0

    internal var onPageClickListener: OnPageClickListener? = null
    internal var isDragging = false
    internal var settled = true
    internal var animating = false
    internal var isScrolling = false
    internal var isClickPending = false
    internal var startLeft = 0f
    internal var startRight = 0f
    internal var targetLeft = 0f
    internal var leftOffset = 0f
    internal var rightOffset = 0f
    internal var isBothDirections = true
    internal var isRightDirection = true

    /** Start of the highlight's resting place (the current dot's left edge). */
    internal val indicatorX: Float
        get() = dotLeft(currentPosition) + indicatorSize

    internal val isAnimating: Boolean
        get() = animator.isRunning

    init {
        // Sizes are dp scaled to px: at density 3 a dot is 24 px and the gap 18 px.
        val density = resources.displayMetrics.density
        indicatorSize = 8 * density
        dotSpacing = (6 * density).toInt()
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        setWillNotDraw(false)
        paint.color = ThemeColorUtils.getAttrColor(context, R.attr.nxTintControlNormal, 0xFF2D7DF6.toInt())
        animator.duration = 300
        animator.addUpdateListener(PageIndicatorUpdateListener(this))
        animator.addListener(PageIndicatorAnimatorListener(this))
        viewTreeObserver.addOnGlobalLayoutListener(PageIndicatorLayoutListener(this))
    }

    fun setOnDotClickListener(listener: OnPageClickListener?) {
        onPageClickListener = listener
    }

    /** Makes one dot per page. */
    fun setDotsCount(count: Int) {
        removeAllViews()
        dotsCount = count
        for (i in 0 until count) {
            val dot = ImageView(context)
            dot.setImageDrawable(DrawableUtils.getDrawable(context, R.drawable.nx_page_indicator_dot))
            val params = LayoutParams(indicatorSize.toInt(), indicatorSize.toInt())
            // The first dot gets no start margin, so the row is exactly count dots plus count − 1
            // gaps wide and stays centred.
            params.marginStart = if (i == 0) 0 else dotSpacing
            dot.setOnClickListener(PageIndicatorClickListener(this, i))
            addView(dot, params)
        }
        // Keeps the current page inside the new range; with zero dots, or a negative count that
        // makes none, it becomes 0.
        currentPosition = currentPosition.coerceIn(0, maxOf(0, count - 1))
        requestLayout()
    }

    /** Moves the highlight to the page at once. */
    fun setCurrentPosition(position: Int) {
        if (dotsCount == 0) return
        currentPosition = position.coerceIn(0, dotsCount - 1)
        // A running slide is cancelled so it cannot move the rect away from the snapped dot
        // afterwards.
        if (animator.isRunning) animator.cancel()
        snapToCurrent()
    }

    fun onPageScrollStateChanged(state: Int) {
        // State 1 is dragging and any other state clears the flag; state 0 (idle) snaps the
        // highlight unless a slide is still playing.
        isDragging = state == 1
        if (state == 0 && !animator.isRunning) {
            snapToCurrent()
        }
    }

    /** While the pager is dragged the highlight stretches towards the next dot. */
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (!isDragging || dotsCount == 0) return
        isScrolling = true
        val left = dotLeft(position)
        // On the last page the next dot is clamped to the same dot, so the rect does not stretch.
        val nextLeft = dotLeft((position + 1).coerceAtMost(dotsCount - 1))
        // The right edge moves during the first half of the offset and the left edge during the
        // second: at 0.25 the right edge is halfway to the next dot and the left edge still home;
        // at 0.75 the right edge has arrived and the left edge is halfway.
        indicatorRect.left = left + (nextLeft - left) * maxOf(0f, positionOffset * 2 - 1)
        indicatorRect.right = left + indicatorSize + (nextLeft - left) * minOf(1f, positionOffset * 2)
        invalidate()
    }

    /** Slides the highlight to the selected page. */
    fun onPageSelected(position: Int) {
        if (dotsCount == 0) return
        val old = currentPosition
        currentPosition = position.coerceIn(0, dotsCount - 1)
        // A selection ends a pending tap or a drag, so later onPageScrolled calls are ignored
        // until the pager reports dragging again.
        if (isClickPending || isDragging) {
            isClickPending = false
            isDragging = false
        }
        // Reselecting the same page counts as a move to the left.
        isRightDirection = currentPosition > old
        isBothDirections = true
        targetLeft = dotLeft(currentPosition)
        leftOffset = targetLeft
        rightOffset = targetLeft + indicatorSize
        // The slide starts from wherever the rect is now, which may be mid-stretch after a drag.
        startLeft = indicatorRect.left
        startRight = indicatorRect.right
        // Cancelled first so the new start and target apply from the beginning of a fresh 300 ms
        // run.
        if (animator.isRunning) animator.cancel()
        animator.start()
    }

    private fun snapToCurrent() {
        val left = dotLeft(currentPosition)
        indicatorRect.set(left, 0f, left + indicatorSize, indicatorSize)
        startLeft = left
        startRight = left + indicatorSize
        settled = true
        invalidate()
    }

    private fun dotLeft(index: Int): Float {
        // getChildAt gives null for an index outside the children, so an empty row measures every
        // position as 0.
        val child = getChildAt(index) ?: return 0f
        return child.left.toFloat()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Dots only get their left edges during layout, so the rect is resynced here, but not
        // mid-slide or mid-drag, where that would make it jump.
        if (!animator.isRunning && !isDragging) {
            snapToCurrent()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Drawn after the children so the highlight covers the dots; the top centres it vertically
        // and a radius of half its size rounds its ends.
        super.dispatchDraw(canvas)
        if (dotsCount == 0) return
        val top = (height - indicatorSize) / 2
        val radius = indicatorSize / 2
        canvas.drawRoundRect(indicatorRect.left, top, indicatorRect.right, top + indicatorSize, radius, radius, paint)
    }
}
