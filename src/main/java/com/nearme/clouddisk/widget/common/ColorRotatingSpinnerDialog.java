package com.nearme.clouddisk.widget.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.heytap.nearx.uikit.widget.dialog.NearRotatingSpinnerDialog;

/**
 * Only the three-argument constructor can enable the cancel button; the other two leave
 * mCancelable false.
 */
public class ColorRotatingSpinnerDialog extends NearRotatingSpinnerDialog {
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
        super(context, NearAlertDialog.resolveDialogTheme(context, 0));
        mCancelable = cancelable;
        mCancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(2131492964, null);
        mBody = (LinearLayout) view.findViewById(2131296424);
        Resources res = getContext().getResources();
        // The bottom padding depends on whether a button will sit below the body.
        if (mCancelable) {
            mBody.setPadding(0, res.getDimensionPixelSize(2131165684), 0, res.getDimensionPixelSize(2131165681));
        } else {
            mBody.setPadding(0, res.getDimensionPixelSize(2131165684), 0, res.getDimensionPixelSize(2131165683));
        }
        // The view and the button are both set before super.onCreate runs, so keep that order when
        // adding more setup.
        this.setView(view);
        if (mCancelable) {
            setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(2131755171), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The button only forwards to the listener, which may be null.
                    if (mCancelListener != null) {
                        mCancelListener.onCancel(dialog);
                    }
                }
            });
        }
        super.onCreate(savedInstanceState);
    }
}
