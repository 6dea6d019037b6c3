/*
 * Turns DeveloperManager callbacks into screen updates and toasts. Every status change first
 * refreshes the preferences through updatePreferenceStates. An upload that ends in STATUS_ERROR
 * with last error 0 is reported as a success, worded by enableUpload, and RESET to INITED reports
 * a finished clean.
 */
package com.coloros.cloud.developer;

import com.coloros.cloud.R;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudUtils2;

class DeveloperStatusListener implements DeveloperManager.StatusListener {
    final DeveloperActivity activity;

    /**
     * Create a listener
     *
     * @param activity reference to the hosting Activity
     */
    DeveloperStatusListener(DeveloperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatusChanged(int oldStatus, int newStatus) {
        activity.updatePreferenceStates(newStatus);
        if ((oldStatus == DeveloperManager.STATUS_UPLOADING) &&
                (newStatus == DeveloperManager.STATUS_ERROR)) {
            // Any non-zero last error after an upload gives no toast in this method.
            if ((activity.manager != null) &&
                    (activity.manager.getLastError() == 0)) {
                CloudUtils2.showShortToastById(
                        activity.getHostContext(), DeveloperManager.enableUpload ?
                        R.string.developer_toast_push_success : R.string.developer_toast_keep_success);
            }
        } else if ((oldStatus == DeveloperManager.STATUS_RESET) &&
                (newStatus == DeveloperManager.STATUS_INITED)) {
            // Uses the application context rather than the activity's host context.
            CloudUtils2.showShortToastById(CloudApplication.appContext,
                    R.string.developer_toast_clean_success);
        }
    }

    @Override
    public void onErrorCode(int errorCode) {
        // Codes 1, 2 and 4 share one generic toast; ERROR_IO and ERROR_PERMISION each get their
        // own, and any other code shows nothing.
        switch (errorCode) {
            case 1:
            case 2:
            case 4:
                CloudUtils2.showShortToastById(
                        activity.getHostContext(), R.string.developer_toast_task_error);
                break;
            case DeveloperManager.ERROR_IO:
                CloudUtils2.showShortToastById(
                        activity.getHostContext(), R.string.developer_toast_tape_error);
                break;
            case DeveloperManager.ERROR_PERMISION:
                CloudUtils2.showShortToastById(
                        activity.getHostContext(), R.string.developer_toast_push_error);
                break;
        }
    }
}
