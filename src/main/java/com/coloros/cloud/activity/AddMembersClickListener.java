/*
 * Click handler that starts the custom SMS intent action through the add-members activity, using
 * request code 101 to identify the returned result.
 */
package com.coloros.cloud.activity;

import android.content.Intent;
import android.view.View;

class AddMembersClickListener implements View.OnClickListener {
    final AddSharedMembersActivity activity;

    AddMembersClickListener(AddSharedMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("oppo.intent.action.OPPO_FOR_SMS");
        activity.startActivityForResultSafely(intent, 101);
    }
}
