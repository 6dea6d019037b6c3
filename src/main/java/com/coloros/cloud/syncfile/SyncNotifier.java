/*
 * Routes sync results and transfer progress to registered listeners. Completion keys (SyncFileKey)
 * live in one list guarded by the class monitor. notifyListeners and notifyAndRemoveListeners
 * match a key on type, path and identifier and call its callback, and the second also drops the
 * matched keys. Progress comes from a ContentObserver on the sync table URI: each change is
 * queried again on a private HandlerThread, and current_bytes over total_bytes is pushed to
 * listeners keyed by MD5 or file id, guarded by a separate static lock. register must run before
 * any change arrives, since the observer reads the stored context.
 */
package com.coloros.cloud.syncfile;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import text.LogHelper;
import app.upload.callback.KeyCompletionHandler;
import app.upload.callback.ResultCallback;
import app.upload.response.ResponseInfo;

import com.coloros.cloud.event.sync.upload.UploadResultEvent;
import com.coloros.cloud.util.LogUtil2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SyncNotifier {
    /**
     * Created when the class loads, so getInstance normally returns this instance without entering
     * its synchronized block.
     */
    private static volatile SyncNotifier self = new SyncNotifier();
    /**
     * Guards progressListeners, fileListeners and the observer's whole onChange; the completion
     * key list uses the SyncNotifier.class monitor instead, so the two groups do not block each
     * other.
     */
    private static Object lock = new Object();
    private Context context;
    private List<FileIdProgressListener> fileListeners;
    private HandlerThread handlerThread;
    private volatile List<SyncFileKey> listeners;
    private Handler mHandler;
    private SyncObserver observer;
    private List<Md5ProgressListener> progressListeners;

    private SyncNotifier() {
        this.listeners = new ArrayList();
        this.progressListeners = new ArrayList();
        this.fileListeners = new ArrayList();
        // The observer is given a Handler on this thread's looper, so its onChange and the
        // provider query inside it run here and not on the thread that changed the row.
        this.handlerThread = new HandlerThread("process_handler");
        this.handlerThread.start();
        this.mHandler = new Handler(this.handlerThread.getLooper());
    }

    public static SyncNotifier getInstance() {
        if (self == null) {
            synchronized (SyncNotifier.class) {
                if (self == null) {
                    self = new SyncNotifier();
                }
            }
        }
        return self;
    }

    public void release() {
    }

    public void clearListeners() {
        synchronized (SyncNotifier.class) {
            this.listeners.clear();
        }
    }

    public void removeListener(SyncFileKey key) {
        synchronized (SyncNotifier.class) {
            if (this.listeners.contains(key)) {
                this.listeners.remove(key);
                LogUtil2.debug("SyncNotifier", "listener remove:" + key.toString());
            }
        }
    }

    /**
     * Returns the live list, not a copy, so the lock covers only the read of the reference and
     * does not protect a caller that iterates the list.
     */
    public List<SyncFileKey> getListeners() {
        List<SyncFileKey> list;
        synchronized (SyncNotifier.class) {
            list = this.listeners;
        }
        return list;
    }

    /**
     * Duplicates are found with contains, so SyncFileKey equality decides whether a second
     * registration is ignored.
     */
    public void addListener(SyncFileKey key) {
        synchronized (SyncNotifier.class) {
            if (!this.listeners.contains(key)) {
                this.listeners.add(key);
                LogUtil2.debug("SyncNotifier", "listener add:" + key.toString());
            } else {
                LogUtil2.debug("SyncNotifier", "already add:" + key.toString());
            }
        }
    }

    /**
     * A key matches only when type, path and identifier all agree. When type and path agree but
     * the identifier differs, only an error is logged and no callback runs. Matched keys stay
     * registered, so a later call with the same values notifies them again. A null data returns
     * before the lock is taken.
     */
    public void notifyListeners(int type, String path, String biz, String index, ResponseInfo data) {
        if (data == null) {
            LogHelper.logJoined("notifyListener responseInfo == null, path = ", path, "SyncNotifier");
            return;
        }
        synchronized (SyncNotifier.class) {
            ArrayList<SyncFileKey> temp = new ArrayList<>();
            for (SyncFileKey target : this.listeners) {
                if (target.type == type && target.path.equals(path) && target.identifier.equals(index)) {
                    switch (target.type) {
                        // Type 1 is an upload: the key's callback must be a ResultCallback, and
                        // the result is also posted on the default EventBus as an
                        // UploadResultEvent keyed by index.
                        case 1:
                            ((ResultCallback) target.category.callback).onResult(path, data);
                            String result = "sucess";
                            if (!data.isOk()) {
                                result = "fail";
                            }
                            EventBus.getDefault().post(new UploadResultEvent(index, data));
                            LogUtil2.debug("SyncNotifier", "===notify upload " + result + ":" + path);
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            // For types 3, 5 and 6 the handler receives the path in place of the
                            // biz argument; types 2 and 4 pass biz through unchanged.
                            if (target.type == 3 || target.type == 5 || target.type == 6) {
                                biz = path;
                            }
                            KeyCompletionHandler keyHandler = (KeyCompletionHandler) target.category.callback;
                            // The completion handler may be null for these types, in which case
                            // only the log line is written.
                            if (keyHandler != null) {
                                keyHandler.onComplete(index, biz, data);
                            }
                            String result2 = "sucess";
                            if (!data.isOk()) {
                                result2 = "fail";
                            }
                            if (data.isOk() && target.type != 4) {
                                int i = target.type;
                            }
                            LogUtil2.debug("SyncNotifier", "===notify download " + result2 + ":" + path);
                            break;
                        default:
                            break;
                    }
                    temp.add(target);
                } else if (target.type == type && target.path.equals(path)) {
                    LogUtil2.error("SyncNotifier", "===index not equal :" + index + ":" + target.identifier + " path:" + path + " type:" + type);
                }
            }
        }
    }

    /**
     * Uses the same matching and dispatch as notifyListeners, but each matched key is then
     * removed, so a result reaches a key once.
     */
    public void notifyAndRemoveListeners(int type, String path, String biz, String index, ResponseInfo data) {
        if (data == null) {
            LogHelper.logJoined("notifyListener responseInfo == null, path = ", path, "SyncNotifier");
            return;
        }
        synchronized (SyncNotifier.class) {
            ArrayList<SyncFileKey> temp = new ArrayList<>();
            for (SyncFileKey target : this.listeners) {
                if (target.type == type && target.path.equals(path) && target.identifier.equals(index)) {
                    switch (target.type) {
                        case 1:
                            ((ResultCallback) target.category.callback).onResult(path, data);
                            String result = "sucess";
                            if (!data.isOk()) {
                                result = "fail";
                            }
                            EventBus.getDefault().post(new UploadResultEvent(index, data));
                            LogUtil2.debug("SyncNotifier", "===notify upload " + result + ":" + path);
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            if (target.type == 3 || target.type == 5 || target.type == 6) {
                                biz = path;
                            }
                            KeyCompletionHandler keyHandler = (KeyCompletionHandler) target.category.callback;
                            if (keyHandler != null) {
                                keyHandler.onComplete(index, biz, data);
                            }
                            String result2 = "sucess";
                            if (!data.isOk()) {
                                result2 = "fail";
                            }
                            if (data.isOk() && target.type != 4) {
                                int i = target.type;
                            }
                            LogUtil2.debug("SyncNotifier", "===notify download " + result2 + ":" + path);
                            break;
                        default:
                            break;
                    }
                    temp.add(target);
                } else if (target.type == type && target.path.equals(path)) {
                    LogUtil2.error("SyncNotifier", "===index not equal :" + index + ":" + target.identifier + " path:" + path + " type:" + type);
                }
            }
            // Removal waits for this second loop because removing inside the for-each over
            // listeners would throw ConcurrentModificationException. removeListener re-enters the
            // class monitor already held, which Java monitors allow.
            for (SyncFileKey key : temp) {
                removeListener(key);
            }
        }
    }

    public void removeProgressListener(Md5ProgressListener listener) {
        synchronized (lock) {
            if (this.progressListeners.contains(listener)) {
                this.progressListeners.remove(listener);
            }
        }
    }

    /**
     * Returns the first key, in insertion order, that matches all three fields, or null.
     */
    public SyncFileKey findListener(int type, String path, String index) {
        synchronized (SyncNotifier.class) {
            for (SyncFileKey target : this.listeners) {
                if (target.type == type && target.path.equals(path) && target.identifier.equals(index)) {
                    return target;
                }
            }
            return null;
        }
    }

    /**
     * Stores the context the observer later queries with, and creates the observer only on the
     * first call. The true flag also delivers changes to descendant URIs such as single-row URIs.
     * A failed registration is logged and not rethrown.
     */
    public void register(Context context) {
        this.context = context;
        if (this.observer == null) {
            this.observer = new SyncObserver(this.mHandler);
        }
        try {
            context.getContentResolver().registerContentObserver(SyncContract.ALL_SYNCS_URI, true, this.observer);
        } catch (Exception ex) {
            LogUtil2.error("SyncNotifier", String.format("registerContentObserver error = 【%s】", new Object[]{ex}));
        }
    }

    public void addProgressListener(Md5ProgressListener listener) {
        synchronized (lock) {
            if (!this.progressListeners.contains(listener)) {
                this.progressListeners.add(listener);
            }
        }
    }

    public void removeFileListener(FileIdProgressListener listener) {
        synchronized (lock) {
            if (this.fileListeners.contains(listener)) {
                this.fileListeners.remove(listener);
            }
        }
    }

    private class SyncObserver extends ContentObserver {
        public SyncObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            synchronized (SyncNotifier.lock) {
                Cursor cursor = null;
                try {
                    // Queries exactly the URI that changed; a null or empty cursor means no
                    // listener is called.
                    cursor = SyncNotifier.this.context.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int type = cursor.getInt(cursor.getColumnIndex("sync_type"));
                        if (1 == type) {
                            String md5 = cursor.getString(cursor.getColumnIndex("sync_file_md5"));
                            if (SyncNotifier.this.progressListeners != null && SyncNotifier.this.progressListeners.size() > 0) {
                                ArrayList<Md5ProgressListener> removeList = new ArrayList<>();
                                for (Md5ProgressListener listener : SyncNotifier.this.progressListeners) {
                                    if (listener.getMd5().equals(md5)) {
                                        // Progress is a fraction: 512 current bytes of 2048 total
                                        // gives 0.25.
                                        double progress = ((double) cursor.getLong(cursor.getColumnIndex("current_bytes"))) / ((double) cursor.getLong(cursor.getColumnIndex("total_bytes")));
                                        listener.onProgress(md5, progress);
                                        // A finished transfer no longer needs progress updates.
                                        if (Math.abs(1.0d - progress) <= 0.0d) {
                                            // Only an exact 1.0 passes this test, that is,
                                            // current_bytes equal to total_bytes.
                                            removeList.add(listener);
                                        }
                                    }
                                }
                                // Listeners are removed after the loop so progressListeners is not
                                // modified while it is iterated; removeProgressListener re-enters
                                // lock, which this thread already holds.
                                Iterator<Md5ProgressListener> it = removeList.iterator();
                                while (it.hasNext()) {
                                    SyncNotifier.this.removeProgressListener(it.next());
                                }
                            }
                        } else if (4 == type || 2 == type) {
                            // Types 2 and 4 report by file id; other types, including 3, 5 and 6,
                            // send no progress from here.
                            String fileId = cursor.getString(cursor.getColumnIndex("sync_file_id"));
                            if (SyncNotifier.this.fileListeners != null && SyncNotifier.this.fileListeners.size() > 0) {
                                ArrayList<FileIdProgressListener> removeList = new ArrayList<>();
                                for (FileIdProgressListener listener : SyncNotifier.this.fileListeners) {
                                    if (listener.getFileId().equals(fileId)) {
                                        double progress = ((double) cursor.getLong(cursor.getColumnIndex("current_bytes"))) / ((double) cursor.getLong(cursor.getColumnIndex("total_bytes")));
                                        listener.onProgress(fileId, progress);
                                        if (Math.abs(1.0d - progress) <= 0.0d) {
                                            removeList.add(listener);
                                        }
                                    }
                                }
                                Iterator<FileIdProgressListener> it = removeList.iterator();
                                while (it.hasNext()) {
                                    SyncNotifier.this.removeFileListener(it.next());
                                }
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }
}
