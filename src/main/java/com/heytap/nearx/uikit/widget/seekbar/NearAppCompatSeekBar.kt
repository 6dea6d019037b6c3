package com.heytap.nearx.uikit.widget.seekbar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import com.heytap.nearx.uikit.internal.widget.seekbar.AppCompatSeekBarHelper

/**
 * Seek bar whose tick marks come from AppCompatSeekBarHelper; the helper only tracks state and
 * draws because this view forwards those callbacks to it.
 */
open class NearAppCompatSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    private val mAppCompatSeekBarHelper = AppCompatSeekBarHelper(
        this
    )

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Runs after super so the tick mark drawable gets the view's freshly updated drawable
        // state.
        mAppCompatSeekBarHelper.drawableStateChanged()
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        // Lets the tick mark skip any state-change animation when the view's own drawables jump.
        mAppCompatSeekBarHelper.jumpDrawablesToCurrentState()
    }

    /**
     * Holds this view's monitor for the whole draw, so other synchronized members of the view
     * can't run mid-draw.
     */
    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn after super.onDraw, so tick marks paint over the track and thumb.
        mAppCompatSeekBarHelper.drawTickMarks(canvas)
    }

    /**
     * Sets the view's tick mark used for the default step size
     *
     * @param drawable tick mark drawable
     */
    fun setTickMarkCompat(drawable: Drawable) {
        mAppCompatSeekBarHelper.setTickMark(drawable)
    }

    /**
     * Defines the tint to apply to the tick mark
     *
     * @param tint tint to apply
     */
    fun setTickMarkTintListCompat(tint: ColorStateList) {
        mAppCompatSeekBarHelper.setTickMarkTintList(tint)
    }

    /**
     * Defines the blending mode used to apply the tint to the tick mark
     *
     * @param tintMode blending mode used to apply the tint
     */
    fun setTickMarkTintModeCompat(tintMode: PorterDuff.Mode) {
        mAppCompatSeekBarHelper.setTickMarkTintMode(tintMode)
    }
}
