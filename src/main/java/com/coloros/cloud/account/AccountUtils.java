package com.coloros.cloud.account;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import app.account.token.AccountHelper;

import com.coloros.cloud.util.CloudUtils3;
import com.heytap.usercenter.accountsdk.AccountApi;
import com.heytap.usercenter.accountsdk.AccountResult;

/**
 * Static front of the account app for the whole app: sign-in state, token and names are read
 * through the token client (app.account.token.AccountHelper), keyed by this app's package as the
 * app code. Signed in means the account app holds a token for this app.
 */
public class AccountUtils {

    protected AccountUtils() {
    }

    private static String appCode(Context context) {
        return context.getPackageName();
    }

    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getToken(context));
    }

    /** The auth token; null or "" when signed out or when there is no account app. */
    public static String getToken(Context context) {
        if (context == null) {
            return null;
        }
        return AccountHelper.getToken(context, appCode(context));
    }

    public static String getUserName(Context context) {
        if (context == null) {
            return null;
        }
        return AccountHelper.getUserName(context, appCode(context));
    }

    /** The account name from the account result, else the user name. */
    public static String getAccountName(Context context) {
        AccountResult result = getAccountResult(context);
        if (result != null && !TextUtils.isEmpty(result.accountName)) {
            return result.accountName;
        }
        return getUserName(context);
    }

    public static AccountResult getAccountResult(Context context) {
        if (context == null) {
            return null;
        }
        return AccountApi.getAccountResult(context, appCode(context));
    }

    /**
     * Asks the account app for the token; when nobody is signed in it shows its sign-in page. The
     * runnable runs on the main thread once the reply carries a token; may be null.
     */
    public static void startLogin(Context context, Runnable runnable) {
        AccountHelper.askTokenAsync(context, new ReSigninHandler(Looper.getMainLooper(), runnable), appCode(context));
    }

    /**
     * Asks the account app to sign in again after the server refused the token; the reply is only
     * logged.
     */
    public static void reqReSignin(Context context) {
        AccountHelper.askTokenAsync(context, new LoginResultHandler(Looper.getMainLooper()), appCode(context));
    }

    /** Opens the account app's page for this app. */
    public static void jumpToFuc(Context context) {
        CloudUtils3.startAccountActivity(context, context.getPackageName());
    }
}
