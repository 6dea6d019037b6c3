/*
 * Dialog button listener with an empty onClick, so pressing its button runs no extra code here.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class TransferOwnerCancelListener implements DialogInterface.OnClickListener {
    TransferOwnerCancelListener(SharedMemberActivity activity) {
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
