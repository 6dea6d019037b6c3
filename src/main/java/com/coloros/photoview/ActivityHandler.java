package com.coloros.photoview;

import android.os.Message;

import com.coloros.cloud.util.WeakHandler;

/**
 * Delivers every message to activity.handleMessage. The second constructor argument is handed to
 * WeakHandler.
 */
class ActivityHandler extends WeakHandler {

    final SinglePhotoActivity activity;

    ActivityHandler(SinglePhotoActivity activity, SinglePhotoActivity owner) {
        super(owner);
        this.activity = activity;
    }

    @Override
    protected void handleMessage(Message message, Object owner) {
        this.activity.handleMessage(message);
    }
}
