package com.coloros.cloud.util;

import android.content.Context;
import android.content.DialogInterface;

import com.android.ex.chips.util.a_2;

final class WillExpireDialogListener implements DialogInterface.OnClickListener {
	final Context context;

	/**
	 * The context is kept so the click can pass it to DialogHelper.
	 */
	WillExpireDialogListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		a_2.a("dialog_will_expire", true);
		// Passes true here, where ExpireDialogListener passes false.
		DialogHelper.access$3400(context, true);
			
	}
}
