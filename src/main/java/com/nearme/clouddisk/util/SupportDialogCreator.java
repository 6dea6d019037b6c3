package com.nearme.clouddisk.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.heytap.nearx.uikit.widget.dialog.AlertController;
import com.heytap.nearx.uikit.widget.dialog.m;
import com.nearme.clouddisk.widget.common.ColorRotatingSpinnerDialog;

/**
 * Static factories for alert and progress dialogs. Each one returns null instead of building
 * anything when the context is null.
 */
public class SupportDialogCreator {
    private static final String TAG = "SupportDialogCreator";

    private SupportDialogCreator() {

    }

    // The builder exposes its alert parameters as fields, which are filled in directly
    public static m.a_2 createCustomDialog(Context context,
                                           boolean isCancelable, View contentView, String title, String msg,
                                           String positive, DialogInterface.OnClickListener positiveListener,
                                           String negative, DialogInterface.OnClickListener negativeListener) {
        // Callers must null-check the result.
        if (context == null) {
            return null;
        }
        m.a_2 builder = new m.a_2(context);
        builder.a.p = isCancelable;
        if (!TextUtils.isEmpty(title)) {
            builder.a.f = title;
        }
        // A content view takes precedence, so msg is ignored whenever contentView is non-null.
        if (contentView != null) {
            AlertController.a_2 params = builder.a;
            params.B = contentView;
            params.A = 0;
            params.G = false;
        } else if (!TextUtils.isEmpty(msg)) {
            builder.a.i = msg;
        }
        // A button is added only when its text is non-empty. A null listener is replaced with one
        // that only dismisses, so the button always closes the dialog.
        if (!TextUtils.isEmpty(positive)) {
            DialogInterface.OnClickListener localPositiveListener = positiveListener;
            if (positiveListener == null) {
                localPositiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }

            AlertController.a_2 params = builder.a;
            params.j = positive;
            params.k = localPositiveListener;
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

            AlertController.a_2 params = builder.a;
            params.l = negative;
            params.m_3 = localNegativeListener;
        }

        // The builder is returned unbuilt so the caller can adjust it before creating the dialog.
        return builder;
    }

    public static m createDeleteAlertDialog(Context context, String msg,
                                            String positive, DialogInterface.OnClickListener positiveListener) {
        if (context == null) {
            return null;
        }

        m.a_2 builder = new m.a_2(context);
        // msg is set even when it is null or empty, unlike in the other factories.
        builder.a.i = msg;
        builder.a(2);
        AlertController.a_2 params = builder.a;
        // positive and positiveListener go into the same fields that createMessageDialog fills
        // from neutral, not the ones it fills from positive.
        params.n = positive;
        params.o = positiveListener;
        // This button's listener does nothing itself.
        builder.a(2131755171,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.d(Gravity.BOTTOM);
        builder.a.ga = true;
        return builder.a();
    }

    /**
     * This builds and returns the dialog itself, unlike createCustomDialog. Buttons and content
     * follow the same rules as createCustomDialog, with a neutral button added.
     */
    public static m createMessageDialog(Context context, boolean isCancelable,
                                        View contentView, String title, String msg,
                                        String positive, DialogInterface.OnClickListener positiveListener,
                                        String negative, DialogInterface.OnClickListener negativeListener,
                                        String neutral, DialogInterface.OnClickListener neutralListener,
                                        DialogInterface.OnCancelListener onCancelListener) {
        if (context == null) {
            return null;
        }
        m.a_2 builder = new m.a_2(context);
        AlertController.a_2 params = builder.a;
        params.p = isCancelable;
        params.ga = true;
        // The cancel listener is registered only for a cancelable dialog. If one is passed
        // together with isCancelable false, it is dropped.
        if (isCancelable && onCancelListener != null) {
            params.q = onCancelListener;
        }
        if (!TextUtils.isEmpty(title)) {
            builder.a.f = title;
        }
        if (contentView != null) {
            AlertController.a_2 viewParams = builder.a;
            viewParams.B = contentView;
            viewParams.A = 0;
            viewParams.G = false;
        } else if (!TextUtils.isEmpty(msg)) {
            builder.a.i = msg;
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

            AlertController.a_2 positiveParams = builder.a;
            positiveParams.j = positive;
            positiveParams.k = localPositiveListener;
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

            AlertController.a_2 negativeParams = builder.a;
            negativeParams.l = negative;
            negativeParams.m_3 = localNegativeListener;
        }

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

            AlertController.a_2 neutralParams = builder.a;
            neutralParams.n = neutral;
            neutralParams.o = localNeutralListener;
        }
        return builder.a();
    }

    public static ColorRotatingSpinnerDialog createProgressingDialog(Context context,
            final DialogInterface.OnCancelListener onCancelListener) {
        // A titleResId of 0 is skipped by the check below, so this overload shows no title.
        return createProgressingDialog(context, 0, onCancelListener);
    }

    public static ColorRotatingSpinnerDialog createProgressingDialog(Context context, int titleResId,
            final DialogInterface.OnCancelListener onCancelListener) {
        ColorRotatingSpinnerDialog progressingDialog = new ColorRotatingSpinnerDialog(context);

        // The dialog is made cancelable only when a listener is given. Otherwise it keeps its
        // default cancelable state.
        if (onCancelListener != null) {
            progressingDialog.setCancelable(true);
            progressingDialog.setOnCancelListener(onCancelListener);
        }

        // Zero and negative ids mean no title.
        if (titleResId > 0) {
            progressingDialog.setTitle(titleResId);
        }

        return progressingDialog;
    }
}
