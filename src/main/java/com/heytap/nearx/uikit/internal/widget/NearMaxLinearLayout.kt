/*
 * Caps a dialog container's height. It measures normally, then measures again at a portrait or
 * landscape maximum height if the first result is taller than that limit.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.heytap.nearx.uikit.R

/**
 * Parent LinearLayout of dialog. This can limit the dialog's maximum height
 * when the height of this parent view needs to be adjust.
 */
class NearMaxLinearLayout : LinearLayout {

    private val context: Context

    constructor(context: Context) : super(context) {
        this.context = context
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val dm = getContext().resources.displayMetrics
        val metricProtH_beyondW = dm.widthPixels < dm.heightPixels

        val dialogMaxH: Int
        val specMode = MeasureSpec.getMode(widthMeasureSpec)
        // The first pass uses the parent's specs. Its measured width is reused as an exact width
        // so the second pass keeps that width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val injectViewW = measuredWidth
        val injectViewH = measuredHeight

        val exactlyW = MeasureSpec.makeMeasureSpec(injectViewW, MeasureSpec.EXACTLY)
        // Portrait applies only when width is strictly less than height, so a square screen uses
        // the landscape limit. Example: a limit of 800 px and a measured height of 1000 px give an
        // exact 800 px height, while 600 px is kept.
        if (metricProtH_beyondW)
            dialogMaxH = this.context.resources.getDimensionPixelOffset(R.dimen.nx_dialog_max_height)
        else
            dialogMaxH = this.context.resources.getDimensionPixelOffset(R.dimen.nx_dialog_max_height_landscape)
        if (injectViewH > dialogMaxH)
            super.onMeasure(exactlyW, MeasureSpec.makeMeasureSpec(dialogMaxH, MeasureSpec.EXACTLY))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = context
    }
}
