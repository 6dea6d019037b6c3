/*
 * Handles the confirm dialog for clearing accounts. It asks MultiAccountManager to close the
 * account string chosen by the caller, shows a long toast, dismisses the dialog and finishes the
 * account activity.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.multiaccount.MultiAccountManager;

class ConfirmClearAccountListener implements DialogInterface.OnClickListener {
    final MultiAccountClickListener parentListener;
    final String accountName;

    ConfirmClearAccountListener(MultiAccountClickListener listener, String account) {
        parentListener = listener;
        accountName = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MultiAccountManager.getInstance().closeOtherDeviceAccount(accountName);
        Toast.makeText(CloudApplication.appContext, parentListener.accountActivity.getString(R.string.begin_clear), Toast.LENGTH_LONG).show();
        dialog.dismiss();
        parentListener.accountActivity.finish();
    }
}
