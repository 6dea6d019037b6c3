/*
 * A spinner dialog whose body is a horizontal progress bar, updated through setProgress. A back
 * press is reported to the supplied cancel listener before the base class handles it.
 */
package com.coloros.cloud.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.heytap.nearx.uikit.widget.dialog.NearRotatingSpinnerDialog;

public class CloudBackCancelDialog extends NearRotatingSpinnerDialog {
    private DialogInterface.OnCancelListener mCancelListener;
    /** The dialog's content: the progress in percent, 0 to 100. */
    private final ProgressBar mProgressBar;

    public CloudBackCancelDialog(Context context, DialogInterface.OnCancelListener cancelListener) {
        super(context, NearAlertDialog.resolveDialogTheme(context, 0));
        this.mCancelListener = cancelListener;
        mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        setView(mProgressBar);
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    @Override
    public void onBackPressed() {
        // The listener is called only while the dialog is showing. A null listener is allowed, and
        // then back gets only the default handling.
        if (isShowing() && mCancelListener != null) {
            mCancelListener.onCancel(this);
        }
        // The base handling runs after the listener, so the listener still sees the dialog in its
        // showing state.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
