/*
 * Click handler that reports a positive (true) result under dialog_space_notenough, then calls
 * DialogHelper.jumpToStorageUpPage with the stored context. The report comes first, so it is sent
 * even if the jump fails.
 */
package com.coloros.cloud.util;

import android.content.Context;
import android.content.DialogInterface;

import com.android.ex.chips.util.CloudUtils;

final class NotEnoughOkListener implements DialogInterface.OnClickListener {
    final Context context;

    NotEnoughOkListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 记录弹窗结果
        CloudUtils.reportCloudDialogResult("dialog_space_notenough", true);
        DialogHelper.jumpToStorageUpPage(context, false);
    }
}
