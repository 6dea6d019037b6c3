/*
 * On click, reports dialog_will_expire as true through CloudUtils.reportCloudDialogResult, then
 * calls DialogHelper.jumpToStorageUpPage with the held context and true.
 */
package com.coloros.cloud.util;

import android.content.Context;
import android.content.DialogInterface;

import com.android.ex.chips.util.CloudUtils;

final class WillExpireDialogListener implements DialogInterface.OnClickListener {
	final Context context;

	WillExpireDialogListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CloudUtils.reportCloudDialogResult("dialog_will_expire", true);
		DialogHelper.jumpToStorageUpPage(context, true);
			
	}
}
