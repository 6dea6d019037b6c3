package com.coloros.cloud.activity;

import android.view.View;

/**
 * Tapping the title of the account-devices sheet closes it.
 */
class MultiAccountCloseListener implements View.OnClickListener {
    final MultiAccountActivity activity;

    MultiAccountCloseListener(MultiAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
