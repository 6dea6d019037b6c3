/*
 * Runs a prepared payment on the handler thread. Only when PayManager.pay returns true does it
 * send the handler a message with what 2101, nextUrl as obj and finishCurPage as arg1. Its fields
 * are fixed at construction, and the PayJsApi argument is not kept.
 */
package com.coloros.cloud.webext.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.coloros.cloud.pay.PayManager;
import com.heytap.webview.extension.jsapi.JsApiHost;
import com.nearme.platform.opensdk.pay.PayRequest;

class PayRunnable implements Runnable {
    final Handler handler;
    final int finishCurPage;
    final PayRequest payRequest;
    final JsApiHost request;
    final String nextUrl;

    PayRunnable(PayJsApi payJsApi, JsApiHost jsApiRequest, PayRequest payRequest, Handler handler, String nextUrl, int finishCurPage) {
        this.request = jsApiRequest;
        this.payRequest = payRequest;
        this.handler = handler;
        this.nextUrl = nextUrl;
        this.finishCurPage = finishCurPage;
    }

    public void run() {
        // The activity is read when the runnable runs, not when it was posted, so it can differ
        // from the one PayJsApi checked; it is passed to PayManager.pay as is.
        Activity activity = request.getActivity();
        if (PayManager.pay(activity, payRequest) && handler != null) {
            Message message = Message.obtain(handler, 2101);
            message.obj = nextUrl;
            message.arg1 = finishCurPage;
            handler.sendMessage(message);
        }
    }
}
