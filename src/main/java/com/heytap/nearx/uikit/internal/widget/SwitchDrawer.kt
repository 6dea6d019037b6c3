/*
 * Declares the drawing strategy a switch view delegates to. Implementations set a SwitchBean's
 * resting state, build and run toggle animations against the view, paint onto a canvas, and report
 * the thumb's bounds.
 */
package com.heytap.nearx.uikit.internal.widget

import android.graphics.Canvas
import android.graphics.RectF
import android.view.View

interface SwitchDrawer {

    fun reset()

    fun updateBean(checked: Boolean, bean: SwitchBean)

    fun updateBeanForView(checked: Boolean, view: View, bean: SwitchBean)

    fun <T : View> startAnimation(
        view: T,
        isChecked: Boolean,
        animate: Boolean,
        bean: SwitchBean
    )

    fun <T : View> initAnimators(view: T)

    fun cancelAnimation()

    fun getBounds(): RectF

    fun draw(
        canvas: Canvas,
        checked: Boolean,
        animate: Boolean,
        isRtl: Boolean,
        bean: SwitchBean
    )
}
