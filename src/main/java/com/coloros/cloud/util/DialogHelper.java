package com.coloros.cloud.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.coloros.cloud.R;
import com.heytap.nearx.uikit.widget.dialog.m;

public class DialogHelper {

    public static m showMessageDialog(Context context, String size, DialogInterface.OnDismissListener listener) {
        m.a_2 builder = new m.a_2(context,R.style.COUI_Theme_UpdateDialog);
        builder.c(R.string.data_will_not_backup);
        String text = context.getString(R.string.data_not_backup_message, size);
        builder.a.i = text;
        builder.c(R.string.ok,new WillNotEnoughOkListener(context));
        builder.a(android.R.string.cancel,new WillNotEnoughCancelListener(context));
        builder.a.r = listener;
        builder.a.p = true;
        builder.a.ga = true;
        m dialog = builder.a();
        dialog.show();
        return dialog;
    }


    public static m showOkDialog(Context context, String text, DialogInterface.OnClickListener okOnClickListener) {
        m.a_2 builder = new m.a_2(context);
        builder.a.f = text;
        builder.c(context.getString(R.string.dialog_way_to_ok), okOnClickListener);
        builder.a(context.getString(R.string.dialog_way_to_cancel), new DismissClickListener());
        m dialog = builder.a();
        dialog.show();
        return dialog;
    }


    public static m showCleanConfirmDialog(Context context, DialogInterface.OnDismissListener listener) {
        m.a_2 builder = new m.a_2(context,R.style.COUI_Theme_UpdateDialog);
        builder.c(R.string.charge_cancel_auto_save_dialog_title);
        String text = context.getString(R.string.charge_cancel_auto_save_dialog_msg);
        builder.a.i = text;
        builder.c(R.string.ok,new NotEnoughOkListener(context));
        builder.a(android.R.string.cancel,new NotEnoughCancelListener(context));
        builder.a.r = listener;
        builder.a.p = true;
        builder.a.ga = true;
        m dialog = builder.a();
        dialog.show();
        return dialog;
    }

    public static m showPhoneStorageNotEnoughDialog(Context context, boolean isSupportClean, DialogInterface.OnDismissListener listener) {
        LogUtil2.debug("DialogHelper", "showPhoneStorageNotEnoughDialog isSupportClean = " + isSupportClean);
        m.a_2 builder = new m.a_2(context,R.style.COUI_Theme_UpdateDialog);
        builder.c(R.string.storage_not_enough);
        int negativeContent = isSupportClean ? android.R.string.cancel : android.R.string.ok;
        if (isSupportClean) {
            builder.c(R.string.clean_now_title,new StorageNotEnoughClickListener(context));
        }
        builder.a(negativeContent,new StorageFullDialogListener(context));
        builder.a.r = listener;
        builder.a.p = true;
        builder.a.ga = true;
        m dialog = builder.a();
        dialog.show();
        return dialog;
    }

    static void jumpToStorageUpPage(Context context, boolean autoPay) {
        LogUtil2.debug("DialogHelper", "jumpToStorageUpPage fail! autoPay= " + autoPay);
        Intent intent = new Intent("com.coloros.cloud.STORAGE_UP");
        intent.setPackage("com.coloros.cloud");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (autoPay) {
            intent.putExtra("autoPay", true);
        }
        context.startActivity(intent);
    }

    public static m showStorageUpDialog(Context context, String message, final boolean isDefaultSpace, DialogInterface.OnDismissListener dismissListener) {
        m.a_2 builder = new m.a_2(context,R.style.COUI_Theme_UpdateDialog);

        if (isDefaultSpace) {
            builder.c(R.string.header_title_default_storge_space);
            builder.c(R.string.i_close, new ExpireDialogListener(context));
        } else {
            builder.c(R.string.coupon_not_enough);
            builder.c(R.string.not_now, new WillExpireDialogListener(context));
        }
        builder.a.i = message;

        builder.a(R.string.just_buy, new DialogExpireClickListener(isDefaultSpace, context));

        builder.a.p = false;
        builder.a.r = dismissListener;
        builder.a.ga = true;

        m dialog = builder.a();
        dialog.show();
        return dialog;
    }
}
