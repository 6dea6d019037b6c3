/*
 * Runnable that starts a payment through PayManager. When that call returns true, it sends message
 * 2101 to the handler with the URL as obj and the stored int as arg1.
 */
package com.coloros.cloud.web.js;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.coloros.cloud.pay.PayManager;
import com.nearme.platform.opensdk.pay.PayRequest;

final class PayResultTask implements Runnable {
    final Context context;
    final PayRequest request;
    final Handler handler;
    final String url;
    final int resultArg;

    PayResultTask(Context context, PayRequest request, Handler handler, String url, int arg) {
        this.context = context;
        this.request = request;
        this.handler = handler;
        this.url = url;
        this.resultArg = arg;
    }

    @Override
    public void run() {
        //启动支付
        if (PayManager.pay(context, request)) {
            if (handler != null) {
                Message message = Message.obtain(handler, 2101);
                message.obj = url;
                message.arg1 = resultArg;
                handler.sendMessage(message);
            }
        }
    }
}
