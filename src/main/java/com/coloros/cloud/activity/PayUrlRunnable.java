/*
 * Picks the pay page URL, preferring the A/B test URL and falling back to the default web pay URL
 * when that is null or empty, then passes it to PayWebRunnable on the main thread.
 */
package com.coloros.cloud.activity;

import android.text.TextUtils;

import com.coloros.cloud.abtest.AbtestHelper;
import com.coloros.cloud.developer.sync.ThreadUtils;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.LogUtil2;

class PayUrlRunnable implements Runnable {
    final StorageSettingsActivityNew activity;

    @Override // java.lang.Runnable
    public void run() {
        String payUrl = AbtestHelper.getInstance().getPayUrl();
        if (TextUtils.isEmpty(payUrl)) {
            payUrl = DefaultURLFactory.getInstance().getWebPayUrl();
        } else {
            LogUtil2.debug("StorageSettingsActivityNew", "jump abtest Pay");
        }
        LogUtil2.debug("StorageSettingsActivityNew", "jump2PayWeb = " + payUrl);
        // The fallback may itself be empty; PayWebRunnable then only hides the loading dialog.
        ThreadUtils.runOnMainThread(new PayWebRunnable(this, payUrl));
    }

    PayUrlRunnable(StorageSettingsActivityNew storageSettingsActivityNew) {
        this.activity = storageSettingsActivityNew;
    }
}
