/*
 * Shows a toast with the cloud_auto_turn_on_other_module text through the stored context;
 * LoginRunnable posts it to the main thread.
 */
package com.coloros.cloud.util;

import android.content.Context;

import com.coloros.cloud.R;

class ShowToastRunnable implements Runnable {
    final Context context;

    ShowToastRunnable(LoginRunnable loginRunnable, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ToastUtils.showToast(context, context.getString(R.string.cloud_auto_turn_on_other_module));
    }
}
