/*
 * On click, reports dialog_expire as true through CloudUtils.reportCloudDialogResult, then calls
 * DialogHelper.jumpToStorageUpPage with the held context and false.
 */
package com.coloros.cloud.util;

import android.content.Context;
import android.content.DialogInterface;

import com.android.ex.chips.util.CloudUtils;

final class ExpireDialogListener implements DialogInterface.OnClickListener {

	final Context context;
	ExpireDialogListener(Context context) {
		this.context = context;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		CloudUtils.reportCloudDialogResult("dialog_expire", true);
		DialogHelper.jumpToStorageUpPage(context, false);
	
	}

}
