package apphost;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.coloros.cloud.syncfile.SyncContract;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds the download of one path while it comes down: the transfer worker writes the file's size on its transfer row
 * before it fetches the bytes, and this observer, told of it on the worker's own thread, keeps that thread there until
 * released.
 */
public final class HeldDownload extends ContentObserver {
    private final Application app;
    private final String path;
    private final CountDownLatch release = new CountDownLatch(1);
    private volatile Uri row;

    public HeldDownload(Application app, File file) {
        super(null);
        this.app = app;
        this.path = file.getPath();
        app.getContentResolver().registerContentObserver(SyncContract.ALL_SYNCS_URI, true, this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (row != null || uri.getPathSegments().size() < 2 || !Thread.currentThread().getName().startsWith("net_io#")) {
            return;
        }
        try (Cursor c = app.getContentResolver().query(uri, new String[] {"sync_file_path", "total_bytes"}, null, null, null)) {
            if (c == null || !c.moveToFirst() || !path.equals(c.getString(0)) || c.getLong(1) <= 0) {
                return;
            }
        }
        row = uri;
        try {
            release.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean comesDown() {
        return row != null;
    }

    /** Its transfer was paused. */
    public boolean paused() {
        return rowValue("control") == 1;
    }

    /** Its transfer ended. */
    public boolean ended() {
        return rowValue("status") == 200;
    }

    public void release() {
        release.countDown();
        app.getContentResolver().unregisterContentObserver(this);
    }

    private int rowValue(String column) {
        try (Cursor c = app.getContentResolver().query(row, new String[] {column}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
