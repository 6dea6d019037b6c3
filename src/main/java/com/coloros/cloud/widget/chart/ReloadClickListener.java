/*
 * Handles the dialog's reload choice. When the combo view's context is a
 * BaseSupportPreferenceActivity, it shows that activity's loading dialog and runs SpaceLoadTask in
 * the background. Any other context does nothing.
 */
package com.coloros.cloud.widget.chart;

import android.content.DialogInterface;

import com.coloros.cloud.activity.BaseSupportPreferenceActivity;
import com.coloros.cloud.util.ThreadUtils;

class ReloadClickListener
        implements DialogInterface.OnClickListener {

    final CloudSpaceComboView view;

    ReloadClickListener(CloudSpaceComboView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (view.mContext != null
                && view.mContext instanceof BaseSupportPreferenceActivity) {
            BaseSupportPreferenceActivity loadingActivity =
                    (BaseSupportPreferenceActivity) view.mContext;
            // SpaceLoadTask later posts HideLoadingTask on every path, which dismisses this
            // loading dialog.
            loadingActivity.showLoadingDialog(false, 0);
            ThreadUtils.runInBackground(new SpaceLoadTask(view, loadingActivity));
        }
    }
}
