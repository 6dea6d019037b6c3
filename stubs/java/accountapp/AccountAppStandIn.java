package accountapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nearme.aidl.UserEntity;

import java.util.UUID;

/**
 * Stand-in for the system account (sign-in) app, which is not rebuilt here. It holds at most one
 * signed-in test account; signed out by default. The start command's option or a test's own
 * call signs in (signIn), signs out (signOut) or lets the session expire (expire). It answers
 * through its open provider (AccountAppProvider) and its token service (AccountAppService), and
 * tells the app of sign-in and sign-out with the broadcasts the app listens to. The installer
 * that registers it with the host (Robolectric) lives with the tests.
 */
public final class AccountAppStandIn {
    /** Package of the stand-in; the app finds it by the authority of its provider. */
    public static final String PACKAGE = "accountapp.standin";
    /** Below 230: the app asks for the token of the system account (IAskToken). */
    public static final int VERSION_CODE = 229;
    public static final String AUTHORITY = "com.oppo.usercenter.provider.open";
    /** The sign-in page that the token service asks the app to start. */
    public static final String ACTION_SIGN_IN = "accountapp.standin.SIGN_IN";
    static final int RESULT_SUCCESS = 30001001;
    static final int RESULT_NO_ACCOUNT = 30003042;
    private static final long SIGN_IN_WAIT_MS = 60000L;

    private static final Object LOCK = new Object();
    private static String userName;
    private static String token;
    private static boolean expired;
    private static int cancelled;

    private AccountAppStandIn() {
    }

    /** Signs in a local test account and returns its new token. */
    public static String signIn(Context context, String name) {
        String newToken = "standin-" + UUID.randomUUID();
        synchronized (LOCK) {
            userName = name;
            token = newToken;
            expired = false;
            LOCK.notifyAll();
        }
        changed(context, new Intent("oppo.intent.action.usercenter.ACCOUNT_LOGIN"));
        return newToken;
    }

    public static void signOut(Context context, boolean cleanData) {
        synchronized (LOCK) {
            userName = null;
            token = null;
            expired = false;
            LOCK.notifyAll();
        }
        Intent intent = new Intent("oppo.intent.action.usercenter.ACCOUNT_LOGOUT");
        intent.putExtra("com.oppo.usercenter.clean_data", cleanData);
        changed(context, intent);
    }

    /** A fresh install: nobody signed in, and nothing is broadcast. */
    static void reset() {
        synchronized (LOCK) {
            userName = null;
            token = null;
            expired = false;
            LOCK.notifyAll();
        }
    }

    /** The session expired: the cloud refuses its token, and the next token request shows the sign-in page again. */
    public static void expire() {
        synchronized (LOCK) {
            expired = true;
        }
    }

    /** The user leaves the sign-in page: a waiting token request answers "no account". */
    public static void cancelSignIn() {
        synchronized (LOCK) {
            cancelled++;
            LOCK.notifyAll();
        }
    }

    public static String getToken() {
        synchronized (LOCK) {
            return token;
        }
    }

    /** The token the cloud accepts: null when signed out or once the session expired. */
    public static String getSessionToken() {
        synchronized (LOCK) {
            return expired ? null : token;
        }
    }

    public static String getUserName() {
        synchronized (LOCK) {
            return userName;
        }
    }

    /**
     * A token request: answers at once when signed in; else asks the caller to start the sign-in
     * page and waits until the user signs in or leaves it.
     */
    static UserEntity requestToken(SignInPageStarter starter) {
        synchronized (LOCK) {
            if (token != null && !expired) {
                return entity();
            }
            int cancelledBefore = cancelled;
            starter.start(PACKAGE, ACTION_SIGN_IN);
            long end = System.currentTimeMillis() + SIGN_IN_WAIT_MS;
            long left = SIGN_IN_WAIT_MS;
            while ((token == null || expired) && cancelled == cancelledBefore && left > 0) {
                try {
                    LOCK.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
                left = end - System.currentTimeMillis();
            }
            return entity();
        }
    }

    private static UserEntity entity() {
        if (token == null || expired) {
            return new UserEntity(RESULT_NO_ACCOUNT, "not signed in", "", "");
        }
        return new UserEntity(RESULT_SUCCESS, "success", userName, token);
    }

    private static void changed(Context context, Intent broadcast) {
        context.getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/DBAccountStatusEntity"), null);
        context.sendBroadcast(broadcast);
    }

    /** Starts the sign-in page in the caller's app (the ICallBack of the request). */
    interface SignInPageStarter {
        void start(String packageName, String action);
    }
}
