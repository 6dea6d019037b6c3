package app.account.token;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.coloros.cloud.util.CloudUtils3;

/**
 * Reads the signed-in account from the account app's open provider: one row per app code with
 * the user name and the auth token, empty when nobody is signed in. Every read gives null on no
 * row or a failed query.
 */
final class SyncTask {
    private static final Uri ACCOUNT_URI = Uri.parse("content://com.oppo.usercenter.provider.open/DBAccountEntity");
    private static final String COLUMN_APP_CODE = "appCode";
    private static final String COLUMN_USER_NAME = "userName";
    private static final String COLUMN_AUTH_TOKEN = "authToken";

    private SyncTask() {
    }

    /** Token of the system account (account app before version 230). */
    static String getSystemToken(Context context) {
        return read(context, ACCOUNT_URI, COLUMN_AUTH_TOKEN, null);
    }

    static String getSystemUserName(Context context) {
        return read(context, ACCOUNT_URI, COLUMN_USER_NAME, null);
    }

    /** Token of the legacy account app, from its own provider. */
    static String getCompatToken(Context context) {
        return read(context, Uri.parse(CloudUtils3.getDecodedString()), COLUMN_AUTH_TOKEN, null);
    }

    /** Token the account app keeps for this app code (version 230 and later). */
    static String getAppToken(Context context, String appCode) {
        return read(context, ACCOUNT_URI, COLUMN_AUTH_TOKEN, appCode);
    }

    /** True when the account app holds a login record. */
    static boolean isRecordPresent(Context context) {
        return read(context, ACCOUNT_URI, COLUMN_USER_NAME, null) != null;
    }

    /** True when the login record is the one of this app code. */
    static boolean isAccountMatch(Context context, String appCode) {
        return read(context, ACCOUNT_URI, COLUMN_USER_NAME, appCode) != null;
    }

    private static String read(Context context, Uri uri, String column, String appCode) {
        Cursor cursor = null;
        try {
            cursor = appCode == null
                    ? context.getContentResolver().query(uri, new String[]{column}, null, null, null)
                    : context.getContentResolver().query(uri, new String[]{column}, COLUMN_APP_CODE + "=?", new String[]{appCode}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // no account app, or it refused the query
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
