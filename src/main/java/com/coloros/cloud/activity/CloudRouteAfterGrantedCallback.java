/*
 * Permission-granted callback for the cloud route screen. It forwards the module name and key held
 * by its privacy callback to the route activity's doAfterRuntimePermissionGranted.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.util.RuntimePermissionAlert;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

class CloudRouteAfterGrantedCallback implements RuntimePermissionAlert.GrantedCallback {
    final CloudRoutePrivacyCallback callback;
    final boolean checked;
    final NearAlertDialog dialog;

    CloudRouteAfterGrantedCallback(CloudRoutePrivacyCallback callback, boolean checked, NearAlertDialog dialog) {
        this.callback = callback;
        this.checked = checked;
        this.dialog = dialog;
    }

    /**
     * The activity, name and key are read through the privacy callback when this runs, not copied
     * at construction.
     */
    public void doAfterGranted() {
        this.callback.activity.doAfterRuntimePermissionGranted(this.callback.moduleName, this.callback.moduleKey);
    }
}
