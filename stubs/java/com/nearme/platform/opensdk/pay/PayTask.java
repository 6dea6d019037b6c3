/*
 * Stand-in for the pay SDK (com.nearme.platform.opensdk.pay), an outside library that is not
 * available here. There is no pay app: pay() takes the order and answers at once with the
 * broadcast the pay app would send, "nearme.pay.response". It answers unpaid (code 1004); only a
 * test's own call to setResultForTest gives another code (e.g. 1001, paid).
 */
package com.nearme.platform.opensdk.pay;

import android.content.Context;
import android.content.Intent;

public class PayTask {
    private static volatile int nextResult = PayResponse.CODE_UNPAID;
    private static volatile PayRequest lastRequest;

    private final Context context;
    private final PayRequest request;
    private final int requestCode;

    public PayTask(Context context, PayRequest request, int requestCode) {
        this.context = context;
        this.request = request;
        this.requestCode = requestCode;
    }

    /**
     * Returns true when the order was handed on (a context and a request are given); the result
     * follows as the broadcast.
     */
    public boolean pay() {
        if (context == null || request == null) {
            return false;
        }
        lastRequest = request;
        PayResponse response = new PayResponse();
        response.mErrorCode = nextResult;
        response.mMsg = nextResult == PayResponse.CODE_SUCCESS ? "paid" : "unpaid";
        Intent intent = new Intent("nearme.pay.response");
        intent.setPackage(context.getPackageName());
        intent.putExtra("response", response.toJson());
        intent.putExtra("requestCode", requestCode);
        context.sendBroadcast(intent);
        return true;
    }

    /** For tests only: the code the next payments answer with. */
    public static void setResultForTest(int code) {
        nextResult = code;
    }

    /** For tests only: the last order handed to pay(). */
    public static PayRequest getLastRequestForTest() {
        return lastRequest;
    }
}
