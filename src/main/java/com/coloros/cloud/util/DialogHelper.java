/*
 * Builds and shows NearAlertDialog prompts and can launch the storage upgrade screen by intent.
 * Each show method configures a builder, sets some fields of its params object P directly, then
 * creates and shows the dialog. It returns the dialog so the caller can keep or dismiss it. Button
 * actions go to listener objects built here around the given context.
 */
package com.coloros.cloud.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.coloros.cloud.R;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

public class DialogHelper {

    /**
     * size is substituted into the data_not_backup_message format string. The listener runs
     * whenever the dialog is dismissed, and the dialog is set cancelable.
     */
    public static NearAlertDialog showMessageDialog(Context context, String size, DialogInterface.OnDismissListener listener) {
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(context,R.style.COUI_Theme_UpdateDialog);
        builder.setTitle(R.string.data_will_not_backup);
        String text = context.getString(R.string.data_not_backup_message, size);
        builder.P.mMessage = text;
        builder.setPositiveButton(R.string.ok,new WillNotEnoughOkListener(context));
        builder.setNegativeButton(android.R.string.cancel,new WillNotEnoughCancelListener(context));
        builder.P.mOnDismissListener = listener;
        builder.P.mCancelable = true;
        builder.P.mForceDismiss = true;
        NearAlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }


    /**
     * Uses the default theme and puts text in the title, with no message. Cancel gets a
     * DismissClickListener, while OK runs the caller's listener.
     */
    public static NearAlertDialog showOkDialog(Context context, String text, DialogInterface.OnClickListener okOnClickListener) {
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(context);
        builder.P.mTitle = text;
        builder.setPositiveButton(context.getString(R.string.dialog_way_to_ok), okOnClickListener);
        builder.setNegativeButton(context.getString(R.string.dialog_way_to_cancel), new DismissClickListener());
        NearAlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }


    /**
     * Same setup as showMessageDialog, but with a fixed message and the NotEnough listeners
     * instead of the WillNotEnough ones.
     */
    public static NearAlertDialog showCleanConfirmDialog(Context context, DialogInterface.OnDismissListener listener) {
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(context,R.style.COUI_Theme_UpdateDialog);
        builder.setTitle(R.string.charge_cancel_auto_save_dialog_title);
        String text = context.getString(R.string.charge_cancel_auto_save_dialog_msg);
        builder.P.mMessage = text;
        builder.setPositiveButton(R.string.ok,new NotEnoughOkListener(context));
        builder.setNegativeButton(android.R.string.cancel,new NotEnoughCancelListener(context));
        builder.P.mOnDismissListener = listener;
        builder.P.mCancelable = true;
        builder.P.mForceDismiss = true;
        NearAlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static NearAlertDialog showPhoneStorageNotEnoughDialog(Context context, boolean isSupportClean, DialogInterface.OnDismissListener listener) {
        LogUtil2.debug("DialogHelper", "showPhoneStorageNotEnoughDialog isSupportClean = " + isSupportClean);
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(context,R.style.COUI_Theme_UpdateDialog);
        builder.setTitle(R.string.storage_not_enough);
        // With clean support the dialog has a clean-now button plus Cancel. Without it, it shows
        // only one button labelled OK, which still uses StorageFullDialogListener.
        int negativeContent = isSupportClean ? android.R.string.cancel : android.R.string.ok;
        if (isSupportClean) {
            builder.setPositiveButton(R.string.clean_now_title,new StorageNotEnoughClickListener(context));
        }
        builder.setNegativeButton(negativeContent,new StorageFullDialogListener(context));
        builder.P.mOnDismissListener = listener;
        builder.P.mCancelable = true;
        builder.P.mForceDismiss = true;
        NearAlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity, and
     * setPackage limits resolution of the action to that one package.
     */
    static void jumpToStorageUpPage(Context context, boolean autoPay) {
        LogUtil2.debug("DialogHelper", "jumpToStorageUpPage fail! autoPay= " + autoPay);
        Intent intent = new Intent("com.coloros.cloud.STORAGE_UP");
        intent.setPackage("com.coloros.cloud");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The extra is added only when true, so a receiver sees it absent, not false, otherwise.
        if (autoPay) {
            intent.putExtra("autoPay", true);
        }
        context.startActivity(intent);
    }

    public static NearAlertDialog showStorageUpDialog(Context context, String message, final boolean isDefaultSpace, DialogInterface.OnDismissListener dismissListener) {
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(context,R.style.COUI_Theme_UpdateDialog);

        // isDefaultSpace picks the title and the positive button. The just-buy button is always
        // present, and its listener is told which case applies.
        if (isDefaultSpace) {
            builder.setTitle(R.string.header_title_default_storge_space);
            builder.setPositiveButton(R.string.i_close, new ExpireDialogListener(context));
        } else {
            builder.setTitle(R.string.coupon_not_enough);
            builder.setPositiveButton(R.string.not_now, new WillExpireDialogListener(context));
        }
        builder.P.mMessage = message;

        builder.setNegativeButton(R.string.just_buy, new DialogExpireClickListener(isDefaultSpace, context));

        // Unlike the other dialogs here, this one is set not cancelable.
        builder.P.mCancelable = false;
        builder.P.mOnDismissListener = dismissListener;
        builder.P.mForceDismiss = true;

        NearAlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
