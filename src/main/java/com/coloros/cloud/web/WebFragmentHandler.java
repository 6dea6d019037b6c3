/*
 * Sends handler messages to BaseWebFragment.handleFragmentMessage. ref goes to the WeakHandler
 * base, but dispatch uses the stored fragment field.
 */
package com.coloros.cloud.web;

import android.os.Message;

import com.coloros.cloud.util.WeakHandler;

class WebFragmentHandler extends WeakHandler {
    final BaseWebFragment fragment;

    WebFragmentHandler(BaseWebFragment fragment, BaseWebFragment ref) {
        super(ref);
        this.fragment = fragment;
    }

    @Override
    protected void handleMessage(Message msg, Object reference) {
        fragment.handleFragmentMessage(msg);
    }
}
