/*
 * Vertical app bar that derives collapse and scroll ranges from each child's scroll flags and can
 * paint a blur layer under its own drawing. The range getters read children's measured heights,
 * margins, minimum heights and the stored top inset. They cache their results until onMeasure,
 * onLayout or a change of insets clears them. Children get LayoutParams carrying a flag bitmask
 * and an optional interpolator, and onLayout turns the presence of a collapsible child into a
 * drawable state. A blur helper requested through setGaussianBlurEffect is drawn in onDraw over
 * regionHeight.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.LinearLayout

import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import androidx.core.util.ObjectsCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.animation.ElevationHelper
import com.heytap.nearx.uikit.utils.ConfigUtils
import com.heytap.nearx.uikit.utils.DarkModeUtils
import com.heytap.nearx.uikit.utils.DrawableUtils
import com.heytap.nearx.uikit.internal.utils.blur.BlurConfig
import com.heytap.nearx.uikit.internal.utils.blur.BlurringView

import java.lang.ref.SoftReference
import java.nio.charset.StandardCharsets

open class NearAppBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * 毛玻璃模糊效果
     */
    @Volatile
    var colorBlurUtil: BlurringView? = null
    /**
     * Stored by setBlurView and handed out only through the companion's getBlurView.
     */
    private var blurView: View? = null
    /**
     * Height given to the blur helper on each draw; onSizeChanged resets it to the full view
     * height, so a setRegionHeight value holds only until the next resize.
     */
    private var regionHeight: Int = 0

    /**
     * Top system inset in pixels, or 0 when no insets are stored, which is the case unless
     * fitsSystemWindows was set when insets arrived.
     */
    private val topInset: Int
        @VisibleForTesting
        get() = lastInsets?.systemWindowInsetTop ?: 0

    private var lastInsets: WindowInsetsCompat? = null
    private var hasCollapsibleChild: Boolean = false
    private var collapsed: Boolean = false
    /**
     * Two reusable slots for the collapsible and collapsed states appended by
     * onCreateDrawableState.
     */
    private var extraDrawableStates: IntArray? = IntArray(2)
    /**
     * Caches hold -1 until computed; every computed range is clamped to at least 0, so -1 never
     * collides with a real value.
     */
    private var totalScrollRangeCache = INVALID_SCROLL_RANGE
    private var downNestedPreScrollRangeCache = INVALID_SCROLL_RANGE
    private var downNestedScrollRangeCache = INVALID_SCROLL_RANGE
    private var totalScaleRangeCache = INVALID_SCROLL_RANGE

    /**
     * Nothing is redrawn here; the value is used at the next onDraw and is overwritten by the next
     * onSizeChanged.
     */
    fun setRegionHeight(height: Int) {
        regionHeight = height
    }

    /**
     * Clears all four caches so the next getter recomputes from the current measurements and
     * insets.
     */
    private fun invalidateRanges() {
        this.totalScrollRangeCache = INVALID_SCROLL_RANGE
        this.downNestedPreScrollRangeCache = INVALID_SCROLL_RANGE
        this.downNestedScrollRangeCache = INVALID_SCROLL_RANGE
        this.totalScaleRangeCache = INVALID_SCROLL_RANGE
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        // Full width, height of the content.
        return LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return LayoutParams(this.context, attrs)
    }

    /**
     * Smart casts pick the copy constructor: LinearLayout params keep weight and gravity on KitKat
     * and later, margin params keep margins, and anything else keeps only width and height.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams): LayoutParams {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && p is LinearLayout.LayoutParams)
            LayoutParams(p)
        else if (p is ViewGroup.MarginLayoutParams)
            LayoutParams(p)
        else
            LayoutParams(p)
    }

    /**
     * Returning false makes ViewGroup convert foreign params through generateLayoutParams when a
     * child is added, which keeps the LayoutParams casts in the range getters valid.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams): Boolean {
        return p is LayoutParams
    }

    /**
     * Walks children from the bottom, summing those flagged both SCROLL and ENTER_ALWAYS, and
     * stops at the first child lacking them once the sum is positive. For example, a last child
     * with flags 5, height 120, no margins and top inset 24 gives 96. With flags 7 and minimum
     * height 40, it gives 80.
     */
    internal fun getDownNestedPreScrollRange(): Int {
        if (this.downNestedPreScrollRangeCache != INVALID_SCROLL_RANGE) {
            return this.downNestedPreScrollRangeCache
        }
        var range = 0

        for (i in this.childCount - 1 downTo 0) {
            val child = this.getChildAt(i)
            val lp = child.layoutParams as LayoutParams
            val childHeight = child.measuredHeight
            val flags = lp.scrollFlags
            if (flags and 5 == 5) {
                // ENTER_ALWAYS_COLLAPSED: only the collapsed part, meaning minimum height plus
                // margins, enters early.
                if (flags and 8 != 0) {
                    range += lp.topMargin + lp.bottomMargin + ViewCompat.getMinimumHeight(child)
                } else {
                    val expandedHeight =
                        if (flags and 2 != 0) ViewCompat.getMinimumHeight(child) else topInset
                    range += childHeight - expandedHeight + lp.topMargin + lp.bottomMargin
                }
            } else if (range > 0)
                break
        }

        this.downNestedPreScrollRangeCache = Math.max(0, range)
        return this.downNestedPreScrollRangeCache
    }

    /**
     * Sums children from the top while they carry SCROLL. At the first EXIT_UNTIL_COLLAPSED child,
     * it removes that child's minimum height and the top inset, then stops. For example, flags 1
     * with height 100, then flags 3 with height 80 and minimum 40, with inset 24, gives 100 + 80 -
     * 40 - 24 = 116.
     */
    internal fun getDownNestedScrollRange(): Int {
        if (this.downNestedScrollRangeCache != INVALID_SCROLL_RANGE) {
            return this.downNestedScrollRangeCache
        }
        var range = 0

        for (i in 0 until this.childCount) {
            val child = this.getChildAt(i)
            val lp = child.layoutParams as LayoutParams
            val childHeight = child.measuredHeight
            val childTotalHeight = childHeight + lp.topMargin + lp.bottomMargin
            val flags = lp.scrollFlags
            if (flags and 1 == 0) {
                break
            }
            range += childTotalHeight

            if (flags and 2 != 0) {
                range -= ViewCompat.getMinimumHeight(child) + topInset
                break
            }
        }
        this.downNestedScrollRangeCache = Math.max(0, range)
        return this.downNestedScrollRangeCache
    }

    /**
     * Uses the first non-zero basis: the layout's own minimum height, then the last child's, each
     * doubled plus the top inset, else a third of the current height. For example, a last-child
     * minimum of 56 with inset 24 gives 136; with both minimums at 0 and height 300, it gives 100.
     */
    internal fun getMinimumHeightForVisibleOverlappingContent(): Int {
        val topInset = this.topInset
        val minHeight = ViewCompat.getMinimumHeight(this)
        if (minHeight != 0) {
            return minHeight * 2 + topInset
        } else {
            val childCount = this.childCount
            val lastChildMinHeight =
                if (childCount >= 1) ViewCompat.getMinimumHeight(this.getChildAt(childCount - 1)) else 0
            return if (lastChildMinHeight != 0) {
                lastChildMinHeight * 2 + topInset
            } else {
                this.height / 3
            }
        }
    }

    /**
     * Unlike getTotalScrollRange, this neither stops at a child without SCROLL nor after an
     * EXIT_UNTIL_COLLAPSED child, and it subtracts the inset once at the end. For example,
     * children with flags 1/height 100, flags 0/height 50 and flags 3/height 80/minimum 40, with
     * inset 24, give a scale range of 116 against a scroll range of 76.
     */
    fun getTotalScaleRange(): Int {
        if (this.totalScaleRangeCache != INVALID_SCROLL_RANGE) {
            return this.totalScaleRangeCache
        }
        var range = 0
        for (i in 0 until this.childCount) {
            val child = this.getChildAt(i)
            val lp = child.layoutParams as LayoutParams
            val childHeight = child.measuredHeight
            val flags = lp.scrollFlags
            if (flags and 1 != 0) {
                range += childHeight + lp.topMargin + lp.bottomMargin
                if (flags and 2 != 0) {
                    range -= ViewCompat.getMinimumHeight(child)
                }
            }

        }
        this.totalScaleRangeCache = Math.max(0, range - topInset)
        return this.totalScaleRangeCache
    }

    /**
     * Sums contiguous SCROLL children from the top, ending after an EXIT_UNTIL_COLLAPSED child
     * that keeps its minimum height, then subtracts the top inset and clamps at 0.
     */
    fun getTotalScrollRange(): Int {
        if (this.totalScrollRangeCache != INVALID_SCROLL_RANGE) {
            return this.totalScrollRangeCache
        }
        var range = 0
        for (i in 0 until this.childCount) {
            val child = this.getChildAt(i)
            val lp = child.layoutParams as LayoutParams
            val childHeight = child.measuredHeight
            val flags = lp.scrollFlags
            if (flags and 1 == 0) {
                break
            }
            range += childHeight + lp.topMargin + lp.bottomMargin
            if (flags and 2 != 0) {
                range -= ViewCompat.getMinimumHeight(child)
                break
            }
        }
        this.totalScrollRangeCache = Math.max(0, range - topInset)
        return this.totalScrollRangeCache
    }

    internal fun getUpNestedPreScrollRange(): Int {
        return getTotalScrollRange()
    }

    /**
     * A negative attribute marks a state as explicitly off. Collapsed is reported only while a
     * collapsible child exists, and refreshDrawableState from onLayout rebuilds this array.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        if (extraDrawableStates == null) {
            extraDrawableStates = IntArray(2)
        }
        val extraStates = extraDrawableStates
        val drawableState = super.onCreateDrawableState(extraSpace + extraStates!!.size)
        extraStates[0] =
            (if (this.hasCollapsibleChild) R.attr.NXcolorStateCollapsible else -R.attr.NXcolorStateCollapsible)
        extraStates[1] =
            if (this.hasCollapsibleChild && this.collapsed) R.attr.NXcolorStateCollapsed else -R.attr.NXcolorStateCollapsed
        return View.mergeDrawableStates(drawableState, extraStates)
    }

    /**
     * The blur is painted before super.onDraw, so the layout's own drawing and its children, which
     * are drawn after onDraw, appear above it.
     */
    override fun onDraw(canvas: Canvas) {
        colorBlurUtil?.draw(canvas, regionHeight)
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Child sizes may have changed, so cached ranges are dropped on every layout pass.
        invalidateRanges()
        var haveChildWithInterpolator = false
        val childCount = this.childCount

        var i = 0
        while (i < childCount) {
            val child = this.getChildAt(i)
            val childLp = child.layoutParams as LayoutParams
            val interpolator = childLp.scrollInterpolator
            if (interpolator != null) {
                haveChildWithInterpolator = true
                break
            }
            ++i
        }
        // The first child whose params report isCollapsible sets the flag; the drawable state is
        // refreshed only when the flag changes.
        var hasCollapsibleChild = false
        var childIndex = 0
        val count = this.childCount
        while (childIndex < count) {
            val child = this.getChildAt(childIndex)
            val lp = child.layoutParams as LayoutParams
            if (!lp.isCollapsible) {
                childIndex++
            } else {
                hasCollapsibleChild = true
                break
            }
        }
        if (this.hasCollapsibleChild != hasCollapsibleChild) {
            this.hasCollapsibleChild = hasCollapsibleChild
            this.refreshDrawableState()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Ranges read measuredHeight, so the caches are cleared once the new measurements exist.
        this.invalidateRanges()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        regionHeight = height
    }

    /**
     * 设置模糊视图
     * @param view View
     */
    fun setBlurView(view: View) {
        blurView = view
    }

    /**
     * 设置模糊配置
     * @param NearBlurConfig BlurConfig
     */
    fun setBlurViewConfig(NearBlurConfig: BlurConfig) {
        // Has no effect while no blur helper exists.
        colorBlurUtil?.config = NearBlurConfig
    }

    fun setExpanded(expanded: Boolean) {
        this.requestExpandedLayout(expanded, ViewCompat.isLaidOut(this))
    }

    /**
     * Enabling creates the blur only when getColorOSVersion() is at least 11, the API level is at
     * least 26, the queried system feature is absent and DarkModeUtils reports no dark mode;
     * otherwise nothing changes. Disabling drops the helper and redraws without it.
     */
    fun setGaussianBlurEffect(isBlurEffect: Boolean) {
        if (isBlurEffect) {
            val systemAnimator =
                context.packageManager.hasSystemFeature(
                    String(byteArrayOf(111, 112, 112, 111), StandardCharsets.UTF_8) +
                        ".common.performance.animator.support"
                )
            if (ConfigUtils.getColorOSVersion() >= 11 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !systemAnimator) {
                if (!DarkModeUtils.isDarkMode(context)) {
                    BlurInitializer(this).initColorBlurUtil()
                }
            }
        } else {
            colorBlurUtil = null
            invalidate()
        }
    }

    internal fun requestExpandedLayout(expanded: Boolean, animated: Boolean) {
        this.requestLayout()
    }

    /**
     * Insets are kept only when fitsSystemWindows is set. A change clears the caches, because
     * topInset feeds every range, and the insets are returned unconsumed.
     */
    fun applyWindowInsetsCompat(insets: WindowInsetsCompat): WindowInsetsCompat {
        val newInsets = if (ViewCompat.getFitsSystemWindows(this)) insets else null
        if (!ObjectsCompat.equals(this.lastInsets, newInsets)) {
            this.lastInsets = newInsets
            this.invalidateRanges()
        }
        return insets
    }

    override fun setOrientation(orientation: Int) {
        // Any value but VERTICAL throws.
        if (orientation != VERTICAL) {
            throw IllegalArgumentException("AppBarLayout is always vertical and does not support horizontal orientation")
        } else {
            super.setOrientation(orientation)
        }
    }

    var targetElevation: Float
        get() = 0.0f
        set(elevation) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ElevationHelper.setElevationAnimator(this, elevation)
            }

        }

    /**
     * Per-child params; scrollFlags is a bitmask of the companion's SCROLL_FLAG_* values,
     * defaulting to 0 (the child does not scroll), and only the XML constructor assigns it.
     */
    class LayoutParams : LinearLayout.LayoutParams {

        internal var scrollFlags = DEFAULT_SCROLL_FLAGS
            private set

        internal var scrollInterpolator: Interpolator? = null
            private set

        /**
         * Requires SCROLL together with EXIT_UNTIL_COLLAPSED or ENTER_ALWAYS_COLLAPSED; for
         * example, 0x3 and 0x9 are collapsible, while 0x5 and 0x2 are not.
         */
        val isCollapsible: Boolean
            get() {
                val flags = this.scrollFlags
                return (flags and 1) == SCROLL_FLAG_SCROLL && (flags and (SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED)) != 0
            }

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.NXColorAppBarLayout_Layout)
            this.scrollFlags = a.getInt(
                R.styleable.NXColorAppBarLayout_Layout_nxColorLayoutScrollFlags,
                DEFAULT_SCROLL_FLAGS
            )
            // The interpolator stays null unless the attribute is present.
            if (a.hasValue(R.styleable.NXColorAppBarLayout_Layout_NXcolorLayoutScrollInterpolator)) {
                scrollInterpolator = AnimationUtils.loadInterpolator(
                    context,
                    a.getResourceId(
                        R.styleable.NXColorAppBarLayout_Layout_NXcolorLayoutScrollInterpolator,
                        0
                    )
                )
            }
            a.recycle()
        }

        constructor(width: Int, height: Int) : super(width, height)

        @RequiresApi(Build.VERSION_CODES.KITKAT)
        constructor(source: LinearLayout.LayoutParams) : super(source)

        constructor(source: ViewGroup.MarginLayoutParams) : super(source)

        constructor(p: ViewGroup.LayoutParams) : super(p)

        companion object {

            /** Flags of a child that scrolls and always enters on downward scrolls. */
            @JvmStatic
            fun getEnterAlwaysFlags(): Int {
                return SCROLL_FLAG_SCROLL or SCROLL_FLAG_ENTER_ALWAYS
            }
        }
    }

    fun refreshColorBlur() {
        colorBlurUtil?.release()
    }

    /**
     * Holds the layout through a SoftReference so a pending request does not keep it alive.
     * initColorBlurUtil starts a thread running BlurSetupRunnable only if the layout is still
     * reachable and has no blur helper yet.
     */
    class BlurInitializer(nearAppBarLayout: NearAppBarLayout) {

        internal val layoutReference = SoftReference(nearAppBarLayout)

        fun initColorBlurUtil() {
            val layout = layoutReference.get()
            if (layout != null && layout.colorBlurUtil == null) {
                Thread(BlurSetupRunnable(this, layout)).start()
            }
        }
    }

    companion object {

        private val INVALID_SCROLL_RANGE = -1
        private val DEFAULT_SCROLL_FLAGS = 0
        /** Item will scroll.  */
        private val SCROLL_FLAG_SCROLL = 0x1
        /** Only collapse to this height.  */
        private val SCROLL_FLAG_EXIT_UNTIL_COLLAPSED = 0x2
        /** Item will enter earlier during downward nested scrolls.  */
        private val SCROLL_FLAG_ENTER_ALWAYS = 0x4
        /** Item will only enter up to its collapsed height.  */
        private val SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED = 0x8

        internal fun getBlurView(layout: NearAppBarLayout): View? {
            return layout.blurView
        }
    }

    /**
     * Orientation is fixed to vertical first, since the range getters treat children as stacked
     * top to bottom.
     */
    init {
        this.orientation = LinearLayout.VERTICAL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ElevationHelper.setBoundsOutline(this)
        }
        ElevationHelper.loadStateListAnimator(
            this,
            attrs,
            0,
            R.style.NXWidget_Design_ColorAppBarLayout
        )
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.NearAppBarLayout,
            0,
            R.style.NXWidget_Design_ColorAppBarLayout
        )
        if (a.hasValue(R.styleable.NearAppBarLayout_android_background)) {
            ViewCompat.setBackground(
                this,
                DrawableUtils.getDrawable(
                    this.context,
                    a,
                    R.styleable.NearAppBarLayout_android_background
                )
            )
        }
        if (a.hasValue(R.styleable.NearAppBarLayout_nxExpanded)) {
            a.getBoolean(R.styleable.NearAppBarLayout_nxExpanded, false)
            this.requestLayout()
        }
        // Elevation from XML is applied only on Lollipop and later, through the same animator that
        // the targetElevation setter uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && a.hasValue(R.styleable.NearAppBarLayout_nxElevation)) {
            ElevationHelper.setElevationAnimator(
                this,
                a.getDimensionPixelSize(R.styleable.NearAppBarLayout_nxElevation, 0).toFloat()
            )
        }

        a.recycle()
        ViewCompat.setOnApplyWindowInsetsListener(this, AppBarInsetsListener(this))
    }
}
