/*
 * Same as CompatSearchViewFactory: each createSpinner call returns a new RotatingRingDrawable
 * built from the given context and the indeterminate flag.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import com.heytap.nearx.uikit.internal.widget.spinner.RotatingRingDrawable
import com.heytap.nearx.uikit.internal.widget.spinner.SpinnerDelegate
import com.heytap.nearx.uikit.internal.widget.spinner.SpinnerFactory

class DefaultSearchViewFactory : SpinnerFactory {

    override fun createSpinner(context: Context, isIndetermine: Boolean): SpinnerDelegate {
        return RotatingRingDrawable(context,isIndetermine)
    }

}
