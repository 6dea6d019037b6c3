/*
 * Gives views a bounds-based outline and a state list animator. The animator is either inflated
 * from the android:stateListAnimator attribute or built here to drive the view's elevation from
 * its enabled and collapse states.
 */
package com.heytap.nearx.uikit.animation

import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.annotation.RequiresApi
import com.heytap.nearx.uikit.R

/**
 * Outline and elevation state animator helpers for views.
 */
@RequiresApi(21)
object ElevationHelper {
    /**
     * One-entry attribute array, so its value is read back at index 0.
     */
    private val stateListAnimatorAttr = intArrayOf(android.R.attr.stateListAnimator)

    /*
    * Set the outside line mode
    */
    @JvmStatic
    internal fun setBoundsOutline(view: View) {
        //Use the view's bounds as its outline
        view.outlineProvider = ViewOutlineProvider.BOUNDS
    }

    @JvmStatic
    fun loadStateListAnimator(
        view: View, attrs: AttributeSet?, defStyleAttr: Int,
        defStyleRes: Int
    ) {
        val context = view.context
        val a = context.obtainStyledAttributes(
            attrs,
            stateListAnimatorAttr, defStyleAttr, defStyleRes
        )

        try {
            // Replaces the view's animator only when the attribute resolves through attrs,
            // defStyleAttr or defStyleRes. recycle runs in finally even if inflation throws.
            if (a.hasValue(0)) {
                val sla = AnimatorInflater.loadStateListAnimator(context, a.getResourceId(0, 0))
                //控件状态改变 现在可以有动画的控制Animator drawable
                view.stateListAnimator = sla
            }
        } finally {
            a.recycle()
        }
    }

    @JvmStatic
    fun setElevationAnimator(view: View, elevation: Float) {
        val animDuration = view.resources
            .getInteger(R.integer.NXcolorAppBarElevationAnimDuration)
        val sla = StateListAnimator()

        // States are matched in the order they are added. An enabled view that is collapsible but
        // not collapsed animates to 0 elevation; the minus sign requires the state to be absent.
        // Any other enabled view animates to the given elevation.
        sla.addState(
            intArrayOf(
                android.R.attr.state_enabled,
                R.attr.NXcolorStateCollapsible,
                -R.attr.NXcolorStateCollapsed
            ),
            ObjectAnimator.ofFloat(view, "elevation", 0f).setDuration(animDuration.toLong())
        )
        sla.addState(
            intArrayOf(android.R.attr.state_enabled),
            ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(animDuration.toLong())
        )
        // The empty set matches everything else, such as a disabled view, and drops elevation to 0
        // with no animation.
        sla.addState(
            IntArray(0),
            ObjectAnimator.ofFloat(view, "elevation", 0f).setDuration(0)
        )
        view.stateListAnimator = sla
    }

}
