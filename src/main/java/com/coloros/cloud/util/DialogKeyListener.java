/*
 * Makes the Back key on the permission alert dismiss the dialog and finish its activity, the same
 * steps DialogClickListener takes on a click.
 */
package com.coloros.cloud.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
	final RuntimePermissionAlert dialog;
	
	DialogKeyListener(RuntimePermissionAlert dialog) {
		this.dialog = dialog;
	}
	
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the Back key-down acts, so the matching key-up does not repeat it; other keys
        // return false and are left unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 点击返回键退出应用
            this.dialog.dismissDialog(dialog);
            this.dialog.activity.finish();
            return true;
        }
        return false;
    }
}
