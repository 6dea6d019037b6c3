/*
 * Holds a left/right pair of edge values that can be set absolutely or as start/end, and maps
 * start/end onto left/right according to isRtl. Int.MIN_VALUE marks a value as not given: the
 * setters skip such arguments. The isRtl setter rebuilds left/right from the stored start/end and
 * falls back to the absolute defaults.
 */
package com.heytap.nearx.uikit.animation

/*
Property values that involve symmetry from left to right
The attribute distinguishes orientation in LTR and RTL modes,
such as Padding, Margin, and Gravity in Code
 */
class DirectionalEdges() {
    private var leftValue = 0
    private var rightValue = 0
    /**
     * Start/end as passed to setRelative, kept so that a later direction change can remap them.
     */
    private var explicitStart = Int.MIN_VALUE
    private var explicitEnd = Int.MIN_VALUE
    private var defaultLeft = 0
    private var defaultRight = 0
    var isRtl = false
        set(rtl) {
            if (rtl == field) {
                return
            }
            field = rtl
            // Example: after setRelative(8, 16) in LTR, left is 8 and right is 16; switching to
            // RTL gives left 16 and right 8.
            if (isRelative) {
                if (rtl) {
                    leftValue = if (explicitEnd != Int.MIN_VALUE) explicitEnd else defaultLeft
                    rightValue = if (explicitStart != Int.MIN_VALUE) explicitStart else defaultRight
                } else {
                    leftValue = if (explicitStart != Int.MIN_VALUE) explicitStart else defaultLeft
                    rightValue = if (explicitEnd != Int.MIN_VALUE) explicitEnd else defaultRight
                }
            } else {
                leftValue = defaultLeft
                rightValue = defaultRight
            }
        }
    private var isRelative = false

    val end: Int
        get() = if (isRtl) leftValue else rightValue

    fun getLeft(): Int = leftValue

    fun getRight(): Int = rightValue

    fun getStart(): Int = if (isRtl) rightValue else leftValue

    fun setAbsolute(left: Int, right: Int) {
        isRelative = false
        if (left != Int.MIN_VALUE) {
            defaultLeft = left
            leftValue = defaultLeft
        }
        if (right != Int.MIN_VALUE ) {
            defaultRight = right
            rightValue = defaultRight
        }
    }

    /**
     * Unlike setAbsolute, this leaves the defaults untouched, so they remain the fallback when a
     * direction change finds an edge unset.
     */
    fun setRelative(start: Int, end: Int) {
        explicitStart = start
        explicitEnd = end
        isRelative = true
        if (isRtl) {
            if (end != Int.MIN_VALUE) {
                leftValue = end
            }
            if (start != Int.MIN_VALUE) {
                rightValue = start
            }
        } else {
            if (start != Int.MIN_VALUE) {
                leftValue = start
            }
            if (end != Int.MIN_VALUE) {
                rightValue = end
            }
        }
    }


}
