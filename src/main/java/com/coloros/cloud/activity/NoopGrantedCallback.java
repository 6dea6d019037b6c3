/*
 * Permission callback that takes no action after the grant; the activity argument is ignored.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.util.RuntimePermissionAlert;

class NoopGrantedCallback implements RuntimePermissionAlert.GrantedCallback {
    NoopGrantedCallback(AddSharedMembersActivity activity) {
    }

    @Override
    public void doAfterGranted() {
    }
}
