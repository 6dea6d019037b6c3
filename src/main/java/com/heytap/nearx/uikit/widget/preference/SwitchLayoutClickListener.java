/*
 * Click listener on the switch area of a NearSwitchWithDividerPreference row. Each click calls
 * performSwitchClick, which runs the preference's inherited click handling.
 */
package com.heytap.nearx.uikit.widget.preference;

import android.view.View;

class SwitchLayoutClickListener implements android.view.View.OnClickListener {
    final NearSwitchWithDividerPreference preference;

    SwitchLayoutClickListener(NearSwitchWithDividerPreference nearswitchwithdividerpreference) {
        super();
        preference = nearswitchwithdividerpreference;
    }

    // android.view.View.OnClickListener
    @Override
    public void onClick(View view) {
        preference.performSwitchClick();
    }
}
