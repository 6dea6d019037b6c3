package apphost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store (authority "media"), which Robolectric doesn't have: one table of files whose columns are
 * the MediaStore.Files ones the app reads. content://media/external/file reads every row, .../images/media,
 * .../video/media and .../audio/media the rows of their kind, a URI ending in a row's id that row alone, each with
 * the app's own selection; a row inserted without its kind takes it from its MIME type, and one whose path has a row
 * already isn't inserted (the platform's unique _data); openFile opens a row's file.
 * The camera keeps its photos on the phone's storage, /storage/emulated/0 (the app's own root for its folder lists
 * and bucket ids): takePhoto makes the folders it lacks there on the test machine, and removeMade removes the photos
 * and folders it made. The phone has it before the app starts (PhoneBeforeApp installs it, unless a test's own
 * Application installed it first with its photos); phone() is that one.
 */
public final class MediaStoreStandIn extends ContentProvider {
    /** The phone's storage. */
    private static final File STORAGE = new File("/storage/emulated/0");
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, media_type INTEGER, bucket_id INTEGER,"
            + " datetaken INTEGER, date_modified INTEGER, _size INTEGER, _display_name TEXT, mime_type TEXT, title TEXT,"
            + " date_added INTEGER, latitude REAL, longitude REAL, duration INTEGER, orientation INTEGER,"
            + " bucket_display_name TEXT, width INTEGER, height INTEGER, cshot_id INTEGER, tagflags INTEGER,"
            + " position INTEGER DEFAULT 0";
    /** The phone's media store, installed before the app started. */
    private static MediaStoreStandIn phone;
    private SQLiteDatabase db;
    /** The files and folders takePhoto made, the deepest last. */
    private final List<File> made = new ArrayList<>();

    /** Installs the media store on the phone, unless this phone has it already. */
    public static void install() {
        if (phone == null || ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI) != phone) {
            phone = Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media").get();
        }
    }

    /** The phone's media store. */
    public static MediaStoreStandIn phone() {
        return phone;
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

    /**
     * The camera takes a photo: its bytes saved as DCIM/Camera/name on the phone's storage (a name of its own, as
     * the test machine's storage is shared by the tests running at once), and its row; returns the file.
     */
    public File takePhoto(String name, byte[] bytes) throws IOException {
        File photo = new File(STORAGE, "DCIM/Camera/" + name);
        List<File> missing = new ArrayList<>();
        for (File dir = photo.getParentFile(); !dir.exists(); dir = dir.getParentFile()) {
            missing.add(0, dir);
        }
        Files.createDirectories(photo.getParentFile().toPath());
        made.addAll(missing);
        made.add(photo);
        Files.write(photo.toPath(), bytes);
        addPhoto(photo);
        return photo;
    }

    /** Removes what takePhoto made (a folder only when nothing else is left in it). */
    public void removeMade() {
        for (int i = made.size() - 1; i >= 0; i--) {
            made.get(i).delete();
        }
        made.clear();
    }

    /** The row selection of a URI: its kind (images 1, audio 2, video 3; file: all) and the row id it ends in. */
    private static String where(Uri uri, String selection) {
        List<String> path = uri.getPathSegments();
        String kind = path.size() > 1 ? path.get(1) : "";
        String where = "images".equals(kind) ? "media_type=1" : "audio".equals(kind) ? "media_type=2"
                : "video".equals(kind) ? "media_type=3" : null;
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where = DatabaseUtils.concatenateWhere(where, "_id=" + last);
        }
        return DatabaseUtils.concatenateWhere(where, selection);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (" + COLUMNS + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("files", projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String mime = values.getAsString("mime_type");
        if (!values.containsKey("media_type") && mime != null) {
            // the kind of a row given without one, from its MIME type
            values.put("media_type", mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2
                    : mime.startsWith("video/") ? 3 : 0);
        }
        long id = db.insert("files", null, values);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!row.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
