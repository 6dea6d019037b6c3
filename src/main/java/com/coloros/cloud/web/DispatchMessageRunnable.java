/*
 * Delivers a web view client's network error to its fragment. run resolves the fragment through
 * the client's fragmentRef and, if it still exists, passes the code and description to
 * onCustomNetError.
 */
package com.coloros.cloud.web;

class DispatchMessageRunnable implements Runnable {
    final BaseWebFragment.FragmentWebViewClient client;
    final int errorCode;
    final String description;

    DispatchMessageRunnable(BaseWebFragment.FragmentWebViewClient client, int errorCode, String description) {
        this.client = client;
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public void run() {
        BaseWebFragment fragmentRef = (BaseWebFragment) client.fragmentRef.get();
        if (fragmentRef == null)
            return;
        fragmentRef.onCustomNetError(errorCode, description);
    }
}
