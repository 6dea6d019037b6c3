/*
 * Routes clicks to performSwitchClick on the view given at construction, not on the clicked one;
 * that view must be a NearLoadingSwitch.
 */
package com.heytap.nearx.uikit.widget.preference

import android.view.View
import androidx.preference.PreferenceViewHolder
import com.heytap.nearx.uikit.widget.NearLoadingSwitch

internal class LoadingSwitchClickListener(holder: PreferenceViewHolder, private val view: View) : View.OnClickListener {

    override fun onClick(v: View) {
        (view as NearLoadingSwitch).performSwitchClick()
    }
}
