/*
 * Adds payment follow-up to the web fragment. Message 2101 registers a broadcast receiver for the
 * pay-response action, carrying a next URL and a finish flag. When the broadcast's parsed error
 * code is 1001 or 50002, the receiver opens the next URL in a new pay activity. If the flag is 1,
 * it also finishes the host activity. One receiver is created and then reused with new parameters,
 * and onDestroy unregisters it.
 */
package com.coloros.cloud.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;

import com.coloros.cloud.util.CommonJumpHelper;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.platform.opensdk.pay.PayResponse;

@Deprecated
public class CloudWebPayFragment extends BaseWebFragment {
    private String tag = "Web.CloudWebPayFragment";

    private PayResponseReceiver payReceiver;

    /**
     * synchronized covers the check-then-create on payReceiver. An empty nextUrl is ignored, so an
     * existing receiver keeps its earlier parameters.
     */
    private synchronized void registerPayReceiver(String nextUrl, int finishWhenPaySuccess) {
        if (TextUtils.isEmpty(nextUrl)) {
            return;
        }

        if (payReceiver == null) {
            try {
                payReceiver = new PayResponseReceiver(nextUrl, finishWhenPaySuccess);
                IntentFilter filter = new IntentFilter();
                filter.addAction("nearme.pay.response");
                activity.registerReceiver(payReceiver, filter);
            } catch (Exception e) {
                LogUtil2.error(tag, "registerPayListener failed. error = " + e.getMessage());
            }
        } else {
            // A later 2101 message replaces the URL and flag on the existing receiver instead of
            // registering another, so only the latest values are used.
            payReceiver.setParams(nextUrl, finishWhenPaySuccess);
        }
    }

    @Override
    protected void openInNewWindow(String url) {
        // Opens URLs in a new pay activity, passing an empty string and the fragment's
        // methodClassNames.
        CommonJumpHelper.startWebPayActivity(activity, url, "", methodClassNames);
    }

    @Override
    protected void initHandler() {
        // Replaces the base handler so messages reach this class's handleFragmentMessage override.
        messageHandler = new PayHandler(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PayResponseReceiver receiver = this.payReceiver;
        // Unregisters only when both receiver and activity exist; clearing payReceiver makes a
        // repeat call do nothing.
        if (receiver != null) {
            Activity currentActivity = this.activity;
            if (currentActivity != null) {
                currentActivity.unregisterReceiver(receiver);
                payReceiver = null;
            }
        }
    }

    @Override
    protected void handleFragmentMessage(Message msg) {
        // The base class handles every message first; for 2101, obj carries the next URL and arg1
        // carries the finish flag.
        super.handleFragmentMessage(msg);
        if (msg.what == 2101) {
            LogUtil2.info(tag, "handleFragmentMessage MSG_ID_PAY_NEXT_URL");
            // The receiver is registered on the activity, so the fragment needs one and must be
            // attached.
            if (activity != null && isAdded()) {
                registerPayReceiver((String) msg.obj, msg.arg1);
            }
        }
    }

    private class PayResponseReceiver extends BroadcastReceiver {
        private String nextUrl;
        private int finishOnSuccess;

        public PayResponseReceiver(String nextUrl, int finish) {
            this.nextUrl = nextUrl;
            finishOnSuccess = finish;
        }

        public void setParams(String url, int b) {
            nextUrl = url;
            finishOnSuccess = b;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The response extra is parsed before the action is checked.
            PayResponse response = PayResponse.parse(intent.getStringExtra("response"));

            LogUtil2.debug(tag, "onReceive--action:" + action);
            if ("nearme.pay.response".equals(action)) {
                int errorCode = response.mErrorCode;
                // Only codes 1001 and 50002 continue; any other code leaves the page unchanged.
                if (errorCode == 1001 ||
                        errorCode == 50002) {
                    if (!TextUtils.isEmpty(nextUrl)) {
                        openInNewWindow(nextUrl);
                        // With a flag of 1 the current activity closes after the new one starts;
                        // any other value keeps it open.
                        if (finishOnSuccess == 1) {
                            activity.finish();
                        }
                    } else {
                        LogUtil2.error(tag, "before OpenWebActivity, nextUrl is empty.");
                    }
                }
            }
        }
    }
}
