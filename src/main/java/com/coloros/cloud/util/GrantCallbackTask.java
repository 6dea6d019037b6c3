package com.coloros.cloud.util;

class GrantCallbackTask implements Runnable {
	final PermissionRequestTask task;
	
	GrantCallbackTask(PermissionRequestTask task2) {
		this.task = task2;
	}
	
    @Override
    public void run() {
        // Runs on whichever thread posts this task. A null callback is skipped.
        if (task.dialog.callback != null) {
        	task.dialog.callback.doAfterGranted();
        }
    }
}
