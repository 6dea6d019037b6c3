/*
 * Repaints a checkbox row whenever the box reports a new state: the view two levels above the box
 * gets the selected drawable for state 2 and the plain item drawable for any other state.
 */
package com.heytap.nearx.uikit.internal.widget.preference

import android.view.View
import com.heytap.nearx.uikit.R
import com.heytap.nearx.uikit.internal.widget.InnerCheckBox
import com.heytap.nearx.uikit.widget.NearCheckBox

/**
 * The checkBox view must be a NearCheckBox whose grandparent is a View, or the casts in
 * onStateChanged throw ClassCastException.
 */
internal class CheckBoxGroupStateListener(private val checkBox: View) : InnerCheckBox.OnStateChangeListener {

    override fun onStateChanged(buttonView: InnerCheckBox, newState: Int) {
        InnerCheckBox.getSelectAllState()
        if (newState == 2) {
            (checkBox as NearCheckBox).parent.parent.also {
                (it as View).setBackgroundResource(R.drawable.nx_group_list_selector_item_select)
            }
        } else {
            (checkBox as NearCheckBox).parent.parent.also {
                (it as View).setBackgroundResource(R.drawable.nx_group_list_selector_item)
            }
        }
    }
}
