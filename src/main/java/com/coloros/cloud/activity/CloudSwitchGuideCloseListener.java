/*
 * Click listener that closes the switch guide screen by finishing its activity.
 */
package com.coloros.cloud.activity;

import android.view.View;

class CloudSwitchGuideCloseListener implements View.OnClickListener {
    final CloudSwitchGuideActivity activity;

    CloudSwitchGuideCloseListener(CloudSwitchGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
