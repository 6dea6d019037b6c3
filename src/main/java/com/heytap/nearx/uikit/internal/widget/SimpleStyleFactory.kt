/*
 * Spinner factory whose spinners are always RotatingRingDrawable instances built from the caller's
 * context and indeterminate flag.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import com.heytap.nearx.uikit.internal.widget.spinner.RotatingRingDrawable
import com.heytap.nearx.uikit.internal.widget.spinner.SpinnerDelegate
import com.heytap.nearx.uikit.internal.widget.spinner.SpinnerFactory

internal class SimpleStyleFactory : SpinnerFactory {
    override fun createSpinner(context: Context, indeterminate: Boolean): SpinnerDelegate {
        return RotatingRingDrawable(context, indeterminate)
    }
}
