package com.oppo.ocloud.clouddisk;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.coloros.cloud.util.LogUtil2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The cloud disk's transfer service: started whenever SyncProvider gets a transfer row (or a row
 * is set back to 190), it reads the unfinished rows of the transfer table and runs each ready one
 * as a SyncTask on two workers, higher priority first. It stops itself once nothing is left to
 * run and no task is running.
 */
public class SyncFileService extends Service {
    private static final String TAG = "CloudDiskSyncFileService";
    /** How often a busy service looks again whether it is done. */
    private static final long CHECK_INTERVAL = 2000L;

    final Object lock = new Object();
    private final Map<Long, SyncInfo> tasks = new HashMap<>();
    private ThreadPoolExecutor executor;
    private HandlerThread updateThread;
    private Handler updateHandler;
    private SystemTimeSource timeSource;
    private volatile int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Cannot bind to the cloud disk transfer service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SyncInfoProvider.init(getApplicationContext());
        timeSource = new SystemTimeSource(this);
        executor = new PriorityThreadPoolExecutor(2, 2, 10L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), r -> new Thread(r, "CloudDiskTransfer"),
                new ThreadPoolExecutor.AbortPolicy());
        executor.allowCoreThreadTimeOut(true);
        updateThread = new HandlerThread("CloudDiskSyncFileService");
        updateThread.start();
        updateHandler = new Handler(updateThread.getLooper(), new SyncFileHandler(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        updateHandler.removeMessages(1);
        updateHandler.obtainMessage(1, startId, -1).sendToTarget();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (lock) {
            for (SyncInfo info : tasks.values()) {
                Future<?> future = info.getSubmittedTask();
                if (future != null) {
                    future.cancel(true);
                }
            }
            tasks.clear();
        }
        executor.shutdownNow();
        updateThread.quit();
        super.onDestroy();
    }

    /**
     * Unfinished rows that are neither paused (control 1) nor deleted.
     */
    private Cursor queryUnfinished() {
        ContentResolver resolver = getContentResolver();
        return resolver.query(SyncProvider.CONTENT_URI, null,
                "status != ? AND (control IS NULL OR control = 0) AND (sync_is_delete IS NULL OR sync_is_delete != 1)",
                new String[]{"200"}, null);
    }

    /**
     * Whether a row waits to run: one that startDownloadIfReady would start and that has no
     * running task. Called under lock.
     */
    boolean hasPending() {
        Cursor cursor = queryUnfinished();
        if (cursor == null) {
            return false;
        }
        try {
            int idColumn = cursor.getColumnIndexOrThrow("sync_id");
            int statusColumn = cursor.getColumnIndexOrThrow("status");
            while (cursor.moveToNext()) {
                int status = cursor.getInt(statusColumn);
                boolean ready = status == 0 || status == 190 || status == 192 || status == 194
                        || status == 196 || status == 250;
                SyncInfo info = tasks.get(cursor.getLong(idColumn));
                Future<?> future = info == null ? null : info.getSubmittedTask();
                if (ready && (future == null || future.isDone())) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * True when no submitted task is still running.
     */
    boolean isAllTaskDone() {
        synchronized (lock) {
            for (SyncInfo info : tasks.values()) {
                Future<?> future = info.getSubmittedTask();
                if (future != null && !future.isDone()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Reads the unfinished rows, starts each ready one and forgets rows that are gone; then looks
     * again after a while.
     */
    void handleNext() {
        synchronized (lock) {
            Set<Long> stale = new HashSet<>(tasks.keySet());
            Cursor cursor = queryUnfinished();
            if (cursor != null) {
                try {
                    SyncInfo.SyncInfoReader reader = new SyncInfo.SyncInfoReader(getContentResolver(), cursor);
                    int idColumn = cursor.getColumnIndexOrThrow("sync_id");
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(idColumn);
                        SyncInfo info = tasks.get(id);
                        Future<?> future = info == null ? null : info.getSubmittedTask();
                        if (info == null || future == null || future.isDone()) {
                            info = reader.createSyncInfo(this, timeSource);
                            tasks.put(id, info);
                        }
                        stale.remove(id);
                        info.startDownloadIfReady(executor);
                    }
                } finally {
                    cursor.close();
                }
            }
            Iterator<Map.Entry<Long, SyncInfo>> iterator = tasks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, SyncInfo> entry = iterator.next();
                Future<?> future = entry.getValue().getSubmittedTask();
                if (stale.contains(entry.getKey()) && (future == null || future.isDone())) {
                    iterator.remove();
                }
            }
        }
        updateHandler.sendMessageDelayed(updateHandler.obtainMessage(1, lastStartId, -1), CHECK_INTERVAL);
    }

    void sendServiceEndEvent() {
        LogUtil2.debug(TAG, "all cloud disk transfers handled");
    }
}
