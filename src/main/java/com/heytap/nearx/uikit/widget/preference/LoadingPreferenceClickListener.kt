/*
 * Forwards each click to NearMultilevelSwitchLoadingPreference.doNothing with the preference given
 * at construction; the clicked view is ignored.
 */
package com.heytap.nearx.uikit.widget.preference

import android.view.View

internal class LoadingPreferenceClickListener(private val preference: NearMultilevelSwitchLoadingPreference) : View.OnClickListener {

    override fun onClick(v: View) {
        NearMultilevelSwitchLoadingPreference.doNothing(preference)
    }
}
