package com.nearme.clouddisk.manager.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cloud disk's threads: one pool for disk and network work, a single thread for MD5 checks
 * (one file hashed at a time), and the main thread through one handler.
 */
public class CloudDiskExecutorHelper {

    private static volatile CloudDiskExecutorHelper sInstance;

    private final ExecutorService mDiskIO = Executors.newFixedThreadPool(4);
    private final ExecutorService mMd5CheckIO = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private CloudDiskExecutorHelper() {
    }

    public static CloudDiskExecutorHelper getInstance() {
        if (sInstance == null) {
            synchronized (CloudDiskExecutorHelper.class) {
                if (sInstance == null) {
                    sInstance = new CloudDiskExecutorHelper();
                }
            }
        }
        return sInstance;
    }

    public Executor getDiskIOExecutor() {
        return mDiskIO;
    }

    public void executeOnDiskIO(Runnable runnable) {
        mDiskIO.execute(runnable);
    }

    public void executeOnMD5CheckIO(Runnable runnable) {
        mMd5CheckIO.execute(runnable);
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public void executeOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    public void postToMainThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    public void postToMainThread(Runnable runnable, long delayMillis) {
        mMainHandler.postDelayed(runnable, delayMillis);
    }

    public void removeMainThreadRunnable(Runnable runnable) {
        mMainHandler.removeCallbacks(runnable);
    }
}
