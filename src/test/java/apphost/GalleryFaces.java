package apphost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The gallery app's face-cluster providers: its attrs (com.oppo.gallery3d.attrsprovider, table faceclusterattrs: the
 * request and response states) and its tunnel (com.oppo.gallery3d.tagstunnelprovider: the faces it asks the cloud to
 * group, "request", and the groups the cloud gives back, "response"). The table is the URI's first path segment.
 */
public final class GalleryFaces extends ContentProvider {
    private static final String FACE = "_id INTEGER PRIMARY KEY, _data TEXT, no_face INTEGER, thumb_width INTEGER,"
            + " thumb_height INTEGER, group_id INTEGER, name TEXT, show_state INTEGER, is_manual INTEGER,"
            + " manual_date INTEGER, rect_left INTEGER, rect_top INTEGER, rect_right INTEGER, rect_bottom INTEGER,"
            + " is_chosen INTEGER";
    private SQLiteDatabase db;

    /** Installs the gallery's providers (one provider under both authorities). */
    public static GalleryFaces install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.oppo.gallery3d.attrsprovider;com.oppo.gallery3d.tagstunnelprovider";
        return Robolectric.buildContentProvider(GalleryFaces.class).create(info).get();
    }

    /** Sets one of the gallery's face-cluster states. */
    public void putAttr(String key, String value) {
        ContentValues attr = new ContentValues();
        attr.put("attr_key", key);
        attr.put("attr_value", value);
        db.insertWithOnConflict("faceclusterattrs", null, attr, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** One of the gallery's face-cluster states, or null. */
    public String attr(String key) {
        try (Cursor c = db.query("faceclusterattrs", null, "attr_key = ?", new String[] {key}, null, null, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex("attr_value")) : null;
        }
    }

    /** A face the gallery found in a photo, of one of its groups, for the cloud to group. */
    public void addFace(String photo, int groupId, String groupName) {
        ContentValues face = new ContentValues();
        face.put("_data", photo);
        face.put("group_id", groupId);
        face.put("name", groupName);
        face.put("is_manual", 1);
        face.put("rect_right", 10);
        face.put("rect_bottom", 10);
        db.insert("request", null, face);
    }

    /** A table's rows as the gallery reads them. */
    public Cursor rows(String table) {
        return db.query(table, null, null, null, null, null, "_id");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE faceclusterattrs (attr_key TEXT PRIMARY KEY, attr_value TEXT)");
        db.execSQL("CREATE TABLE request (" + FACE + ")");
        db.execSQL("CREATE TABLE response (" + FACE + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertWithOnConflict(uri.getPathSegments().get(0), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(uri.getPathSegments().get(0), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(uri.getPathSegments().get(0), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
