/*
 * Click handler that finishes the contact-merge activity whenever the bound view is clicked.
 */
package com.coloros.cloud.activity;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final ContactMergeProcessActivity activity;

    FinishClickListener(ContactMergeProcessActivity contactMergeProcessActivity) {
        this.activity = contactMergeProcessActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
