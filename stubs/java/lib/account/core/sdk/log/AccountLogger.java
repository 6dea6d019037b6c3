package lib.account.core.sdk.log;

import android.util.Log;

/**
 * Stand-in for the account SDK's logger (an outside library of the sign-in service, not available
 * here): writes to the Android log.
 */
public final class AccountLogger {
    private AccountLogger() {
    }

    public static void log(String message) {
        Log.w("AccountSdk", message);
    }
}
