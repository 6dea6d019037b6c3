/*
 * Click handler that reports a negative (false) result under dialog_space_will_notenough and does
 * nothing else. WillNotEnoughOkListener reports true instead and opens a page.
 */
package com.coloros.cloud.util;

import android.content.Context;
import android.content.DialogInterface;

import com.android.ex.chips.util.CloudUtils;

final class WillNotEnoughCancelListener implements DialogInterface.OnClickListener {
    final Context context;

    WillNotEnoughCancelListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 记录弹窗结果
        CloudUtils.reportCloudDialogResult("dialog_space_will_notenough", false);
    }
}
