/*
 * Handles a click on any button of the permission alert: whatever `which` is, it dismisses the
 * dialog and then finishes the alert's activity.
 */
package com.coloros.cloud.util;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
	final RuntimePermissionAlert dialog;
	
	DialogClickListener(RuntimePermissionAlert dialog) {
		this.dialog = dialog;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	this.dialog.dismissDialog(dialog);
        this.dialog.activity.finish();
    }
}
