/*
 * Static helpers that answer account questions (is anyone signed in, user name, token, logout,
 * token requests) by picking one of three paths from the installed account app. A version of 230
 * or above uses lookups keyed by the caller's app code. A lower but nonzero version of the main
 * account package uses its system token. Otherwise a legacy package whose version is from 111 to
 * 129 uses the compat token. Token requests go through one lazily built AccountTokenClient shared
 * by all callers, and their results or errors reach the caller through its Handler.
 */
package app.account.token;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.coloros.cloud.util.CloudUtils3;
import com.nearme.aidl.UserEntity;
import com.oppo.ocloud.clouddisk.AppPackageHelper;

public class AccountHelper {
    /**
     * Volatile so the double-checked locking in getClient publishes a fully built client to other
     * threads.
     */
    private static volatile AccountTokenClient sharedInstance;

    /**
     * Any failure reading the version yields 0, so callers treat it like a missing app and fail
     * every ">= 230" check.
     */
    public static int getVersionCode(Context context) {
        try {
            return AppPackageHelper.getVersionCode(context, AppPackageHelper.getAccountPackage());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The system path accepts any non-empty token, while the compat path also rejects "0".
     */
    public static boolean hasAccount(Context context) {
        if (hasSystemAccount(context)) {
            String token = SyncTask.getSystemToken(context);
            return !(token == null || "".equals(token));
        }
        if (isCompatibleVersion(context)) {
            String token = SyncTask.getCompatToken(context);
            return !(token == null || "0".equals(token) || "".equals(token));
        }
        return false;
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored until resetClient clears
     * the instance.
     */
    private static AccountTokenClient getClient(Context context) {
        if (sharedInstance == null) {
            synchronized (AccountHelper.class) {
                if (sharedInstance == null) {
                    sharedInstance = new AccountTokenClient(context);
                }
            }
        }

        return sharedInstance;
    }

    private static boolean isCompatibleVersion(Context context) {
        int versionCode;
        try {
            versionCode = AppPackageHelper.getVersionCode(context, AppPackageHelper.getLegacyAccountPackage());
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 0;
        }
        // Only versions 111 through 129 qualify, so 110 and 130 both return false, as does the 0
        // set on failure.
        if (versionCode < 130 && versionCode > 110) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean hasSystemAccount(Context context) {
        return AppPackageHelper.getVersionCode(context, AppPackageHelper.getAccountPackage()) > 0 ? true : false;
    }

    /**
     * The next getClient call builds a new client from whatever context it receives.
     */
    public static void resetClient() {
        sharedInstance = null;
    }

    /**
     * Sends a UserEntity with a fixed error code as message.obj so the caller's handler gets the
     * same object type as from a real token request.
     */
    private static void sendAccountZeroError(Handler handler) {
        Message message = new Message();
        UserEntity entity = new UserEntity(30003042, "Account number is zero!", "", "");
        message.obj = entity;
        handler.sendMessage(message);
    }

    /**
     * Returns "" when a modern or legacy app has no name, and null only when no account app
     * qualifies at all.
     */
    public static String getUserName(Context context, String appCode) {
        String userName = "";
        int version = getVersionCode(context);
        if (version >= 230) {
            // A login record matching appCode means the single-account name is used, otherwise the
            // name stored under appCode.
            if (SyncTask.isRecordPresent(context) && SyncTask.isAccountMatch(context, appCode)) {
                try {
                    // Flag 2 is CONTEXT_IGNORE_SECURITY, and mode 4 below is MODE_MULTI_PROCESS,
                    // so preferences written by the other app are read.
                    Context packageContext = context.createPackageContext(AppPackageHelper.getAccountPackage(), 2);
                    if (packageContext != null) {
                        userName = packageContext.getSharedPreferences("APP_LOGIN_RECORD_INFO", 4).getString("NameWhenOneAccount", "");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Context packageContext = context.createPackageContext(AppPackageHelper.getAccountPackage(), 2);
                    if (packageContext != null) {
                        userName = packageContext.getSharedPreferences("USER_NAME_INFO", 4).getString(appCode, "");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return userName;
        } else if (hasSystemAccount(context)) {
            return SyncTask.getSystemUserName(context);
        } else if (isCompatibleVersion(context)) {
            // Legacy account app: read the name from its content provider, empty on any failure
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(Uri.parse(CloudUtils3.getDecodedString()), null, null, null, null);
                cursor.moveToFirst();
                String providerName = cursor.getString(0);
                if (!TextUtils.isEmpty(providerName)) {
                    return providerName;
                }
            } catch (Exception e) {
            } finally {
                try {
                    // The cursor is null if the query threw, so the close is wrapped to keep that
                    // from escaping.
                    cursor.close();
                } catch (Exception e) {
                }
            }
            return "";
        } else {
            return null;
        }
    }

    /**
     * Follows the same version order as getUserName and returns null when no account app
     * qualifies.
     */
    public static String getToken(Context context, String appCode) {
        int version = getVersionCode(context);
        if (version >= 230) {
            return SyncTask.getAppToken(context, appCode);
        } else {
            return hasSystemAccount(context) ? SyncTask.getSystemToken(context) : (isCompatibleVersion(context) ? SyncTask.getCompatToken(context) : null);
        }
    }

    public static boolean requestLogout(Context context, String appCode) {
        if (getVersionCode(context) >= 230) {
            boolean recordPresent = SyncTask.isRecordPresent(context);
            // Only a matching record triggers a broadcast, limited by setPackage to the account
            // app; otherwise nothing is sent and the result just reports whether a token exists
            // for appCode.
            if (recordPresent && SyncTask.isAccountMatch(context, appCode)) {
                Intent intent = new Intent(AppPackageHelper.decode(""));
                intent.putExtra(AppPackageHelper.decode(""), appCode);
                intent.setPackage(AppPackageHelper.getAccountPackage());
                context.sendBroadcast(intent);
                return true;
            } else {
                String token = SyncTask.getAppToken(context, appCode);
                return token != null && !"".equals(token) ? true : false;
            }
        } else {
            return hasAccount(context);
        }
    }

    /**
     * The result always arrives through handler, either from the client or as the zero-account
     * error.
     */
    public static void askToken(Context context, Handler handler, String appCode) {
        if (hasSystemAccount(context)) {
            if (getVersionCode(context) >= 230) {
                getClient(context).askTokenWithCode(handler, appCode);
            } else if (hasSystemAccount(context)) {
                getClient(context).askToken(handler);
            } else {
                sendAccountZeroError(handler);
            }
        } else {
            sendAccountZeroError(handler);
        }
    }

    /**
     * Same dispatch as askToken, but calls the client's async variants.
     */
    public static void askTokenAsync(Context context, Handler handler, String appCode) {
        if (hasSystemAccount(context)) {
            if (getVersionCode(context) >= 230) {
                getClient(context).askTokenAsyncWithCode(handler, appCode);
            } else if (hasSystemAccount(context)) {
                getClient(context).askTokenAsync(handler);
            } else {
                sendAccountZeroError(handler);
            }
        } else {
            sendAccountZeroError(handler);
        }
    }
}
