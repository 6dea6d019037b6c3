package com.heytap.nearx.uikit.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

/**
 * An alert dialog that shows a rotating spinner. A subclass may put its own view (with a spinner
 * of its own) in place with setView before onCreate; without one, a plain indeterminate spinner
 * is the content.
 */
public class NearRotatingSpinnerDialog extends NearAlertDialog {

    private boolean hasContentView;

    public NearRotatingSpinnerDialog(Context context) {
        super(context);
    }

    public NearRotatingSpinnerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setView(View view) {
        hasContentView = view != null;
        super.setView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!hasContentView) {
            ProgressBar spinner = new ProgressBar(getContext());
            spinner.setIndeterminate(true);
            super.setView(spinner);
        }
        super.onCreate(savedInstanceState);
    }
}
