/*
 * Click listener that NearSwitchWithDividerPreference attaches to the row's main layout. Its
 * onClick body is empty, so a click there starts no preference action of its own.
 */
package com.heytap.nearx.uikit.widget.preference;

import android.view.View;

class MainLayoutClickListener implements android.view.View.OnClickListener {
    final NearSwitchWithDividerPreference preference;

    MainLayoutClickListener(NearSwitchWithDividerPreference nearswitchwithdividerpreference) {
        super();
        preference = nearswitchwithdividerpreference;
    }

    // android.view.View.OnClickListener
    @Override
    public void onClick(View view) {
    }
}
