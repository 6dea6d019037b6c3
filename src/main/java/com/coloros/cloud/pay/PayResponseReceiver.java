/*
 * Receives payment broadcasts. Only on "nearme.pay.response" with error code 1001 does it ask its
 * PayManager to refresh the space status.
 */
package com.coloros.cloud.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coloros.cloud.util.LogUtil2;
import com.nearme.platform.opensdk.pay.PayResponse;

class PayResponseReceiver extends BroadcastReceiver {

    /**
     * The manager that registered this receiver, kept so that refreshSpace runs on it.
     */
    final PayManager manager;

    PayResponseReceiver(PayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String stringExtra = intent.getStringExtra("response");
        PayResponse response = PayResponse.parse(stringExtra);
        // When parsing yields null, the broadcast is dropped whatever its action.
        if (response == null) {
            return;
        }

        LogUtil2.debug("PayManager", "onReceive--action:" + action + ", mErrorCode:" + response.mErrorCode);
        // The other three actions registered by PayManager are logged but otherwise ignored.
        if ("nearme.pay.response".equals(action)) {
            if (response.mErrorCode == 1001) {
                manager.refreshSpace();
            }
        }
    }
}
