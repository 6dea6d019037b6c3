/*
 * On a dialog click, records that the CTA dialog was shown, grants this app's package each
 * permission the alert reports as missing, then runs the alert's granted callback if one is set.
 */
package com.coloros.cloud.util;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.android.ex.chips.util.CloudUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PermissionGrantListener implements DialogInterface.OnClickListener {
	final RuntimePermissionAlert dialog;
	
	PermissionGrantListener(RuntimePermissionAlert dialog) {
		this.dialog = dialog;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        PersistPrefUtils.markCtaDialogShown(this.dialog.activity);
        PackageManager pm = this.dialog.activity.getPackageManager();
        List<String> permissions = new ArrayList<String>();
        // Fills the empty list with the permissions checkMissingPermissions reports for the
        // activity; with none, the loop grants nothing and only the callback runs.
        this.dialog.checkMissingPermissions(this.dialog.activity, permissions);
        
        Iterator iterator = permissions.iterator();
        while (iterator.hasNext()) {
        	String permission = (String) iterator.next();
        	// Calls PackageManager.grantRuntimePermission through CloudUtils.invokeVoidMethod with
        	// the application package name, the permission and the user handle for uid 0.
        	CloudUtils.invokeVoidMethod(
                    "android.content.pm.PackageManager",
                    pm,
                    "grantRuntimePermission",
                    new Class[] { String.class, String.class, UserHandle.class },
                    new Object[] { this.dialog.activity.getApplicationContext().getPackageName(),
                            permission, UserHandle.getUserHandleForUid(0) });
        }
        
        if (this.dialog.callback != null) {
        	this.dialog.callback.doAfterGranted();
        }
    }
}
