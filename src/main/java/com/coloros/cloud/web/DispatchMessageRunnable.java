package com.coloros.cloud.web;

class DispatchMessageRunnable implements Runnable {
    final BaseWebFragment.FragmentWebViewClient client;
    final int errorCode;
    final String description;

    DispatchMessageRunnable(BaseWebFragment.FragmentWebViewClient client, int i, String s) {
        this.client = client;
        this.errorCode = i;
        this.description = s;
    }

    @Override
    public void run() {
        BaseWebFragment fragmentRef = (BaseWebFragment) client.fragmentRef.get();
        if (fragmentRef == null)
            return;
        fragmentRef.onCustomNetError(errorCode, description);
    }
}
