package com.coloros.cloud.util;

import android.app.Activity;

import com.android.ex.chips.util.a_2;

final class AlbumCountTask implements Runnable {
    final Activity activity;

    AlbumCountTask(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        Activity activity = this.activity;
        a_2.j("album_count");
    }
}
