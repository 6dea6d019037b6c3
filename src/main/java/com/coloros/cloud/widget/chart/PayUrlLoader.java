/*
 * Background step of the upgrade button. It picks the A/B-test pay URL when one is set, otherwise
 * the default web pay URL. It then hands the URL to PayUrlNavigator on the main thread.
 */
package com.coloros.cloud.widget.chart;

import android.text.TextUtils;

import com.coloros.cloud.abtest.AbtestHelper;
import com.coloros.cloud.developer.sync.ThreadUtils;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.LogUtil2;

class PayUrlLoader
        implements Runnable {

    final CloudSpaceComboView view;

    PayUrlLoader(CloudSpaceComboView view) {
        this.view = view;
    }

    @Override
    public void run() {
        final String url;
        String abUrl = AbtestHelper.getInstance().getPayUrl();
        // A null or empty A/B-test URL falls back to the default.
        if (TextUtils.isEmpty(abUrl)) {
            url = DefaultURLFactory.getInstance().getWebPayUrl();
        } else {
            url = abUrl;
            LogUtil2.debug("CloudSpaceComboView", "jump abtest Pay");
        }
        ThreadUtils.runOnMainThread(new PayUrlNavigator(this, url));
    }
}
