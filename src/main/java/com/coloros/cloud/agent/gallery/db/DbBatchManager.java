/*
 * Buffers gallery database writes and hands them to MediaDataSyncUtils in batches: ImageFile
 * objects become bulk media inserts, and path strings become recycle deletions. A lazily created
 * singleton supplies one writer of each kind. Each writer guards its pending list with its own
 * lock, so add and flush may come from several threads. The static flag, set from outside, lowers
 * the recycle batch size from 50 to 10 until that writer next flushes.
 */
package com.coloros.cloud.agent.gallery.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

public class DbBatchManager {
    /**
     * Shared by all recycle writers; every recycle flush resets it to false, so a lowered
     * threshold covers one batch only.
     */
    private static boolean flushThresholdReached = false;
    private static DbBatchManager instance = null;
    private BatchWriter recycleWriter;
    private BatchWriter mediaWriter;

    public interface BatchWriter {
        void flush(Context context);

        void add(Context context, Object obj);
    }

    public static class MediaBatchWriter implements BatchWriter {
        private final Object lock = new Object();
        private ArrayList<ImageFile> pending = new ArrayList();

        @Override
        public void add(Context context, Object object) {
            synchronized (this.lock) {
                ImageFile imageFile = (ImageFile) object;
                this.pending.add(imageFile);
                // The 50th buffered file triggers the write while the lock is still held, as
                // flushMedia requires.
                if (this.pending.size() >= 50) {
                    flushMedia(context);
                }
            }
        }

        @Override
        public void flush(Context context) {
            synchronized (this.lock) {
                flushMedia(context);
            }
        }

        /**
         * Caller must hold lock. Files are converted with makeMediaDBValues(true) in list order;
         * if bulkInsertMedia throws, the clear below is skipped and the files stay pending.
         */
        private void flushMedia(Context context) {
            int total = this.pending.size();
            if (total > 0) {
                ContentValues[] allValues = new ContentValues[total];
                int i = 0;
                Iterator it = this.pending.iterator();
                while (it.hasNext()) {
                    int i2 = i + 1;
                    allValues[i] = ((ImageFile) it.next()).makeMediaDBValues(true);
                    i = i2;
                }
                MediaDataSyncUtils.bulkInsertMedia(context, allValues);
            }
            this.pending.clear();
        }
    }

    public static class RecycleBatchWriter implements BatchWriter {
        private final Object lock = new Object();
        private ArrayList<String> pending = new ArrayList();

        @Override
        public void add(Context context, Object object) {
            synchronized (this.lock) {
                // Any non-String object throws ClassCastException here, before it is buffered.
                this.pending.add((String) object);
                // a smaller batch is flushed while the flag is set
                if (DbBatchManager.flushThresholdReached) {
                    // Example: with the flag set, the tenth buffered path triggers
                    // deleteMediaPaths; with it clear, nothing is sent until the fiftieth.
                    if (this.pending.size() >= 10) {
                        MediaDataSyncUtils.deleteMediaPaths(context, this.pending);
                        this.pending.clear();
                        DbBatchManager.flushThresholdReached = false;
                    }
                } else if (this.pending.size() >= 50) {
                    MediaDataSyncUtils.deleteMediaPaths(context, this.pending);
                    this.pending.clear();
                    DbBatchManager.flushThresholdReached = false;
                }
            }
        }

        @Override
        public void flush(Context context) {
            synchronized (this.lock) {
                // Sends the pending paths whatever their count, including none, and resets the
                // shared flag as the threshold flushes do.
                MediaDataSyncUtils.deleteMediaPaths(context, this.pending);
                this.pending.clear();
                DbBatchManager.flushThresholdReached = false;
            }
        }
    }

    /**
     * Both getters create the singleton on demand under the class lock, so all callers share the
     * same two writers.
     */
    public static synchronized BatchWriter getRecycleWriter() {
        BatchWriter recycleWriter;
        synchronized (DbBatchManager.class) {
            if (instance == null) {
                instance = new DbBatchManager();
            }
            recycleWriter = instance.recycleWriter();
        }
        return recycleWriter;
    }

    public static synchronized BatchWriter getMediaWriter() {
        BatchWriter mediaWriter;
        synchronized (DbBatchManager.class) {
            if (instance == null) {
                instance = new DbBatchManager();
            }
            mediaWriter = instance.mediaWriter();
        }
        return mediaWriter;
    }

    private synchronized BatchWriter mediaWriter() {
        if (this.mediaWriter == null) {
            this.mediaWriter = new MediaBatchWriter();
        }
        return this.mediaWriter;
    }

    private synchronized BatchWriter recycleWriter() {
        if (this.recycleWriter == null) {
            this.recycleWriter = new RecycleBatchWriter();
        }
        return this.recycleWriter;
    }

    public static void setFlushThresholdReached(boolean state) {
        flushThresholdReached = state;
    }
}
