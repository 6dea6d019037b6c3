/*
 * Sends handler messages to CloudWebPayFragment.handleFragmentMessage. ref goes to the WeakHandler
 * base, while dispatch uses the separately stored fragment field.
 */
package com.coloros.cloud.web;

import android.os.Message;

import androidx.annotation.NonNull;

import com.coloros.cloud.util.WeakHandler;

class PayHandler extends WeakHandler {

    final CloudWebPayFragment fragment;

    PayHandler(CloudWebPayFragment fragment1, CloudWebPayFragment ref) {
        super(ref);
        fragment = fragment1;
    }

    @Override
    protected void handleMessage(Message msg, @NonNull Object reference) {
        CloudWebPayFragment ref = (CloudWebPayFragment) reference;
        fragment.handleFragmentMessage(msg);
    }
}
