/*
 * Shows a list of items in a popup placed next to an anchor view, with a scale-and-fade animation
 * on show and on dismiss. A show call first picks the adapter. It then measures every item to size
 * the window, finds where the popup fits inside the anchor window's visible frame and which point
 * it grows from, and opens only when both directions have room. Placement is worked out in screen
 * coordinates and turned into window coordinates through anchorOffset. Dismissal first runs an
 * animation, and PopupDismissListener then calls finishDismiss, which really hides the window.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.ScaleAnimation
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow
import com.heytap.nearx.uikit.AppThemeManager
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.popupwindow.DefaultAdapter
import com.heytap.nearx.uikit.internal.widget.popupwindow.MultiSelectAdapter
import com.heytap.nearx.uikit.internal.widget.popupwindow.PopupItem
import com.heytap.nearx.uikit.internal.widget.popupwindow.RoundFrameLayout
import com.heytap.nearx.uikit.internal.widget.popupwindow.SingleSelectAdapter
import com.heytap.nearx.uikit.utils.DensityUtils

/**
 * Owns one content container, inflated in init and reused for every show: a show call attaches it
 * with setContentView and finishDismiss detaches it.
 */
open class NearListPopupWindow(private val mContext: Context) : PopupWindow(mContext), View.OnLayoutChangeListener {
    interface PopupCallback

    /**
     * Adapter built by setItems from the current mode; each non-null setItems call replaces it.
     */
    private var defaultAdapter: BaseAdapter? = null
    /**
     * Takes precedence over defaultAdapter when a show call picks mAdapter.
     */
    private var customAdapter: BaseAdapter? = null
    /**
     * Adapter chosen by the latest show call; measureContent reads it, so it must be set before
     * measuring.
     */
    private lateinit var mAdapter: BaseAdapter
    private var onItemClickListener: AdapterView.OnItemClickListener? = null
    private var pivotX = 0f
    private var pivotY = 0f
    private var hasVerticalRoom = false
    private var hasHorizontalRoom = false
    private var anchorView: View? = null
    /**
     * Selects the adapter type in setItems: 1 single-select, 2 multi-select, anything else plain.
     */
    private var mode = 0
    /**
     * Selection pushed into a SingleSelectAdapter that still reports -1 (nothing selected) when
     * shown.
     */
    private var selectedPosition = 0
    /**
     * Visible display frame of the anchor's window, in screen coordinates; it bounds both
     * horizontal and vertical placement.
     */
    private var windowFrame = Rect()
    /**
     * Anchor bounds, converted to screen coordinates in the show methods.
     */
    private var anchorRect = Rect()
    /**
     * Popup top-left in the anchor window's coordinates, written by updatePosition.
     */
    private val popupOffset = Point()
    /**
     * Scratch array for location queries; each query overwrites it.
     */
    private val rootLocation = IntArray(2)
    /**
     * Screen position of the window's origin (x, y), subtracted to turn screen coordinates into
     * window ones.
     */
    private val anchorOffset = IntArray(2)

    // Gaps around the anchor: left, top, right, bottom
    private val margins = IntArray(4)
    /**
     * Its onAnimationEnd calls finishDismiss, completing the dismissal that dismiss starts.
     */
    private val animationListener = PopupDismissListener(this)
    private val scaleDuration: Int
    private val alphaDuration: Int

    private lateinit var mScaleAnimationInterpolator: Interpolator

    private val alphaInterpolator: Interpolator
    private val minWidth: Int

    /**
     * Not attached to the popup; it only serves as the parent passed to adapter.getView while
     * measuring items.
     */
    private val listView = ListView(mContext)
    /**
     * Background drawable padding, filled in init and added around the measured content.
     */
    private var padding = Rect()
    private val contentContainer: ViewGroup

    /**
     * List inside contentContainer that actually displays the items.
     */
    private var popupListView: ListView? = null

    /**
     * Finds the point the animations scale from. pivotX is where the anchor's center falls across
     * the popup width, clamped to 0..1; pivotY is 1 (bottom edge) when the popup sits above the
     * anchor's top, else 0. Example: anchor centerX 500, window origin x 0, popup x 300 and width
     * 400 give 200/400 = 0.5. It needs popupOffset and width, so it runs after updatePosition.
     */
    private fun updatePivot() {
        val offsetTemp: Int = (anchorRect.centerX() - anchorOffset[0]) - popupOffset.x
        pivotX = when {
            offsetTemp >= width -> {
                1f
            }
            offsetTemp <= 0 -> {
                0f
            }
            else -> {
                offsetTemp.toFloat() / width
            }
        }
        pivotY = if (popupOffset.y < anchorRect.top - anchorOffset[1]) 1f else 0f
    }

    /**
     * Subtracts the root view's in-window location from its screen location, leaving the screen
     * position of the window itself. Example: a root at screen (0, 80) and window (0, 0) gives an
     * offset of (0, 80).
     */
    private fun updateAnchorOffset() {
        var decorLeft: Int
        var decorTop: Int
        anchorView?.rootView?.getLocationOnScreen(rootLocation)
        decorLeft = rootLocation[0]
        decorTop = rootLocation[1]
        anchorView?.rootView?.getLocationInWindow(rootLocation)
        decorLeft -= rootLocation[0]
        decorTop -= rootLocation[1]
        anchorOffset[0] = decorLeft
        anchorOffset[1] = decorTop
    }

    /**
     * Sizes the popup from its items. Each item is measured with its width capped at the visible
     * frame width minus background padding. The popup takes the widest item (at least minWidth)
     * plus background and list horizontal padding, and its height is the sum of item heights plus
     * background vertical padding. An empty adapter gives minWidth plus paddings in width and
     * padding alone in height. Must run after mAdapter, windowFrame and padding are set.
     */
    private fun measureContent() {
        val adapter: BaseAdapter = mAdapter
        val maxWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(windowFrame.right - windowFrame.left
                - padding.left - padding.right, View.MeasureSpec.AT_MOST)
        // UNSPECIFIED lets wrap-content items measure at their natural height.
        var maxHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var width = 0
        var viewHeight = 0
        var itemView: View? = null
        var type = 0
        // A recycled view goes back to getView only while consecutive items share a view type; a
        // type change drops it, so the adapter is not handed a view of another type.
        for (i in 0 until adapter.count) {
            val positionType = adapter.getItemViewType(i)
            if (positionType != type) {
                itemView = null
                type = positionType
            }
            itemView = adapter.getView(i, itemView, listView)
            // The cast requires every item view to carry AbsListView.LayoutParams.
            val layoutParams = itemView.layoutParams as AbsListView.LayoutParams
            // Fixed heights are measured exactly, so such an item reports its declared height.
            if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                maxHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height,
                        View.MeasureSpec.EXACTLY)
            } else {
                maxHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            }
            itemView.measure(maxWidthMeasureSpec, maxHeightMeasureSpec)
            val itemWidth = itemView.measuredWidth
            val itemHeight = itemView.measuredHeight
            if (itemWidth > width) {
                width = itemWidth
            }
            viewHeight += itemHeight
        }
        // Here width is a local that shadows the PopupWindow width until setWidth stores it.
        width = Math.max(width, minWidth) + padding.left + padding.right + popupListView!!.paddingLeft + popupListView!!.paddingRight
        setWidth(width)
        setHeight(viewHeight + padding.top + padding.bottom)
    }

    /**
     * Only affects adapters created afterwards, so call it before setItems.
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }

    /**
     * Opens the popup aligned to the anchor's right edge, or its left edge in RTL layouts. Returns
     * silently when the anchor is null, no adapter exists, the popup is already showing, or
     * updatePosition finds no room. The steps run in this order because each feeds the next: frame
     * and anchor bounds, window offset, measured size, position, then pivot.
     */
    fun showAtAnchor(anchor: View?) {
        if (anchor == null) return
        if (defaultAdapter == null && customAdapter == null) return

        if (isShowing) {
            return
        }

        anchorView = anchor
        // Removing first keeps the listener from being registered twice across repeated shows.
        anchorView?.removeOnLayoutChangeListener(this)
        anchorView?.addOnLayoutChangeListener(this)

        (customAdapter ?: defaultAdapter)?.let { mAdapter = it }
        // -1 means the adapter has no selection yet, so it inherits selectedPosition; an existing
        // selection is kept.
        if (mAdapter is SingleSelectAdapter) {
            (mAdapter as SingleSelectAdapter).let {
                if (it.selectedPosition == -1) {
                    it.selectedPosition = this.selectedPosition
                }
            }
        }
        popupListView?.adapter = mAdapter
        onItemClickListener?.let {
            // onItemClickListener 可能设置在Adapter设置之前, 也可能在Adapter设置之后
            popupListView?.onItemClickListener = it
        }
        windowFrame = Rect()
        anchorView?.getWindowVisibleDisplayFrame(windowFrame)
        // getGlobalVisibleRect gives root-view coordinates; the offset below moves them to screen
        // coordinates to match windowFrame.
        anchorView?.getGlobalVisibleRect(anchorRect)

        anchorView?.rootView?.getLocationOnScreen(rootLocation)
        anchorRect.offset(rootLocation[0], rootLocation[1])
        updateAnchorOffset()
        measureContent()
        updatePosition()
        // Both flags come from updatePosition; without room the popup stays hidden.
        if (hasVerticalRoom && hasHorizontalRoom) {
            setContentView(contentContainer)
            updatePivot()
            startShowAnimation()
            // x aligns the popup with the anchor's left edge in RTL and its right edge otherwise;
            // y is the computed top shifted up by the anchor height.
            if (anchorView?.layoutDirection  == View.LAYOUT_DIRECTION_RTL) {
                showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorRect.left,
                        popupOffset.y - anchorView!!.height)
            } else {
                showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorRect.right - width,
                        popupOffset.y - anchorView!!.height)
            }
        }
    }

    fun setPopupCallback(callback: PopupCallback?) {
    }

    /**
     * Does not hide the window at once. It plays the show animation in reverse (scale 1 to 0.5,
     * fade out) around the same pivot, and the listener's onAnimationEnd then calls finishDismiss
     * to close it.
     */
    override fun dismiss() {
        val scaleAnim = ScaleAnimation(1f, 0.5f, 1f, 0.5f, Animation.RELATIVE_TO_SELF,
                pivotX, Animation.RELATIVE_TO_SELF, pivotY)
        val alphaAnim = AlphaAnimation(1f, 0f)
        scaleAnim.duration = scaleDuration.toLong()
        scaleAnim.interpolator = mScaleAnimationInterpolator
        alphaAnim.duration = alphaDuration.toLong()
        alphaAnim.interpolator = alphaInterpolator
        val animSet = AnimationSet(false)
        animSet.addAnimation(scaleAnim)
        animSet.addAnimation(alphaAnim)
        animSet.setAnimationListener(animationListener)
        contentContainer.startAnimation(animSet)
    }

    /**
     * Closes a showing popup when the anchor's bounds change, since its position was computed from
     * the old bounds; a relayout with identical bounds is ignored.
     */
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val newLayout = Rect(left, top, right, bottom)
        val oldLayout = Rect(oldLeft, oldTop, oldRight, oldBottom)
        if (isShowing && newLayout != oldLayout) {
            dismiss()
        }
    }

    /**
     * Only reaches the adapter when defaultAdapter is a DefaultAdapter, so call it after setItems;
     * null colors are ignored.
     */
    fun setTextColor(colors: ColorStateList?) {
        colors?.let {
            if (defaultAdapter is DefaultAdapter) {
                (defaultAdapter as DefaultAdapter).setTextColor(colors)
            }
        }
    }

    /**
     * A null list keeps the current adapter; otherwise a new adapter matching mode replaces it.
     * Example: with mode 1 the items go into a SingleSelectAdapter.
     */
    fun setItems(items: List<PopupItem?>?) {
        items?.run {
            defaultAdapter = when (mode) {
                1 -> SingleSelectAdapter(mContext, this)
                2 -> MultiSelectAdapter(mContext, this)
                else -> DefaultAdapter(mContext, this)
            }
        }
    }

    /**
     * Same flow as showAtAnchor, but the popup opens at popupOffset itself (the centered, clamped
     * position from updatePosition) instead of being aligned to an anchor edge.
     */
    fun showAtPoint(anchor: View?) {
        if (anchor == null) return
        if (defaultAdapter == null && customAdapter == null) return

        if (isShowing) return

        anchorView = anchor
        anchorView?.removeOnLayoutChangeListener(this)
        anchorView?.addOnLayoutChangeListener(this)

        (customAdapter ?: defaultAdapter)?.let { mAdapter = it }

        if (mAdapter is SingleSelectAdapter) {
            (mAdapter as SingleSelectAdapter).let {
                if (it.selectedPosition == -1) {
                    it.selectedPosition = this.selectedPosition
                }
            }
        }
        popupListView?.adapter = mAdapter
        onItemClickListener?.let {
            popupListView?.onItemClickListener = it
        }
        anchorView?.getWindowVisibleDisplayFrame(windowFrame)
        anchor.getGlobalVisibleRect(anchorRect)
        anchorView?.rootView?.getLocationOnScreen(rootLocation)
        anchorRect.offset(rootLocation[0], rootLocation[1])
        updateAnchorOffset()
        measureContent()
        updatePosition()
        if (hasVerticalRoom && hasHorizontalRoom) {
            setContentView(contentContainer)
            updatePivot()
            startShowAnimation()
            showAtLocation(anchorView, Gravity.NO_GRAVITY, popupOffset.x,
                    popupOffset.y)
        }
    }

    /**
     * Places the popup inside windowFrame and records whether it fits. Horizontally it centers on
     * the anchor, shifted by the right margin minus the left, then clamps into the frame: anchor
     * centerX 540, width 400 and frame 0..1080 give left 340. Vertically it goes below if that
     * space holds the full height, else above, else on the larger side with its height cut to that
     * space.
     */
    private fun updatePosition() {
        hasHorizontalRoom = true
        hasVerticalRoom = hasHorizontalRoom
        if (windowFrame.right - windowFrame.left < width) {
            hasHorizontalRoom = false
            // No horizontal room: popupOffset stays unchanged and the show call will not open the
            // popup.
            return
        }
        val adjustment = margins[2] - margins[0]
        var left = Math.min(anchorRect.centerX() - width / 2 + adjustment,
                windowFrame.right - width)
        left = Math.max(windowFrame.left, left)
        left -= anchorOffset[0]
        val topAdjustment = anchorRect.top - margins[1]
        var spaceAbove = topAdjustment - windowFrame.top
        var spaceUnder = windowFrame.bottom - anchorRect.bottom - margins[3]
        val targetHeight = height
        // At least one side must have positive space; otherwise there is no vertical room.
        if (spaceUnder > 0 || spaceAbove > 0) {
            val top: Int
            if (spaceUnder >= targetHeight) {
                top = anchorRect.bottom + margins[3]
            } else if (spaceAbove >= targetHeight) {
                top = anchorRect.top - margins[1] - targetHeight
            } else if (spaceAbove > spaceUnder) {
                top = windowFrame.top
                height = spaceAbove
            } else {
                top = anchorRect.bottom + margins[3]
                height = spaceUnder
            }
            // Index syntax calls Point.set: x becomes left and y becomes top converted to window
            // coordinates.
            popupOffset[left] = top - anchorOffset[1]
        } else {
            hasVerticalRoom = false
        }
    }

    /**
     * Mirror of dismiss: scales from 0.5 to 1 and fades in around the pivot from updatePivot, with
     * no listener attached.
     */
    private fun startShowAnimation() {
        val scaleAnim = ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF,
                pivotX, Animation.RELATIVE_TO_SELF, pivotY)
        val alphaAnim = AlphaAnimation(0f, 1f)
        scaleAnim.duration = scaleDuration.toLong()
        scaleAnim.interpolator = mScaleAnimationInterpolator
        alphaAnim.duration = alphaDuration.toLong()
        alphaAnim.interpolator = alphaInterpolator
        val animSet = AnimationSet(false)
        animSet.addAnimation(scaleAnim)
        animSet.addAnimation(alphaAnim)
        contentContainer.startAnimation(animSet)
    }

    /**
     * Completes a dismissal after the exit animation. It stops watching the anchor, hides the
     * window through PopupWindow.dismiss, then clears the content view so the next show can set
     * contentContainer again.
     */
    fun finishDismiss() {
        anchorView?.removeOnLayoutChangeListener(this)
        super.dismiss()
        setContentView(null)
    }

    fun setOnItemClickListener(onItemClickListener: AdapterView.OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Reads durations, interpolator and minimum width from resources, then builds the content
     * container once for all later shows.
     */
    init {
        scaleDuration = mContext.resources.getInteger(R.integer.NXtheme1_animation_time_move_veryfast)
        // Both animations share one duration resource and, below, one interpolator.
        alphaDuration = mContext.resources.getInteger(R.integer.NXtheme1_animation_time_move_veryfast)
        mScaleAnimationInterpolator = AnimationUtils.loadInterpolator(mContext, R.anim.nx_curve_opacity_inout)
        alphaInterpolator = mScaleAnimationInterpolator
        minWidth = mContext.resources.getDimensionPixelSize(R.dimen.nx_popup_list_window_min_width)
        listView.divider = null
        listView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val context = mContext
        contentContainer = LayoutInflater.from(context).inflate(R.layout.nx_popup_list_window_layout, null) as FrameLayout
        popupListView = contentContainer.findViewById(R.id.popup_list_view)

        val bgDrawable: Drawable
        // Theme two uses its own background and rounds the content view's corners by 5dp.
        if (!AppThemeManager.isTypeTwo()) {
            bgDrawable = context.resources.getDrawable(R.drawable.nx_popup_list_window_bg)
        } else {
            bgDrawable = context.resources.getDrawable(R.drawable.nx_popup_list_window_bg_theme2)
            var contentView: RoundFrameLayout = contentContainer.findViewById<RoundFrameLayout>(R.id.content_view)!!
            contentView.setRadius(DensityUtils.dp2px(context, 5))
        }

        padding = Rect()
        // measureContent adds this drawable padding around the item sizes.
        bgDrawable.getPadding(padding)
        contentContainer.background = bgDrawable

        // A transparent window background leaves drawing to contentContainer's own background.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With clipping off, the window may extend past the screen edges.
        setClippingEnabled(false)
        // With the transitions cleared, the view animations are the only show and hide effects.
        exitTransition = null
        enterTransition = null
    }
}
