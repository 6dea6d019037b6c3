/*
 * Spinner factory whose spinners are always MaterialProgressDrawable instances built from the
 * caller's context and indeterminate flag.
 */
package com.heytap.nearx.uikit.internal.widget

import android.content.Context
import com.heytap.nearx.uikit.internal.widget.spinner.MaterialProgressDrawable
import com.heytap.nearx.uikit.internal.widget.spinner.SpinnerDelegate
import com.heytap.nearx.uikit.internal.widget.spinner.SpinnerFactory

internal class DefaultStyleFactory : SpinnerFactory {
    override fun createSpinner(context: Context, indeterminate: Boolean): SpinnerDelegate {
        return MaterialProgressDrawable(context, indeterminate)
    }
}
