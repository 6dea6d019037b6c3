package apphost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The phone's media store (authority "media"), which Robolectric doesn't have: one table of files whose columns are
 * the MediaStore.Files ones the app reads; every content://media/... URI reads it, with the app's own selection.
 */
public final class MediaStoreStandIn extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, media_type INTEGER, bucket_id INTEGER,"
            + " datetaken INTEGER, date_modified INTEGER, _size INTEGER, _display_name TEXT, mime_type TEXT, title TEXT,"
            + " date_added INTEGER, latitude REAL, longitude REAL, duration INTEGER, orientation INTEGER,"
            + " bucket_display_name TEXT, width INTEGER, height INTEGER, cshot_id INTEGER, tagflags INTEGER,"
            + " position INTEGER DEFAULT 0";
    private SQLiteDatabase db;

    /** Installs the media store on the phone. */
    public static MediaStoreStandIn install() {
        return Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media").get();
    }

    /** A JPEG photo the camera took (its file exists); returns its media id. */
    public long addPhoto(File photo) {
        ContentValues values = new ContentValues();
        values.put("_data", photo.getAbsolutePath());
        values.put("media_type", 1);
        values.put("bucket_id", photo.getParent().toLowerCase().hashCode());
        values.put("bucket_display_name", photo.getParentFile().getName());
        values.put("_display_name", photo.getName());
        values.put("title", photo.getName());
        values.put("mime_type", "image/jpeg");
        values.put("_size", photo.length());
        values.put("datetaken", photo.lastModified());
        values.put("date_modified", photo.lastModified() / 1000);
        values.put("date_added", photo.lastModified() / 1000);
        values.put("width", 4);
        values.put("height", 3);
        return db.insert("files", null, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (" + COLUMNS + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("files", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
