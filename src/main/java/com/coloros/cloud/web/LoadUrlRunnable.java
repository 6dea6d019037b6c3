/*
 * Calls loadUrlWithClient with the url, the index and the fragment's webViewClient. webView and
 * webViewClient are read at run time, not at construction.
 */
package com.coloros.cloud.web;

class LoadUrlRunnable implements Runnable {
    final BaseWebFragment fragment;
    final String url;
    final int index;

    LoadUrlRunnable(BaseWebFragment fragment, String url, int index) {
        this.fragment = fragment;
        this.url = url;
        this.index = index;
    }

    @Override
    public void run() {
        fragment.webView.loadUrlWithClient(this.url, this.index, fragment.webViewClient);
    }
}
