package mediaprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's media store (authority "media"), which is not rebuilt here. It answers a query of the
 * external images (MediaStore.Images.Media.EXTERNAL_CONTENT_URI) with the JPEG and PNG files it finds on the
 * external storage: one row each, with the id, path, names, type, folder (bucket), size and dates; the sort order
 * "date_modified" (ascending) is honoured. A test (or the start command) registers it for the authority "media".
 */
public class MediaStoreStandIn extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "mime_type", "bucket_id",
            "bucket_display_name", "_size", "date_modified", "datetaken", "date_added"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> images = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), images);
        if (sortOrder != null && sortOrder.trim().startsWith("date_modified")) {
            images.sort(Comparator.comparingLong(File::lastModified));
        }
        MatrixCursor rows = new MatrixCursor(COLUMNS);
        long id = 0;
        for (File image : images) {
            String name = image.getName();
            boolean png = name.toLowerCase(Locale.ROOT).endsWith(".png");
            File folder = image.getParentFile();
            rows.addRow(new Object[] {++id, image.getAbsolutePath(), name, name.substring(0, name.lastIndexOf('.')),
                    png ? "image/png" : "image/jpeg", folder.getAbsolutePath().hashCode(), folder.getName(),
                    image.length(), image.lastModified() / 1000, image.lastModified(), image.lastModified() / 1000});
        }
        return rows;
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                collect(file, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                out.add(file);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
