/*
 * Holds a seek bar's tick mark drawable and keeps it tied to the bar. setTickMark hooks it to the
 * view, the tint setters record a tint and reapply it, and the state and jump calls keep it in
 * step with the bar. Tinting swaps the stored drawable for a wrapped copy, so later calls act on
 * the tinted one.
 */
package com.heytap.nearx.uikit.internal.widget.seekbar

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.widget.SeekBar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat

/**
 * Tick marks of a seek bar: one tick mark drawable drawn at every step of the bar's range, with
 * an optional tint. The seek bar forwards its drawable state, jumps and draws to it.
 */
class AppCompatSeekBarHelper(private val view: SeekBar) {
    private var tickMark: Drawable? = null
    private var tickMarkTintList: ColorStateList? = null
    private var tickMarkTintMode: PorterDuff.Mode? = null
    private var hasTickMarkTint = false
    private var hasTickMarkTintMode = false

    fun setTickMark(tickMark: Drawable?) {
        // Detaches the previous drawable so it no longer invalidates this view.
        this.tickMark?.callback = null
        this.tickMark = tickMark
        if (tickMark != null) {
            tickMark.callback = view
            DrawableCompat.setLayoutDirection(tickMark, ViewCompat.getLayoutDirection(view))
            if (tickMark.isStateful) {
                tickMark.state = view.drawableState
            }
            // A tint set before the drawable was given is applied here as well.
            applyTickMarkTint()
        }
        view.invalidate()
    }

    fun setTickMarkTintList(tint: ColorStateList?) {
        tickMarkTintList = tint
        hasTickMarkTint = true
        applyTickMarkTint()
    }

    fun setTickMarkTintMode(tintMode: PorterDuff.Mode?) {
        tickMarkTintMode = tintMode
        hasTickMarkTintMode = true
        applyTickMarkTint()
    }

    private fun applyTickMarkTint() {
        val drawable = tickMark ?: return
        // Until a tint list or mode has been set, the drawable keeps its own colours.
        if (!hasTickMarkTint && !hasTickMarkTintMode) {
            return
        }
        // mutate keeps the tint off other drawables that share the same resource state.
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        if (hasTickMarkTint) {
            DrawableCompat.setTintList(wrapped, tickMarkTintList)
        }
        if (hasTickMarkTintMode) {
            tickMarkTintMode?.let { DrawableCompat.setTintMode(wrapped, it) }
        }
        if (wrapped.isStateful) {
            wrapped.state = view.drawableState
        }
        tickMark = wrapped
    }

    fun jumpDrawablesToCurrentState() {
        tickMark?.jumpToCurrentState()
    }

    fun drawableStateChanged() {
        val drawable = tickMark
        // setState returns true only when the drawable's look changed, so the view is invalidated
        // just then.
        if (drawable != null && drawable.isStateful && drawable.setState(view.drawableState)) {
            view.invalidateDrawable(drawable)
        }
    }

    /** Draws the tick mark at each of the max + 1 positions between the paddings. */
    fun drawTickMarks(canvas: Canvas) {
        val drawable = tickMark ?: return
        val count = view.max
        // A max of 0 or 1 draws no ticks.
        if (count <= 1) {
            return
        }
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        // A negative intrinsic size, meaning the drawable has none, gives a 2 px tick on that
        // axis.
        val halfW = if (w >= 0) w / 2 else 1
        val halfH = if (h >= 0) h / 2 else 1
        drawable.setBounds(-halfW, -halfH, halfW, halfH)
        // For example, width 300, paddings 10 and 10 and max 4 give spacing 70, with ticks at x
        // 10, 80, 150, 220 and 290, centred vertically.
        val spacing = (view.width - view.paddingLeft - view.paddingRight) / count.toFloat()
        val saveCount = canvas.save()
        canvas.translate(view.paddingLeft.toFloat(), view.height / 2f)
        for (i in 0..count) {
            drawable.draw(canvas)
            canvas.translate(spacing, 0f)
        }
        // Undoes the translations so later drawing starts from the original origin.
        canvas.restoreToCount(saveCount)
    }
}
