/*
 * On click, only reports dialog_storage_notenough as false through
 * CloudUtils.reportCloudDialogResult; the held context is stored but never read.
 */
package com.coloros.cloud.util;

import android.content.Context;
import android.content.DialogInterface;

import com.android.ex.chips.util.CloudUtils;

final class StorageFullDialogListener implements DialogInterface.OnClickListener {
	final Context context;

	StorageFullDialogListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CloudUtils.reportCloudDialogResult("dialog_storage_notenough", false);
	}
}
