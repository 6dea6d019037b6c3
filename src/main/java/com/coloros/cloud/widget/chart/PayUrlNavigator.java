/*
 * Main-thread step that opens the pay URL in a web page using the combo view's context, with an
 * empty title. An empty URL opens nothing.
 */
package com.coloros.cloud.widget.chart;

import android.text.TextUtils;

import com.coloros.cloud.util.CloudUtils;

class PayUrlNavigator
        implements Runnable {

    final PayUrlLoader owner;
    final String url;

    PayUrlNavigator(PayUrlLoader owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(url)) {
            CloudUtils.openWebPageWithTitle(owner.view.mContext,
                    url, "", null);
        }
    }
}
