/*
 * Makes a new RotatingRingDrawable as the spinner on each call, passing through the given context
 * and whether the spinner should be indeterminate.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import com.heytap.nearx.uikit.internal.widget.spinner.RotatingRingDrawable
import com.heytap.nearx.uikit.internal.widget.spinner.SpinnerDelegate
import com.heytap.nearx.uikit.internal.widget.spinner.SpinnerFactory

class CompatSearchViewFactory : SpinnerFactory {

    override fun createSpinner(context: Context,isIndetermine: Boolean): SpinnerDelegate {
        return RotatingRingDrawable(context,isIndetermine)
    }

}
