/*
 * Sends handler messages to BaseCommonActivity.handleMessage. The owner goes to the WeakHandler
 * superclass, but dispatch uses the separately stored activity field rather than the reference
 * argument.
 */
package com.coloros.cloud.web;

import android.os.Message;

import com.coloros.cloud.util.WeakHandler;

class ActivityHandler extends WeakHandler<BaseCommonActivity> {
    final BaseCommonActivity activity;

    ActivityHandler(BaseCommonActivity activity, BaseCommonActivity owner) {
        super(owner);
        this.activity = activity;
    }

    @Override
    protected void handleMessage(Message msg, BaseCommonActivity reference) {
        activity.handleMessage(msg);
    }
}
