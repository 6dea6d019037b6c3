/*
 * Shows a rotating-spinner progress dialog whose body comes from its own layout, with an optional
 * cancel button. The three-argument constructor decides whether it can be cancelled. onCreate
 * reads that flag twice: once to pick the bottom padding, and once to add a button that forwards
 * clicks to the stored cancel listener.
 */
package com.nearme.clouddisk.widget.common;

import com.coloros.cloud.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.heytap.nearx.uikit.widget.dialog.NearRotatingSpinnerDialog;

public class ColorRotatingSpinnerDialog extends NearRotatingSpinnerDialog {
    /**
     * Read only in onCreate. When true, the body gets the cancelable bottom padding and the dialog
     * gets a cancel button. The theme constructor leaves it at its default of false.
     */
    private boolean mCancelable;
    private OnCancelListener mCancelListener;
    private LinearLayout mBody;

    public ColorRotatingSpinnerDialog(Context context) {
        super(context);
        mCancelable = false;
    }

    public ColorRotatingSpinnerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 当前构造函数为选择显示和隐藏的进度条
     */
    public ColorRotatingSpinnerDialog(Context context, boolean cancelable,
                                      OnCancelListener cancelListener) {
        // The theme comes from NearAlertDialog.resolveDialogTheme with a zero resource id, not
        // from the caller.
        super(context, NearAlertDialog.resolveDialogTheme(context, 0));
        mCancelable = cancelable;
        mCancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_rotating_spinner, null);
        mBody = (LinearLayout) view.findViewById(R.id.body);
        Resources res = getContext().getResources();
        // Both branches use the same top padding. Only the bottom value differs.
        if (mCancelable) {
            mBody.setPadding(0, res.getDimensionPixelSize(R.dimen.spinner_dialog_padding_top), 0, res.getDimensionPixelSize(R.dimen.spinner_dialog_padding_bottom_cancelable));
        } else {
            mBody.setPadding(0, res.getDimensionPixelSize(R.dimen.spinner_dialog_padding_top), 0, res.getDimensionPixelSize(R.dimen.spinner_dialog_padding_bottom));
        }
        this.setView(view);
        if (mCancelable) {
            // The cancel action sits in the positive button slot. A click passes this dialog to
            // the listener, and the call is skipped when no listener was given.
            setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.cd_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mCancelListener != null) {
                        mCancelListener.onCancel(dialog);
                    }
                }
            });
        }
        // Called last so the view and button set above are already in place when the parent's
        // creation step runs.
        super.onCreate(savedInstanceState);
    }
}
