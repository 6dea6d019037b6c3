/*
 * Once the permission prompt is granted, starts login only if every required permission is now
 * held, and closes the request activity either way.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.util.RuntimePermissionAlert;

class PermissionGrantedCallback implements RuntimePermissionAlert.GrantedCallback {
    final PermissionRequestActivity activity;

    PermissionGrantedCallback(PermissionRequestActivity activity) {
        super();
        this.activity = activity;
    }

    public void doAfterGranted() {
        if (RuntimePermissionAlert.hasAllPermissions(activity)) {
            PermissionRequestActivity.handleLogin(activity);
        }
        activity.finish();
    }
}
