/*
 * Positive-button handler for the storage-full dialog. It reports true under
 * dialog_storage_notenough and then tries to open the clean-up screen of an external package,
 * passing this app as enter_from and DEEP_CLEAN set to 2.
 */
package com.coloros.cloud.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.ex.chips.util.CloudUtils;

final class StorageNotEnoughClickListener implements DialogInterface.OnClickListener {
    final Context context;

    StorageNotEnoughClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 记录弹窗结果
        CloudUtils.reportCloudDialogResult("dialog_storage_notenough", true);
        // 跳转到手机管家清理页面
        try {
            Intent intent = new Intent("com.oppo.cleandroid.ui.ClearMainActivity");
            intent.setPackage("com.coloros.phonemanager");
            intent.putExtra("enter_from", "com.coloros.cloud");
            intent.putExtra("DEEP_CLEAN", 2);
            // NEW_TASK is needed because the stored context need not be an Activity.
            // EXCLUDE_FROM_RECENTS keeps the clean-up screen out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // A missing target package or activity, or a null context, throws here and is caught
            // and logged instead of crashing the click.
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil2.error("DialogHelper", "jumpToFileCleanPage fail! e= " + e);
        }
    }
}
