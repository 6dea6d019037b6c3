/*
 * Wraps a CompletionHandler and passes every onComplete key and response to it unchanged; the
 * CloudSyncManager argument is accepted but not stored.
 */
package com.coloros.cloud.syncfile;

import app.upload.callback.CompletionHandler;
import app.upload.response.ResponseInfo;

class CallbackForwarder implements CompletionHandler {
    final CompletionHandler delegate;
    CallbackForwarder(CloudSyncManager cloudSyncManager, CompletionHandler completionHandler) {
        delegate = completionHandler;
    }

    @Override
    public void onComplete(final String s, final ResponseInfo responseInfo) {
        delegate.onComplete(s, responseInfo);
    }
}
