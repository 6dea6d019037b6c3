package com.coloros.cloud.web;

class LoadUrlRunnable implements Runnable {
    final BaseWebFragment fragment;
    final String url;
    final int index;

    LoadUrlRunnable(BaseWebFragment fragment1, String p2, int p3) {
        this.fragment = fragment1;
        this.url = p2;
        this.index = p3;
    }

    @Override
    public void run() {
        fragment.webView.loadUrlWithClient(this.url, this.index, fragment.webViewClient);
    }
}
