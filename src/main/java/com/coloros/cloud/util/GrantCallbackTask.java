/*
 * Runnable that calls the alert's callback.doAfterGranted, if one is set, when
 * PermissionRequestTask posts it to the main thread.
 */
package com.coloros.cloud.util;

class GrantCallbackTask implements Runnable {
	final PermissionRequestTask task;
	
	GrantCallbackTask(PermissionRequestTask task) {
		this.task = task;
	}
	
    @Override
    public void run() {
        if (task.dialog.callback != null) {
        	task.dialog.callback.doAfterGranted();
        }
    }
}
