/*
 * Guide callback that only holds the guide activity, which the click span reads back through a
 * cast.
 */
package com.coloros.cloud.activity;

class CloudSwitchGuideCallback implements CloudSwitchGuideActivity.GuideCallback {
    final CloudSwitchGuideActivity activity;

    CloudSwitchGuideCallback(CloudSwitchGuideActivity activity) {
        this.activity = activity;
    }
}
