package com.heytap.nearx.uikit.internal.utils.blur;

import android.graphics.Bitmap;

/**
 * Smooths a blurred frame further: the process level is the number of extra radius-1 box blur
 * passes. One shared instance works on the main thread's frames.
 */
public final class SyncTask {

    private static SyncTask instance;
    private Bitmap work;

    private SyncTask() {
    }

    public static synchronized SyncTask getInstance() {
        if (instance == null) {
            instance = new SyncTask();
        }
        return instance;
    }

    /** The frame after level passes; the frame itself when level is 0 or less. */
    public Bitmap process(Bitmap frame, int level) {
        if (frame == null || level <= 0) {
            return frame;
        }
        if (work == null || work.isRecycled() || work.getWidth() != frame.getWidth()
                || work.getHeight() != frame.getHeight()) {
            work = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        }
        BoxBlur.blur(frame, work, 1);
        for (int i = 1; i < level; i++) {
            BoxBlur.blur(work, work, 1);
        }
        return work;
    }

    /** Drops the working bitmap. */
    public void release() {
        if (work != null && !work.isRecycled()) {
            work.recycle();
        }
        work = null;
    }
}
