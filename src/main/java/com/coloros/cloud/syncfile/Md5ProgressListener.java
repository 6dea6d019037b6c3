package com.coloros.cloud.syncfile;

/**
 * Progress of one upload (sync type 1), matched by the file's md5. Registered with
 * SyncNotifier.addProgressListener and removed once the progress reaches 1.
 */
public abstract class Md5ProgressListener {
    private final String md5;

    public Md5ProgressListener(String md5) {
        this.md5 = md5;
    }

    public String getMd5() {
        return md5;
    }

    public abstract void onProgress(String md5, double progress);
}
