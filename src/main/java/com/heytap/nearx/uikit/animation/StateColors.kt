/*
 * Resolves theme colors from attributes, derives disabled colors and exposes shared state sets for
 * building ColorStateLists. resolveColor first tries the attribute as a ColorStateList. Otherwise
 * it falls back to resolveAttrColor, scaled by the theme's disabledAlpha.
 */
package com.heytap.nearx.uikit.animation

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.core.graphics.ColorUtils

/**
 * State color helper class (For state color, continue to use ColorStateList)
 */
object StateColors {
    /**
     * Single-entry attribute array shared by both resolve methods, which overwrite index 0 before
     * each lookup.
     */
    private val mTempArray = IntArray(1)
    private val typedValueCache: ThreadLocal<TypedValue> = ThreadLocal()
    private val DISABLED_STATE_SET = intArrayOf(-android.R.attr.state_enabled)
    private val PRESSED_STATE_SET = intArrayOf(android.R.attr.state_pressed)
    private val FOCUSED_STATE_SET = intArrayOf(android.R.attr.state_focused)
    private val ACTIVATED_STATE_SET = IntArray(1).apply {
        this[0] = android.R.attr.state_activated
    }
    private val CHECKED_STATE_SET = IntArray(1).apply {
        this[0] = android.R.attr.state_checked
    }
    private val SELECTED_STATE_SET = IntArray(1).apply {
        this[0] = android.R.attr.state_selected
    }
    /**
     * Negative ids require the state to be absent, so this set matches only when the view is
     * neither pressed nor focused.
     */
    private val UNPRESSED_UNFOCUSED_STATE_SET =
        intArrayOf(-android.R.attr.state_pressed, -android.R.attr.state_focused)


    val disabledStates: IntArray
        get() = DISABLED_STATE_SET

    val pressedStates: IntArray
        get() = PRESSED_STATE_SET

    val unpressedStates: IntArray
        get() = UNPRESSED_UNFOCUSED_STATE_SET

    fun resolveColor(context: Context, attr: Int): Int {
        mTempArray[0] = attr
        val ta = context.obtainStyledAttributes(null, mTempArray)
        val baseColor = try {
            ta.getColorStateList(0)
        } finally {
            ta.recycle()
        }
        // A stateful list gives its disabled-state color, or its default color when no entry
        // matches that state.
        if (baseColor != null && baseColor.isStateful) {
            return baseColor.getColorForState(
                DISABLED_STATE_SET,
                baseColor.defaultColor
            )
        }
        // One TypedValue is kept per thread and reused across calls.
        var rsc: TypedValue? = this.typedValueCache.get()
        if (rsc == null) {
            rsc = TypedValue()
            this.typedValueCache.set(rsc)
        }
        context.theme.resolveAttribute(android.R.attr.disabledAlpha, rsc, true)
        val disabledAlpha = rsc.float
        val color = this.resolveAttrColor(context, attr)
        // Example: a color with alpha 200 and a disabledAlpha of 0.5 gets alpha 100, with RGB
        // unchanged.
        return ColorUtils.setAlphaComponent(
            color,
            Math.round(Color.alpha(color) * disabledAlpha)
        )
    }

    fun resolveAttrColor(context: Context, attr: Int): Int {
        mTempArray[0] = attr
        val ta = context.obtainStyledAttributes(null, mTempArray)

        try {
            // Returns 0 when the theme does not define the attribute.
            return ta.getColor(0, 0)
        } finally {
            ta.recycle()
        }
    }

}
