/*
 * Creates a SpinnerDelegate for a Context, in either indeterminate or determinate mode.
 */
package com.heytap.nearx.uikit.internal.widget.spinner

import android.content.Context

interface SpinnerFactory {
	fun createSpinner(context: Context, indeterminate: Boolean): SpinnerDelegate
}
