package com.oppo.ocloud.clouddisk;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Writes the transfer statistics (SyncRecord) into the provider's sync_remedy table on its own
 * thread, through SyncRecordHandler. init runs once at application start.
 */
public final class RecordManager {

    private static volatile RecordManager sInstance;

    final Context context;
    private final SyncRecordHandler<RecordManager> mHandler;

    private RecordManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        HandlerThread thread = new HandlerThread("CloudDiskRecord");
        thread.start();
        mHandler = new SyncRecordHandler<RecordManager>(thread.getLooper(), this) {
        };
    }

    public static void init(Context context) {
        if (sInstance == null) {
            synchronized (RecordManager.class) {
                if (sInstance == null) {
                    sInstance = new RecordManager(context);
                }
            }
        }
    }

    /**
     * Made from the application context when init has not run yet.
     */
    public static RecordManager getInstance() {
        if (sInstance == null) {
            init(app.upload.crypto.AppContext.get());
        }
        return sInstance;
    }

    public void addRecord(SyncRecord record) {
        if (record == null) {
            return;
        }
        Message message = mHandler.obtainMessage(1, record);
        mHandler.sendMessage(message);
    }
}
