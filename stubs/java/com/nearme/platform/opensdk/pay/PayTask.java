/*
 * Stand-in for the pay SDK (com.nearme.platform.opensdk.pay), an outside library that is not
 * available here. There is no pay app: pay() takes the order and, as a pay app answers once its
 * screen closes, sends the broadcast the pay app would send, "nearme.pay.response", after the
 * request has returned and the app's main thread has run what it queued on that return. It answers
 * unpaid (code 1004); only a test's own call to setResultForTest gives another code (e.g. 1001, paid).
 */
package com.nearme.platform.opensdk.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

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
        // answered when the main thread next has nothing left to run
        new Handler(Looper.getMainLooper()).post(() -> Looper.myQueue().addIdleHandler(() -> {
            context.sendBroadcast(intent);
            return false;
        }));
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
