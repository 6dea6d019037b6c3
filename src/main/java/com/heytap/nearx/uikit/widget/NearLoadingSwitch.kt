/*
 * Extends the switch so a user tap starts a loading indicator instead of flipping the switch,
 * which flips only when loading is stopped with toggleState true. A theme-specific delegate,
 * picked once at construction, reads the style, animates and draws the indicator. The shared
 * LoadingState holds the indicator's drawable, scale, alpha and rotation. Calls go startLoading,
 * then stopLoading, and the listener is told of each transition.
 */
package com.heytap.nearx.uikit.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import com.heytap.nearx.uikit.AppThemeManager
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.utils.DrawableUtils
import com.heytap.nearx.uikit.internal.widget.LoadingState
import com.heytap.nearx.uikit.internal.widget.LoadingSwitchAnimatorTheme1
import com.heytap.nearx.uikit.internal.widget.LoadingSwitchAnimatorTheme2
import com.heytap.nearx.uikit.internal.widget.LoadingSwitchAnimatorTheme3
import com.heytap.nearx.uikit.internal.widget.LoadingSwitchAnimatorTheme4
import com.heytap.nearx.uikit.internal.widget.LoadingSwitchDelegate

open class NearLoadingSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NearSwitch(context, attrs, defStyleAttr) {
    /**
     * Chosen once from the app theme type, with the fourth animator as the fallback for any other
     * theme, so a later theme change does not swap it.
     */
    private val delegate: LoadingSwitchDelegate = if (AppThemeManager.isTypeOne()) {
        LoadingSwitchAnimatorTheme1()
    } else if (AppThemeManager.isTypeTwo()) {
        LoadingSwitchAnimatorTheme2()
    } else if (AppThemeManager.isTypeThree()) {
        LoadingSwitchAnimatorTheme3()
    } else {
        LoadingSwitchAnimatorTheme4()
    }
    private val loadingState = LoadingState()
    private var loading = false
    /**
     * Each of these setters writes into the shared LoadingState and invalidates, so changing
     * scale, alpha or rotation repaints the indicator on the next frame.
     */
    var loadingScale: Float
        get() = loadingState.getScale()
        set(value) {
            loadingState.setScale(value)
            invalidate()
        }
    var loadingAlpha: Float
        get() = loadingState.getAlpha()
        set(value) {
            loadingState.setAlpha(value)
            invalidate()
        }
    var loadingRotation: Float
        get() = loadingState.getRotation()
        set(value) {
            loadingState.setRotation(value)
            invalidate()
        }
    var onLoadingStateChangedListener: LoadingStateListener? = null

    init {
        // The delegate supplies the default style resource, so the loading drawable falls back to
        // that style when the layout sets none.
        val a =
            context.obtainStyledAttributes(attrs, R.styleable.NearLoadingSwitch, defStyleAttr, delegate.getStyleResId())
        loadingState.setLoadingDrawable(DrawableUtils.getDrawable(context, a, R.styleable.NearLoadingSwitch_nxLoadingDrawable))
        a.recycle()
        // Runs only after the drawable is stored in loadingState.
        delegate.initAnimator(this)
    }

    fun stopLoading(toggleState: Boolean) {
        // Does nothing when not loading, so repeated calls fire onLoadingStop only once; the
        // toggle happens before the listener hears of the stop.
        if (loading) {
            loading = false
            delegate.hide(loadingState)
            if (toggleState) {
                toggle()
            }
            onLoadingStateChangedListener?.onLoadingStop()
        }
    }

    fun startLoading() {
        // Repeated starts and starts on a disabled switch do nothing, so onLoadingStart fires once
        // per loading cycle.
        if (!loading && isEnabled) {
            loading = true
            delegate.show(loadingState)
            onLoadingStateChangedListener?.onLoadingStart()
        }
    }

    /** A tap routed from elsewhere (e.g. the preference row) acts as a tap on the switch. */
    fun performSwitchClick() {
        startLoading()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Returning false without calling super keeps the superclass from ever handling the
            // release, so a tap starts loading rather than acting as a normal switch press.
            MotionEvent.ACTION_UP -> {
                startLoading()
                return false
            }
        }
        return super.onTouchEvent(event)
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Leaving hover also starts loading; the event is still passed to super afterwards.
            MotionEvent.ACTION_HOVER_EXIT -> {
                startLoading()
            }
        }
        return super.dispatchHoverEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        // The indicator is drawn after the switch, inside the rectangle from getCircleRect(), so
        // it sits on top.
        super.onDraw(canvas)
        delegate.draw(canvas, loadingState, getCircleRect())
    }

    interface LoadingStateListener {
        fun onLoadingStop()

        fun onLoadingStart()
    }
}
