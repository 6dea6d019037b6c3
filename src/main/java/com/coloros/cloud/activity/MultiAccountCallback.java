/*
 * Implements the account adapter listener and keeps a reference to MultiAccountActivity; it
 * declares no methods of its own.
 */
package com.coloros.cloud.activity;

/**
 * Callback from MultiAccountAdapter.
 */
class MultiAccountCallback implements MultiAccountActivity.AccountAdapter.AccountAdapterListener {

    final MultiAccountActivity activity;

    MultiAccountCallback(MultiAccountActivity activity) {
        this.activity = activity;
    }

}
