/*
 * Builds the app's dialogs from a few strings, an optional custom view and click listeners. Alert
 * dialogs are configured by writing straight into the builder's P parameter fields, and each text
 * value that is null or empty simply leaves that title, message or button out. A button that has
 * text but no listener gets one that just dismisses the dialog. The alert factories return null
 * for a null context, so callers must check the result.
 */
package com.nearme.clouddisk.util;

import com.coloros.cloud.R;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.heytap.nearx.uikit.widget.dialog.AlertController;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.nearme.clouddisk.widget.common.ColorRotatingSpinnerDialog;

public class SupportDialogCreator {
    private static final String TAG = "SupportDialogCreator";

    /**
     * Private constructor: only the static factories are offered.
     */
    private SupportDialogCreator() {

    }

    // The builder exposes its alert parameters as fields, which are filled in directly
    public static NearAlertDialog.Builder createCustomDialog(Context context,
                                           boolean isCancelable, View contentView, String title, String msg,
                                           String positive, DialogInterface.OnClickListener positiveListener,
                                           String negative, DialogInterface.OnClickListener negativeListener) {
        // A null context yields null rather than a builder, so callers must null-check before
        // calling create or show.
        if (context == null) {
            return null;
        }
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(context);
        builder.P.mCancelable = isCancelable;
        if (!TextUtils.isEmpty(title)) {
            builder.P.mTitle = title;
        }
        // A custom view wins over the message: when contentView is set, msg is ignored even if it
        // is non-empty. The layout resource id is zeroed and view spacing is turned off so that
        // the given view is used as the content with no extra spacing.
        if (contentView != null) {
            AlertController.AlertParams params = builder.P;
            params.mView = contentView;
            params.mViewLayoutResId = 0;
            params.mHasViewSpacing = false;
        } else if (!TextUtils.isEmpty(msg)) {
            builder.P.mMessage = msg;
        }
        if (!TextUtils.isEmpty(positive)) {
            DialogInterface.OnClickListener localPositiveListener = positiveListener;
            // With text but no listener, a default listener dismisses the dialog so the button
            // still closes it; a supplied listener is stored as is and is not wrapped.
            if (positiveListener == null) {
                localPositiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }

            AlertController.AlertParams params = builder.P;
            params.mPositiveButtonText = positive;
            params.mPositiveButtonListener = localPositiveListener;
        }
        // The negative button follows the same rule: empty text means no button, and a null
        // listener means dismiss on click.
        if (!TextUtils.isEmpty(negative)) {
            DialogInterface.OnClickListener localNegativeListener = negativeListener;
            if (negativeListener == null) {
                localNegativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }

            AlertController.AlertParams params = builder.P;
            params.mNegativeButtonText = negative;
            params.mNegativeButtonListener = localNegativeListener;
        }

        // Returned unbuilt so the caller can still change settings before calling create; nothing
        // here shows the dialog.
        return builder;
    }

    /**
     * Builds a bottom-anchored confirmation dialog whose confirm action sits in the neutral slot
     * and whose second button is a cancel button using the cd_cancel string. Unlike
     * createCustomDialog, msg and positive are set without emptiness checks, and the listener is
     * stored as given even if it is null.
     */
    public static NearAlertDialog createDeleteAlertDialog(Context context, String msg,
                                            String positive, DialogInterface.OnClickListener positiveListener) {
        if (context == null) {
            return null;
        }

        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(context);
        builder.P.mMessage = msg;
        builder.setDialogType(2);
        AlertController.AlertParams params = builder.P;
        params.mNeutralButtonText = positive;
        params.mNeutralButtonListener = positiveListener;
        // The cancel button is given an empty listener, so clicking it runs no caller code.
        builder.setNegativeButton(R.string.cd_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setWindowGravity(Gravity.BOTTOM);
        builder.P.mForceDismiss = true;
        // Unlike createCustomDialog, this returns the created dialog; the caller still has to show
        // it.
        return builder.create();
    }

    /**
     * Works like createCustomDialog but adds a third, neutral button and a cancel listener, and it
     * returns the created dialog instead of the builder. For example, title "Delete?", positive
     * "OK" with a null listener, and null negative and neutral give a titled dialog with a single
     * OK button that just dismisses it.
     */
    public static NearAlertDialog createMessageDialog(Context context, boolean isCancelable,
                                        View contentView, String title, String msg,
                                        String positive, DialogInterface.OnClickListener positiveListener,
                                        String negative, DialogInterface.OnClickListener negativeListener,
                                        String neutral, DialogInterface.OnClickListener neutralListener,
                                        DialogInterface.OnCancelListener onCancelListener) {
        if (context == null) {
            return null;
        }
        NearAlertDialog.Builder builder = new NearAlertDialog.Builder(context);
        AlertController.AlertParams params = builder.P;
        params.mCancelable = isCancelable;
        params.mForceDismiss = true;
        // The cancel listener is attached only when the dialog is cancelable; with isCancelable
        // false it is dropped.
        if (isCancelable && onCancelListener != null) {
            params.mOnCancelListener = onCancelListener;
        }
        if (!TextUtils.isEmpty(title)) {
            builder.P.mTitle = title;
        }
        // As in createCustomDialog, a non-null contentView replaces the message.
        if (contentView != null) {
            AlertController.AlertParams viewParams = builder.P;
            viewParams.mView = contentView;
            viewParams.mViewLayoutResId = 0;
            viewParams.mHasViewSpacing = false;
        } else if (!TextUtils.isEmpty(msg)) {
            builder.P.mMessage = msg;
        }
        if (!TextUtils.isEmpty(positive)) {
            DialogInterface.OnClickListener localPositiveListener = positiveListener;
            if (positiveListener == null) {
                localPositiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                };
            }

            AlertController.AlertParams positiveParams = builder.P;
            positiveParams.mPositiveButtonText = positive;
            positiveParams.mPositiveButtonListener = localPositiveListener;
        }
        if (!TextUtils.isEmpty(negative)) {
            DialogInterface.OnClickListener localNegativeListener = negativeListener;
            if (negativeListener == null) {
                localNegativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }

            AlertController.AlertParams negativeParams = builder.P;
            negativeParams.mNegativeButtonText = negative;
            negativeParams.mNegativeButtonListener = localNegativeListener;
        }

        // The neutral button follows the same rule: empty text skips it, and a null listener
        // dismisses the dialog.
        if (!TextUtils.isEmpty(neutral)) {
            DialogInterface.OnClickListener localNeutralListener = neutralListener;
            if (neutralListener == null) {
                localNeutralListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }

            AlertController.AlertParams neutralParams = builder.P;
            neutralParams.mNeutralButtonText = neutral;
            neutralParams.mNeutralButtonListener = localNeutralListener;
        }
        return builder.create();
    }

    public static ColorRotatingSpinnerDialog createProgressingDialog(Context context,
            final DialogInterface.OnCancelListener onCancelListener) {
        // Passing 0 as the title id fails the positive id check below, so the spinner gets no
        // title.
        return createProgressingDialog(context, 0, onCancelListener);
    }

    /**
     * Makes a rotating-spinner dialog but does not show it. It is made cancelable only when a
     * cancel listener is passed; otherwise its cancelable setting is left untouched. A titleResId
     * of 0 or less sets no title.
     */
    public static ColorRotatingSpinnerDialog createProgressingDialog(Context context, int titleResId,
            final DialogInterface.OnCancelListener onCancelListener) {
        ColorRotatingSpinnerDialog progressingDialog = new ColorRotatingSpinnerDialog(context);

        if (onCancelListener != null) {
            progressingDialog.setCancelable(true);
            progressingDialog.setOnCancelListener(onCancelListener);
        }

        if (titleResId > 0) {
            progressingDialog.setTitle(titleResId);
        }

        return progressingDialog;
    }
}
