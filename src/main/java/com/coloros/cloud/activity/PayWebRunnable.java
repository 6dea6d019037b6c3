/*
 * On the main thread, if the storage settings activity is alive, hides its loading dialog and
 * opens the chosen pay URL as a titled web page; an empty URL stops after the dialog is hidden.
 */
package com.coloros.cloud.activity;

import android.text.TextUtils;

import com.coloros.cloud.util.CloudUtils;

class PayWebRunnable implements Runnable {
    final String payUrl;
    final PayUrlRunnable payUrlRunnable;

    @Override // java.lang.Runnable
    public void run() {
        if (this.payUrlRunnable.activity.isActivityAlive()) {
            this.payUrlRunnable.activity.hideLoadingDialog();
            if (TextUtils.isEmpty(this.payUrl)) {
                return;
            }
            CloudUtils.openWebPageWithTitle(this.payUrlRunnable.activity.activityContext, this.payUrl, "", null);
        }
    }

    PayWebRunnable(PayUrlRunnable payUrlRunnable, String str) {
        this.payUrlRunnable = payUrlRunnable;
        this.payUrl = str;
    }
}
