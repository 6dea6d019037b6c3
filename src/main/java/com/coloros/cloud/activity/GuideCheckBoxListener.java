/*
 * Mirrors the guide checkbox into the activity's mChecked flag: state 2 sets it true, and any
 * other state sets it false.
 */
package com.coloros.cloud.activity;

import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;

class GuideCheckBoxListener implements InnerCheckBox.OnStateChangeListener {
    final CloudModuleSwitchGuideActivity activity;

    GuideCheckBoxListener(CloudModuleSwitchGuideActivity activity) {
        this.activity = activity;
    }

    public void onStateChanged(InnerCheckBox box, int state) {
        this.activity.mChecked = state == 2;
    }
}
