package accountapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for the account app's open provider (content://com.oppo.usercenter.provider.open):
 * DBAccountStatusEntity has one row with accountStatus (1 signed in, 0 not); DBAccountEntity has
 * one row with appCode, userName and authToken while signed in, and none otherwise. Read only.
 */
public class AccountAppProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getLastPathSegment();
        String token = AccountAppStandIn.getToken();
        if ("DBAccountStatusEntity".equals(table)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"accountStatus"});
            cursor.addRow(new Object[]{token != null ? 1 : 0});
            return project(cursor, projection);
        }
        if ("DBAccountEntity".equals(table)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"appCode", "userName", "authToken"});
            if (token != null) {
                // one account for every app code
                String appCode = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : "";
                cursor.addRow(new Object[]{appCode, AccountAppStandIn.getUserName(), token});
            }
            return project(cursor, projection);
        }
        return null;
    }

    private static Cursor project(MatrixCursor all, String[] projection) {
        if (projection == null) {
            return all;
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        while (all.moveToNext()) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                int index = all.getColumnIndex(projection[i]);
                row[i] = index < 0 ? null : all.getString(index);
            }
            cursor.addRow(row);
        }
        all.close();
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
