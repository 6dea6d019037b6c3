/*
 * Flips the checked state of the bound view on each click; the cast at click time requires that
 * view to implement Checkable.
 */
package com.heytap.nearx.uikit.widget.preference

import android.view.View
import android.widget.Checkable

internal class CheckableToggleListener(private val view: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        val checkableView = view as Checkable
        checkableView.isChecked = !checkableView.isChecked
    }
}
