/*
 * Holds a CompletionHandler together with a file key and a response, so the completion can be
 * handed off as a Runnable and delivered later when run() is called; the CloudSyncManager argument
 * is not kept.
 */
package com.coloros.cloud.syncfile;

import app.upload.callback.CompletionHandler;
import app.upload.response.ResponseInfo;

class CallbackRunnable implements Runnable {
    final CompletionHandler delegate;
    final String key;
    final ResponseInfo result;
    CallbackRunnable(CloudSyncManager cloudSyncManager, CompletionHandler completionHandler, String fileKey, ResponseInfo responseInfo) {
        delegate = completionHandler;
        key = fileKey;
        result = responseInfo;
    }

    @Override
    public void run() {
        delegate.onComplete(key, result);
    }

}
