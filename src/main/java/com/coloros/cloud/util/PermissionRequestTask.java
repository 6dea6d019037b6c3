/*
 * Requests the alert's missing permissions, or, when none are missing, runs the granted callback,
 * either posted to the main thread or directly.
 */
package com.coloros.cloud.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

class PermissionRequestTask implements Runnable {
	final RuntimePermissionAlert dialog;
	final Activity activity;
	final boolean needCallback;
	
	PermissionRequestTask(RuntimePermissionAlert dialog, Activity activity, boolean needCallback) {
		this.dialog = dialog;
		this.activity = activity;
		this.needCallback = needCallback;
	}
	
    @Override
    public void run() {
        List<String> permissions = new ArrayList<String>();
        // Missing permissions are checked against this task's activity, while the request below
        // goes through the alert's activity with request code 1001.
        dialog.checkMissingPermissions(activity, permissions);
        if (!permissions.isEmpty()) {
            String[] array = new String[permissions.size()];
            permissions.toArray(array);
            dialog.activity.requestPermissions(array, 1001);
        } else if (needCallback) {
        	ThreadUtils.runOnMainThread(new GrantCallbackTask(this));
        } else {
        	if (dialog.callback != null) {
        		dialog.callback.doAfterGranted();
        	}
        }
    }
}
