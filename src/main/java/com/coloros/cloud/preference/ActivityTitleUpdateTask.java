/*
 * Runnable posted to the UI thread by CloudSpaceQueryTask once the auto-renew lookup finishes; it
 * writes the due-date label into the host task's TextView, showing either a renewal message or the
 * formatted due date.
 */
package com.coloros.cloud.preference;

import android.app.Activity;
import android.widget.TextView;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;

class ActivityTitleUpdateTask implements Runnable {
    final CloudSpaceQueryTask host;

    final Activity activity;

    final boolean isAutoRenew;

    ActivityTitleUpdateTask(CloudSpaceQueryTask host, Activity activity, boolean isAutoRenew) {
        this.host = host;
        this.activity = activity;
        this.isAutoRenew = isAutoRenew;
    }

    @Override
    public void run() {
        // Skips all work once the activity is destroyed, because the background query may finish
        // after the screen is gone.
        if (!activity.isDestroyed()) {
            String dueDateString;
            if (isAutoRenew) {
                dueDateString = CloudApplication.appContext.getString(R.string.continue_renew);
            } else {
                // Fills the package end-time template with the due date the host task was created
                // with.
                dueDateString = String.format(CloudApplication.appContext.getString(R.string.package_end_time), host.dueDateText);
            }

            TextView dueDateView = host.dueDateView;
            if (null != dueDateView) {
                dueDateView.setText(dueDateString);
            }
        }
    }
}
