/*
 * Runs queued file syncs as a started service, with messages handled by the callback on a
 * dedicated update thread. updateLocked reads every provider row not at status 200 and with fewer
 * than three retries, keeps one SyncInfo per row id in the tasks map, and submits rows that have a
 * registered listener to a two-thread priority pool. The tasks map and the pool are shared by
 * updateLocked, isAllTaskDone, quitService and createTask. quitService cancels every future,
 * reports each listener as paused, clears the listeners, and stops the pool and the update thread.
 */
package com.coloros.cloud.syncfile;

import android.app.AlarmManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import text.LogHelper;
import app.upload.crypto.ParamMap;
import app.upload.config.ListenerConfig;
import app.upload.response.ResponseInfo;

import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SyncFileService extends Service {


    /**
     * Built in onCreate and passed to each SyncInfo that createTask creates.
     */
    private SyncConfig taskHelper;
    HandlerThread updateThread;
    Handler updateHandler;
    final ExecutorService executor;
    ListenerConfig downloadConfig;
    private static final RejectedExecutionHandler REJECTION_HANDLER = new CacheManager();
    /**
     * Volatile so the value written in onStartCommand is seen by whichever thread later posts a
     * message carrying it.
     */
    volatile int startId;

    static int counter = 0;
    /**
     * Set in onCreate only when still null; updateLocked casts it to SyncRetryable, so any other
     * SyncHost here would fail that cast with ClassCastException.
     */
    SyncHost controller;

    private SyncNotifier syncManager;

    private Handler.Callback callback;

    /**
     * Keyed by the provider row _id; an entry stays while its row still matches the pending query
     * in updateLocked.
     */
    final Map<Long, SyncInfo> tasks = new HashMap<>();

    public SyncFileService() {
        // Two core and two maximum threads over an unbounded priority queue, so the pool never
        // grows past two and waiting work is taken in compareTo order (SyncTask puts higher
        // priority first); with an unbounded queue, REJECTION_HANDLER only sees work submitted
        // after shutdown.
        ThreadPoolExecutor downloadExecutor =
                new PrioritizedExecutor(
                        2, 2, 10L, TimeUnit.SECONDS,
                        new PriorityBlockingQueue<>(),
                        new NetIoThreadFactory(),
                        REJECTION_HANDLER
                );
        // Core threads also exit after 10 s idle, so an idle service keeps no worker threads.
        downloadExecutor.allowCoreThreadTimeOut(true);
        executor = downloadExecutor;
        // The config is read once, at construction, and reused for every submit.
        downloadConfig = CloudSyncManager.getInstance().syncConfig;
        callback = new SyncServiceHandler(this);
    }

    // Reconciles the task map with pending rows in the provider and submits runnable tasks.
    boolean updateLocked() {
        ((SyncRetryable) controller).refresh();
        // Starts as every known id and loses each id whose row the query returns, so what remains
        // are entries whose row was deleted, reached status 200, or reached three retries.
        Set<Long> staleIds = new HashSet<>(tasks.keySet());
        ContentResolver contentResolver = getContentResolver();
        StringBuilder selection = new StringBuilder("status").append("!= ? ").append(" AND retried < 3");
        String[] selectionArgs = {"200"};
        Cursor cursor = contentResolver.query(SyncContract.ALL_SYNCS_URI, null, selection.toString(), selectionArgs, null);
        boolean submitted;
        try {
            SyncInfo.SyncInfoReader reader = new SyncInfo.SyncInfoReader(contentResolver, cursor);
            // Throws IllegalArgumentException if the provider returns no _id column.
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            submitted = false;
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                SyncInfo info = tasks.get(id);
                if (info != null) {
                    reader.fill(info);
                    LogUtil2.verbose("DownloadManager",
                            "processing updated download " + info.rowId + ", status: " + info.getStatus());
                    // A nonzero control stops the current attempt; cancel(false) does not
                    // interrupt a worker already inside run().
                    if (info.getControl() != 0) {
                        if (info.getFuture() != null) {
                            info.getFuture().cancel(false);
                        }
                    } else {
                        staleIds.remove(id);
                    }
                } else {
                    LogUtil2.debug("SyncFileService", "insertSync");
                    info = createTask(reader);
                }
                // Same key choice as SyncTask.run: md5 for type 1, file id otherwise, so the
                // listener found here is the one the task reports to.
                String storageKey = info.getSyncType() == 1 ? info.getMd5() : info.getFileId();
                // Only rows with a listener and control 0 are submitted; submitted ends true if
                // any submit call returned true.
                if (SyncNotifier.getInstance().findListener(info.getSyncType(), info.getFilePath(), storageKey) != null
                        && info.getControl() == 0) {
                    submitted |= info.submit(executor, downloadConfig, this);
                    continue;
                }
                // Rows that are not submitted still keep their map entry.
                staleIds.remove(id);
            }
        } finally {
            cursor.close();
        }
        // Drops only the entries left in staleIds, so tasks for rows the query still returns
        // remain.
        Iterator<Map.Entry<Long, SyncInfo>> iterator = tasks.entrySet().iterator();
        while (iterator.hasNext()) {
            if (staleIds.contains(iterator.next().getKey())) {
                iterator.remove();
            }
        }
        return submitted;
    }

    /**
     * True for an empty map or when every future is null or done, once no worker still runs a
     * task: a paused row's future is cancelled while its thread goes on to its end.
     */
    boolean isAllTaskDone() {
        Iterator<Map.Entry<Long, SyncInfo>> iterator = tasks.entrySet().iterator();
        boolean allDone;
        while (true) {
            if (!iterator.hasNext()) {
                // Reached only when no future is pending; a cancelled task can still occupy a
                // worker, and the active count covers that case.
                allDone = ((ThreadPoolExecutor) executor).getActiveCount() == 0;
                break;
            }
            Future<?> future = iterator.next().getValue().getFuture();
            if (future != null && !future.isDone()) {
                allDone = false;
                break;
            }
        }
        LogHelper.logBoolean("isAllTaskDone return:", allDone, "SyncFileService");
        return allDone;
    }

    // Cancels all running tasks, reports them as paused and shuts the service's workers down.
    void quitService() {
        for (Map.Entry<Long, SyncInfo> entry : tasks.entrySet()) {
            Future<?> future = entry.getValue().getFuture();
            if (future != null) {
                // cancel(true) also interrupts a worker that is already running the task.
                future.cancel(true);
            }
        }
        // Walks a copy of the listener list, so notifying does not iterate the notifier's own
        // list.
        for (SyncFileKey fileKey : new ArrayList<SyncFileKey>(SyncNotifier.getInstance().getListeners())) {
            if (!TextUtils.isEmpty(fileKey.identifier) && !TextUtils.isEmpty(fileKey.path)) {
                LogUtil2.error("SyncFileService",
                        LogHelper.start("stop service with ").append(fileKey.identifier).append(" ").append(fileKey.path).append(" ")
                        .append(fileKey.type).toString());
            }
            // Every listener, including those with an empty identifier or path, receives this same
            // failure response.
            ResponseInfo responseInfo = new ResponseInfo(null, new ParamMap(), -2, "", "", "", -1, 0.0, 0L, "paused by user");
            SyncNotifier.getInstance().notifyListeners(fileKey.type, fileKey.path, fileKey.path, fileKey.identifier, responseInfo);
        }
        SyncNotifier.getInstance().clearListeners();
        // shutdownNow drops queued work and interrupts workers; any later submit goes to
        // REJECTION_HANDLER.
        executor.shutdownNow();
        updateThread.quit();
        LogUtil2.debug("SyncFileService", "=========quit");
    }

    /**
     * Replaces any pending message 2 with one due in 15 s carrying the current startId, so
     * repeated calls push the deadline back instead of stacking messages.
     */
    void enqueueFinalUpdate() {
        updateHandler.removeMessages(2);
        Handler handler = updateHandler;
        handler.sendMessageDelayed(handler.obtainMessage(2, startId, -1), 15000L);
    }

    @Override
    public IBinder onBind(Intent i) {
        // The service is start-only; every bind attempt throws.
        throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil2.verbose("DownloadManager", "Service onCreate");
        final String str = "SyncFileService-UpdateThread";
        if (controller == null) {
            controller = new SyncRetryable(this);
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        taskHelper = new SyncConfig(this);
        // The thread is started before the Handler is built, because getLooper waits for the
        // started thread's looper.
        updateThread = new HandlerThread(str);
        updateThread.start();
        updateHandler = new Handler(updateThread.getLooper(), callback);
        syncManager = SyncNotifier.getInstance();
        syncManager.release();
        LogUtil2.debug("SyncFileService", "syncFileService onCreate");
        com.android.ex.chips.util.CloudUtils.startForegroundSync(this);
    }

    @Override
    public void onDestroy() {
        updateThread.quit();
        LogUtil2.debug("SyncFileService", "syncFileService onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent caller, int startFlags, int startId) {
        int id = super.onStartCommand(caller, startFlags, startId);
        LogUtil2.debug("SyncFileService", "syncFileService onStartCommand");
        // Stored before posting so that the message carries this start's id.
        this.startId = startId;
        // Drops a not-yet-handled message 1, so a burst of starts leads to a single pending
        // update.
        updateHandler.removeMessages(1);
        updateHandler.obtainMessage(1, this.startId, -1).sendToTarget();
        return id;
    }

    /**
     * Builds a SyncInfo from the reader's current cursor row and registers it under its rowId,
     * replacing any entry with the same id.
     */
    final SyncInfo createTask(SyncInfo.SyncInfoReader task) {
        SyncInfo info = task.create(this, controller, taskHelper, syncManager);
        tasks.put(info.rowId, info);

        LogUtil2.debug("SyncFileService", "sync put id:" + info.rowId);
        return info;
    }

}
