/*
 * Loads a URL only once an album host is configured. With a non-empty host it asks the fragment to
 * load the url and index asynchronously. Without one it posts ReloadRunnable to the main thread,
 * which shows the failure view.
 */
package com.coloros.cloud.web;

import android.text.TextUtils;

import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.ThreadUtils;

class AlbumCheckRunnable implements Runnable {
    final BaseWebFragment fragment;
    final String url;
    final int index;

    AlbumCheckRunnable(BaseWebFragment fragment, String url, int index) {
        this.fragment = fragment;
        this.url = url;
        this.index = index;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(DefaultURLFactory.getInstance().getAlbumHost())) {
            fragment.loadUrlAsync(url, index);
        } else {
            ThreadUtils.runOnMainThread(new ReloadRunnable(this));
        }
    }
}
