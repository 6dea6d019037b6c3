/*
 * Permission-granted callback that ignores its activity argument and does nothing after a grant.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.util.RuntimePermissionAlert;

class CloudSwitchGuidePermissionCallback implements RuntimePermissionAlert.GrantedCallback {
    CloudSwitchGuidePermissionCallback(CloudSwitchGuideActivity activity) {
    }

    @Override
    public void doAfterGranted() {
    }
}
