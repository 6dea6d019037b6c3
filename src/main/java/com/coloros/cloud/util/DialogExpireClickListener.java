/*
 * Click handler that reports a negative (false) dialog result. It uses key dialog_expire when
 * expire is true and dialog_will_expire when it is false, with the choice fixed at construction.
 */
package com.coloros.cloud.util;

import android.content.Context;
import android.content.DialogInterface;

import com.android.ex.chips.util.CloudUtils;

final class DialogExpireClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final boolean expire;

    DialogExpireClickListener(boolean expire, Context context) {
        this.expire = expire;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 记录弹窗结果
        if (expire) {
            CloudUtils.reportCloudDialogResult("dialog_expire", false);
        } else {
            CloudUtils.reportCloudDialogResult("dialog_will_expire", false);
        }
    }
}
