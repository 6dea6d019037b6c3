/*
 * Lays out the tool navigation bar's items in one row at a fixed height. onMeasure splits the
 * width left after the two edge paddings evenly across the children, then measures each child at
 * its share. The first and last children are widened by an edge padding that they also keep as
 * inner padding. Depending on orientation, item count and position, each child's content is placed
 * at the start, the end or the center. Placement is set through the icon's RelativeLayout rules
 * and the label's padding in portrait, and through the content container's gravity in landscape.
 * The padding sides are swapped for right-to-left layouts.
 */
package com.heytap.nearx.uikit.internal.widget.navigation

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.heytap.nearx.uikit.R

class ToolNavigationMenuView : BottomNavigationMenuView {
    /**
     * Stays 0 until setItemHeight is called. onMeasure uses it as the exact child and bar height.
     */
    private var itemHeight = 0

    /**
     * Extra width given to the outermost children, which keep it as inner padding on their outer
     * side.
     */
    private var edgePadding = 0

    /**
     * Each child's share of the inner width. It holds up to five entries, matching the menu's item
     * cap, and is rewritten on every measure.
     */
    private lateinit var tempChildWidths: IntArray

    /**
     * Width of the slot inside which alignTitle centers a start- or end-aligned label.
     */
    private var minItemWidth = 0

    private var iconMarginHorizontal = 0

    private var iconMarginTop = 0

    /**
     * Runs after the superclass constructor for every constructor overload, so the dimensions are
     * loaded before any measure pass.
     */
    init {
        val res = resources
        edgePadding =
            res.getDimensionPixelSize(R.dimen.NXcolor_tool_navigation_edge_item_padding)
        tempChildWidths = IntArray(ExclusiveMenuBuilder.getMaxItemCount())
        minItemWidth =
            res.getDimensionPixelSize(R.dimen.NXcolor_tool_navigation_item_min_width)
        iconMarginHorizontal =
            res.getDimensionPixelSize(R.dimen.NXcolor_tool_navigation_item_icon_margin_horizontal)
        iconMarginTop =
            res.getDimensionPixelSize(R.dimen.NXcolor_tool_navigation_icon_margin_top)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Inner width. For example, a 1000 px spec with a 20 px edge padding leaves 960 px.
        val width = View.MeasureSpec.getSize(widthMeasureSpec) - edgePadding * 2
        val count = childCount
        val heightSpec =
            View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY)
        val inc = 1
        // With no children, the width is divided by 1 to avoid division by zero. The loops below
        // then do nothing.
        val max = if (count == 0) inc else count
        val avgWidth = width / max
        // For example, 962 px over 3 children gives avgWidth 320 and remaining 2, so the shares
        // are 321, 321 and 320.
        var remaining = width - avgWidth * count
        // Spread the leftover pixels over the first children
        for (i in 0 until count) {
            tempChildWidths[i] = avgWidth
            if (remaining > 0) {
                tempChildWidths[i]++
                remaining--
            }
        }
        var totalWidth = 0
        // Portrait changes the icon's layout params and the label padding. Landscape only sets the
        // gravity of the content container.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            for (i in 0 until count) {
                val child = getChildAt(i)
                val normalLable = child.findViewById<TextView>(R.id.normalLable)!!
                val icon = child.findViewById<View>(R.id.icon)!!
                val params = icon.layoutParams as RelativeLayout.LayoutParams
                // The icon's layout params are changed in place, so they take effect when the
                // child is measured next.
                params.topMargin = iconMarginTop
                val textWidth = normalLable.paint.measureText(normalLable.text.toString()).toInt()
                if (child.visibility == View.GONE) {
                    continue
                }
                // A lone item is centered and gets both edge paddings: 960 + 20 + 20 restores the
                // full 1000 px.
                if (count == 1) {
                    applyLayoutRule(params, POSITION_CENTER)
                    alignTitle(textWidth, normalLable, POSITION_CENTER)
                    measureChild(child, i, edgePadding, edgePadding, heightSpec)
                } else if (count == 2 || count == 3) {
                    if (i == 0) {
                        applyLayoutRule(params, POSITION_START)
                        alignTitle(textWidth, normalLable, POSITION_START)
                        measureChild(child, i, edgePadding, 0, heightSpec)
                    } else if (i == count - 1) {
                        applyLayoutRule(params, POSITION_END)
                        alignTitle(textWidth, normalLable, POSITION_END)
                        measureChild(child, i, 0, edgePadding, heightSpec)
                    } else {
                        applyLayoutRule(params, POSITION_CENTER)
                        alignTitle(textWidth, normalLable, POSITION_CENTER)
                        measureChild(child, i, 0, 0, heightSpec)
                    }
                } else if (count == 4 || count == 5) {
                    if (i == 0) {
                        applyLayoutRule(params, POSITION_CENTER)
                        alignTitle(textWidth, normalLable, POSITION_CENTER)
                        measureChild(child, i, edgePadding, 0, heightSpec)
                    } else if (i == count - 1) {
                        applyLayoutRule(params, POSITION_CENTER)
                        alignTitle(textWidth, normalLable, POSITION_CENTER)
                        measureChild(child, i, 0, edgePadding, heightSpec)
                    } else {
                        applyLayoutRule(params, POSITION_CENTER)
                        alignTitle(textWidth, normalLable, POSITION_CENTER)
                        measureChild(child, i, 0, 0, heightSpec)
                    }
                }
                // The child's layout width is pinned to its measured width, so later layout passes
                // use the same width.
                child.getLayoutParams().width = child.measuredWidth
                // Children that are GONE are skipped, so they add nothing to the total.
                totalWidth += child.measuredWidth
            }
        } else {
            for (i in 0 until count) {
                val child = getChildAt(i)
                val rlContent = child.findViewById<RelativeLayout>(R.id.rl_content)!!
                if (child.visibility == View.GONE) {
                    continue
                }
                if (count == 1) {
                    rlContent.gravity = Gravity.CENTER_HORIZONTAL
                    measureChild(child, i, edgePadding, edgePadding, heightSpec)
                } else if (count == 2 || count == 3) {
                    if (i == 0) {
                        rlContent.gravity = Gravity.START
                        measureChild(child, i, edgePadding, 0, heightSpec)
                    } else if (i == count - 1) {
                        rlContent.gravity = Gravity.END
                        measureChild(child, i, 0, edgePadding, heightSpec)
                    } else {
                        rlContent.gravity = Gravity.CENTER_HORIZONTAL
                        measureChild(child, i, 0, 0, heightSpec)
                    }
                } else if (count == 4 || count == 5) {
                    rlContent.gravity = Gravity.CENTER_HORIZONTAL
                    if (i == 0) {
                        measureChild(child, i, edgePadding, 0, heightSpec)
                    } else if (i == count - 1) {
                        measureChild(child, i, 0, edgePadding, heightSpec)
                    } else {
                        measureChild(child, i, 0, 0, heightSpec)
                    }
                }
                child.getLayoutParams().width = child.measuredWidth
                totalWidth += child.measuredWidth
            }
        }

        // Resolving against an exact spec of totalWidth makes the bar's width the sum of its
        // children, whatever the parent's spec. The height is always itemHeight.
        setMeasuredDimension(
            View.resolveSizeAndState(
                totalWidth,
                View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY),
                0
            ),
            View.resolveSizeAndState(itemHeight, heightSpec, 0)
        )
    }

    /**
     * Stored only here. The new height is used from the next measure pass on.
     */
    override fun setItemHeight(itemHeight: Int) {
        this.itemHeight = itemHeight
    }

    /**
     * Adds the RelativeLayout rule for the position, with -1 as the rule's true value. It then
     * gives the icon a horizontal margin on the start side for POSITION_START or the end side for
     * POSITION_END, and no margin for center.
     */
    private fun applyLayoutRule(params: RelativeLayout.LayoutParams, position: Int) {
        params.addRule(
            if (position == POSITION_START) RelativeLayout.ALIGN_PARENT_START else if (position == POSITION_END) RelativeLayout.ALIGN_PARENT_END else RelativeLayout.CENTER_HORIZONTAL,
            -1
        )
        val isRtl = isRtl()
        // Start and end are mapped to left and right margins by hand: left is the start side in
        // LTR, and right is the start side in RTL.
        if (!isRtl) {
            params.leftMargin = if (position == POSITION_START) iconMarginHorizontal else 0
            params.rightMargin = if (position == POSITION_END) iconMarginHorizontal else 0
        } else {
            params.rightMargin = if (position == POSITION_START) iconMarginHorizontal else 0
            params.leftMargin = if (position == POSITION_END) iconMarginHorizontal else 0
        }
    }

    private fun isRtl(): Boolean {
        return layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * Applies the padding on the child's start and end sides, swapping them for RTL. It then
     * measures the child at exactly its share plus both paddings, so the padding widens the child
     * without shrinking its content area.
     */
    private fun measureChild(child: View, index: Int, startPadding: Int, endPadding: Int, heightSpec: Int) {
        val isRtl = isRtl()
        child.setPadding(if (isRtl) endPadding else startPadding, 0, if (isRtl) startPadding else endPadding, 0)
        child.measure(
            View.MeasureSpec.makeMeasureSpec(
                tempChildWidths[index] + startPadding + endPadding,
                View.MeasureSpec.EXACTLY
            ), heightSpec
        )
    }

    /**
     * Caps the text width at minItemWidth and pads the label on its start or end side by half the
     * leftover, which centers the text within a minItemWidth-wide slot at that edge. For example,
     * with minItemWidth 100 and 60 px of text, the padding is 20. Text 100 px or wider gets 0. A
     * centered label has its padding cleared.
     */
    private fun alignTitle(textWidth: Int, textView: TextView, position: Int) {
        val finalTextWidth = if (textWidth < minItemWidth) textWidth else minItemWidth
        if (position == POSITION_START) {
            textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            textView.setPadding(if (isRtl()) 0 else (minItemWidth - finalTextWidth) / 2, 0, if (isRtl()) (minItemWidth - finalTextWidth) / 2 else 0, 0)
        } else if (position == POSITION_END) {
            textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
            textView.setPadding(if (isRtl()) (minItemWidth - finalTextWidth) / 2 else 0, 0, if (isRtl()) 0 else (minItemWidth - finalTextWidth) / 2, 0)
        } else if (position == POSITION_CENTER) {
            textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            textView.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Position codes shared by applyLayoutRule and alignTitle. Any value other than start or end
     * is treated as center by applyLayoutRule.
     */
    companion object {
        private const val POSITION_CENTER = 0x00
        private const val POSITION_START = 0x01
        private const val POSITION_END = 0x02
    }
}
