/*
 * Click handler for the history error layout: it asks the activity to retry loading history, then
 * hides the error layout.
 */
package com.coloros.cloud.activity;

import android.view.View;

class ContactHistoryClearClickListener implements View.OnClickListener {
    final ContactHistoryActivity activity;

    ContactHistoryClearClickListener(ContactHistoryActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        ContactHistoryActivity.retryLoadHistory(this.activity);
        this.activity.errorLayout.setVisibility(View.GONE);
    }
}
