/*
 * Keeps the process-wide account state: two cached Account objects built from AccountUtils, a list
 * of listeners, and the wiring that reacts to account changes. A content observer on the account
 * status table reports changes to postUpdateDelayed, which queues them onto AccountHandler; that
 * chain of tasks ends in notifyAccountLogin. Logout comes through handleLogoutBroadcast, which
 * wipes local data and then calls notifyAccountLogout. The cached accounts are filled on
 * background threads and guarded by a generation counter, so a refresh started before a logout
 * cannot write old accounts back after it. Obtain the object through getInstance, since the
 * constructor is private.
 */
package com.coloros.cloud.account;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import text.LogHelper;
import app.upload.crypto.AppContext;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.SyncAlarmManager;
import com.coloros.cloud.abtest.AbtestHelper;
import com.coloros.cloud.database.CloudDatabaseManager;
import com.coloros.cloud.push.OPushManager;
import com.coloros.cloud.sdk.account.Account;
import com.coloros.cloud.share.model.event.AccountLogoutEvent;
import com.coloros.cloud.switchstate.SwitchStateManager;
import com.coloros.cloud.syncfile.CloudSyncManager;
import com.coloros.cloud.syncfile.SyncAuthManager;
import com.coloros.cloud.syncfile.SyncProviderManager;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.SelfProtectUtils;
import com.coloros.cloud.util.SyncExecutor;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.multiaccount.MultiAccountManager;
import com.heytap.statistics.StatisticsEntry;
import com.oppo.ocloud.album.cluster.ClusterManager;
import com.oppo.ocloud.clouddisk.CloudSyncFilesManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountManager {
    private static final Uri ACCOUNT_STATUS_URI = Uri.parse("content://com.oppo.usercenter.provider.open/DBAccountStatusEntity");
    private static final String[] PROJECTION = new String[]{"accountStatus"};
    static final String TAG = "AccountManager";
    private static volatile AccountManager instance = null;
    final Context context;
    /**
     * CopyOnWriteArrayList lets a listener add or remove listeners while a notification loop runs;
     * the loop keeps walking the snapshot it started with.
     */
    private final List<AccountListener> listeners = new CopyOnWriteArrayList();
    /**
     * Bound to the main looper, so postUpdateDelayed can be called from any thread and the 1001
     * messages are still handled in order on one thread.
     */
    Handler handler = new AccountHandler(this, Looper.getMainLooper());
    /**
     * No handler is passed, so onChange is not posted through any looper.
     */
    private ContentObserver observer = new AccountStatusObserver(this, null);
    /**
     * Same name as tokenAccount but built with an empty token, so it can be handed out without the
     * credential.
     */
    private volatile Account plainAccount;
    private volatile Account tokenAccount;
    /**
     * Only notifyAccountLogout increments it, and refreshAccounts writes the two fields only if
     * its captured value still matches. Example: updateAccount captures 3, a logout raises it to 4
     * and clears the fields, and the late refresh sees 3 != 4 and leaves them null.
     */
    private volatile int accountGeneration;

    /**
     * A failed observer registration is only logged; the manager still works but no longer hears
     * status changes. LoginCheckTask then fills the cache if someone is already logged in when the
     * singleton is created.
     */
    private AccountManager(Context context) {
        this.context = context;
        try {
            this.context.getContentResolver().registerContentObserver(ACCOUNT_STATUS_URI, false, this.observer);
        } catch (Exception e) {
            LogUtil2.error(TAG, String.format("registerContentObserver error = %s", e));
        }
        SyncExecutor.getInstance().execute(new LoginCheckTask(this));
    }

    /**
     * Called at startup by LoginCheckTask and again on every login notification, so the agent
     * manager init can run more than once per process.
     */
    final void initSyncConfiguration() {
        LogUtil2.debug(TAG, "initSyncConfiguration");
        AppComponentImpl.getInstance().getAgentManager().init();
    }

    /**
     * updateAccount fills the field on a background thread, so this can still return null on
     * first use; callers must allow for that.
     */
    public Account getPlainAccount() {
        if (this.plainAccount == null) {
            updateAccount();
        }
        return this.plainAccount;
    }

    /**
     * Checks through CloudApplication.appContext rather than the stored context.
     */
    public boolean isLoggedIn() {
        return AccountUtils.isLogin(CloudApplication.appContext);
    }

    /**
     * Order matters. The account refresh and statistics id come before the listeners, and push
     * registration and file sync start only after them. If a logout cleared the token account
     * meanwhile, it returns early and no listener is told.
     */
    public void notifyAccountLogin() {
        // Runs synchronously on the calling thread with the current generation, so getTokenAccount
        // below reads freshly written fields unless a logout got in between.
        refreshAccounts(this.accountGeneration);
        CloudUtils.reportLoginState(true);
        StatisticsEntry.setSsoid(this.context, AccountUtils.getToken(this.context));
        // Records the current date string under account_login_date.
        PrefUtils.putString(this.context, "account_login_date", com.android.ex.chips.util.CloudUtils.getCurrentDateString());
        Account tokenAccount = getTokenAccount();
        if (tokenAccount == null) {
            LogUtil2.error(TAG, "notifyAccountLogin account is null");
            return;
        }
        LogUtil2.info(TAG, LogHelper.newBuilder("notifyAccountLogin [").append(tokenAccount.getName()).append(", ").append(tokenAccount.getType()).append("]").toString());
        initSyncConfiguration();
        for (AccountListener accountListener : this.listeners) {
            LogUtil2.debug(TAG, LogHelper.newBuilder("notifyAccountLogin Listener: [").append(accountListener.getClass().getSimpleName()).append("]").toString());
            accountListener.onAccountLogin(tokenAccount);
        }
        OPushManager.getInstance().register();
        CloudSyncManager.getInstance().finishClearing();
    }

    /**
     * The generation is captured here, not inside the runnable, so a logout between scheduling and
     * running turns the refresh into a no-op for the cached fields.
     */
    public void updateAccount() {
        final int generation = this.accountGeneration;
        ThreadUtils.runInBackground(new Runnable() {
            public void run() {
                refreshAccounts(generation);
            }
        });
    }

    /**
     * Name and token are read outside the lock; only the compare-and-write is synchronized,
     * against the clearing in notifyAccountLogout. An empty token still produces accounts, which
     * getTokenAccount treats as missing. The login-state preference and the report below are
     * written whatever the generation check decided.
     */
    private void refreshAccounts(int generation) {
        String accountName = AccountUtils.getAccountName(this.context);
        String token = AccountUtils.getToken(this.context);
        synchronized (this) {
            if (generation == this.accountGeneration) {
                this.tokenAccount = new Account(accountName, "coloros", token);
                this.plainAccount = new Account(accountName, "coloros", "");
            }
        }
        PrefUtils.setLoginState(CloudApplication.appContext, AccountUtils.isLogin(CloudApplication.appContext));
        CloudUtils.reportUpdateAccount(!TextUtils.isEmpty(token));
        if (TextUtils.isEmpty(token)) {
            LogUtil2.error(AccountManager.TAG, "updateAccount() token is empty");
        }
    }

    public Account getTokenAccount() {
        // An account with an empty token or name counts as missing. A refresh is scheduled, but
        // the current value, possibly null or stale, is returned at once without waiting.
        if (this.tokenAccount == null || TextUtils.isEmpty(this.tokenAccount.getToken()) || TextUtils.isEmpty(this.tokenAccount.getName())) {
            updateAccount();
        }
        return this.tokenAccount;
    }

    /**
     * Double-checked locking on a volatile field. Only the first call's context is used, reduced
     * to the application context or replaced by AppContext.getContext() when null; later arguments
     * are ignored.
     */
    public static AccountManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    if (context == null) {
                        context = AppContext.getContext();
                    } else {
                        context = context.getApplicationContext();
                    }
                    instance = new AccountManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Null is ignored; List.remove takes out one occurrence, so a listener added twice stays
     * registered once.
     */
    public void removeListener(AccountListener accountListener) {
        if (accountListener != null) {
            this.listeners.remove(accountListener);
        }
    }

    /**
     * Listeners receive the token account before the cached fields are cleared. Other modules are
     * told through the EventBus event before the listener loop runs.
     */
    public void notifyAccountLogout(boolean deleteData) {
        PrefUtils.setLoginState(this.context, false);
        CloudUtils.reportLoginState(false);
        SyncAlarmManager.clearSyncAlarm(this.context);
        EventBus.getDefault().post(new AccountLogoutEvent());
        // This may schedule a refresh, but that refresh captures the generation before the
        // increment below, so it cannot refill the fields.
        Account tokenAccount = getTokenAccount();
        if (tokenAccount != null) {
            LogUtil2.info(TAG, LogHelper.newBuilder("notifyAccountLogout [").append(tokenAccount.getName()).append(", ").append(tokenAccount.getType()).append("]").toString());
        } else {
            LogUtil2.debug(TAG, "notifyAccountLogout account is null");
        }
        for (AccountListener accountListener : this.listeners) {
            LogUtil2.debug(TAG, LogHelper.newBuilder("notifyAccountLogout Listener: [").append(accountListener.getClass().getSimpleName()).append("]").toString());
            accountListener.onAccountLogout(deleteData, tokenAccount);
        }
        // The increment and both clears share the lock that refreshAccounts uses for its check, so
        // no refresh can write between them.
        synchronized (this) {
            this.accountGeneration++;
            this.tokenAccount = null;
            this.plainAccount = null;
        }
        OPushManager.getInstance().unregister();
        ClusterManager.getInstance().clearCusterAlarmAndCache(this.context);
        MultiAccountManager.getInstance().reset();
        CloudUtils.cancelNotification(this.context, 105);
    }

    /**
     * Null is ignored and duplicates are not checked, so a listener added twice is notified twice.
     */
    public void addListener(AccountListener accountListener) {
        if (accountListener != null) {
            this.listeners.add(accountListener);
        }
    }

    /**
     * Local tables, settings and sync state are wiped in both cases, and deleteData reaches listeners as
     * their logout flag. When deleteData is false and the account still reports a login, the gallery app is
     * told the password changed before the logout notification.
     */
    public void handleLogoutBroadcast(boolean deleteData) {
        // Returns before any cleanup or notification, leaving every stored state untouched.
        if (this.context == null) {
            LogUtil2.error(TAG, "handleAccountLogoutBroadCast mContext is null");
            return;
        }
        LogUtil2.warning(TAG, "handleAccountLogoutBroadCast--deleteData: " + deleteData);
        StatisticsEntry.removeSsoid(this.context);
        CloudDatabaseManager.getInstance(this.context).clearTables();
        // Cancels the notification whose id was saved under key_push_delete_push_id; -1 is passed
        // when none was saved.
        CloudUtils.cancelNotification(this.context, PrefUtils.getInt(this.context, "key_push_delete_push_id", -1));
        AppComponentImpl.getInstance().getFileSyncManager().clear();
        CloudSyncFilesManager.getInstance().onAccountLogout();
        AppComponentImpl.getInstance().getDeviceManager().onAccountLogout();
        SyncAuthManager.getInstance().clear();
        PrefUtils.resetSettingsValue(this.context);
        PersistPrefUtils.resetGuideSwitchState();
        SwitchStateManager.getInstance().clearDbState();
        CloudUtils.setFirstLoginAndUnsync(this.context, true);
        AbtestHelper.getInstance().reset();
        SyncProviderManager.getInstance().clearAll();
        if (deleteData) {
            notifyAccountLogout(true);
        } else {
            if (AccountUtils.isLogin(this.context.getApplicationContext())) {
                LogUtil2.debug(TAG, "handleAccountLogoutBroadCast password changed.");
                Intent intent = new Intent("coloros.intent.action.cloud.ACCOUNT_PASSWORD_CHANGED");
                intent.setPackage("com.coloros.gallery3d");
                this.context.sendBroadcast(intent);
            }
            notifyAccountLogout(false);
        }
        // Removed only after the wipe and the logout notification have finished.
        SelfProtectUtils.getInstance(this.context).removeProtect("type_delete_data");
    }

    /**
     * Reads the first column of the first row. It returns -1 for a null context, a null or empty
     * cursor, or a failed query, and the cursor is closed in every case. LoginStatusTask acts only
     * on the value 1.
     */
    int getOppoAccountStatus(Context context) {
        int i = -1;
        if (context == null) {
            return -1;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ACCOUNT_STATUS_URI, PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "getOppoAccountStatus failed. e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogHelper.logWithValue("getOppoAccountStatus Account Status = ", i, TAG);
        return i;
    }

    /**
     * The server refused the token: the account app is asked to sign in again.
     */
    public void handleTokenInvalid() {
        AccountUtils.reqReSignin(this.context);
    }

    /**
     * The observer is registered only in the constructor, so once removed it stays off for this
     * instance.
     */
    public void unregisterObserver() {
        if (this.context != null) {
            this.context.getContentResolver().unregisterContentObserver(this.observer);
        }
    }

    /**
     * Replaces any pending message so bursts coalesce. Example: three changes 20 ms apart with a
     * delay of 50 leave one message, which fires 50 ms after the last change.
     */
    public void postUpdateDelayed(int delayMillis) {
        if (this.handler.hasMessages(1001)) {
            this.handler.removeMessages(1001);
        }
        this.handler.sendEmptyMessageDelayed(1001, delayMillis);
    }

    /**
     * noNeedLogin true never starts a login; otherwise login starts only when not logged in, and the
     * runnable is handed to AccountUtils.startLogin.
     */
    public void startLoginIfNeeded(boolean noNeedLogin, Runnable runnable) {
        // Logs the login check for both the application-wide context and the stored one, so a
        // mismatch between them shows in the log.
        LogUtil2.warning(TAG, "startLogin login= " + AccountUtils.isLogin(CloudApplication.appContext) + ", AccountUtils.isLogin(context)= " + AccountUtils.isLogin(this.context) + ",noNeedLogin= " + noNeedLogin);
        if (!AccountUtils.isLogin(this.context) && !noNeedLogin) {
            AccountUtils.startLogin(this.context, runnable);
        }
    }
}
