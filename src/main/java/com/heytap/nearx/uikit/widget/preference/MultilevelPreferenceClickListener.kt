/*
 * Forwards each click to NearMultilevelSwitchPreference.doNothing with the preference given at
 * construction, ignoring the clicked view.
 */
package com.heytap.nearx.uikit.widget.preference

import android.view.View

internal class MultilevelPreferenceClickListener(private val preference: NearMultilevelSwitchPreference) : View.OnClickListener {

    override fun onClick(v: View) {
        NearMultilevelSwitchPreference.doNothing(preference)
    }
}
