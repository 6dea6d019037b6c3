package com.heytap.nearx.uikit.internal.utils.blur;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the blurrers: the blur config and the background tasks a blurrer runs.
 */
abstract class CacheManager implements Blurrer {

    protected final BlurConfig config;
    protected final List<AsyncTask> tasks = new ArrayList<>();

    CacheManager(BlurConfig config) {
        this.config = config;
    }
}
