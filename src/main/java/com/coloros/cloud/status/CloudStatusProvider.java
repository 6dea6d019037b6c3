/*
 * Exposes cloud status to other processes through ContentProvider.call rather than through
 * cursors. The only method it handles is "get_cloud_status". Its arg selects a query, which is
 * either answered by CloudStatusHelper, by a fixed per-module table or by the license and
 * guide-switch state. Results come back in a Bundle, and most boolean answers are stored under
 * "key". The insert, query, update, delete and getType overrides return null or 0.
 */
package com.coloros.cloud.status;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.util.LoginRunnable;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;

public class CloudStatusProvider extends ContentProvider {
    // 解析Uri的工具类
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Maps the authority "ocloudstatus" with the path "cloud_status" to match code 1000. URIs
        // that do not match give NO_MATCH.
        uriMatcher.addURI("ocloudstatus", "cloud_status", 1000);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    /**
     * The result is null when the context is null, when a sub-query that needs parameters gets a
     * null bundle, when query_select has no "key" array, or when arg matches nothing and the
     * null-arg fallback does not apply. Any method other than "get_cloud_status" is passed to the
     * superclass.
     */
    @Override
    public Bundle call(String method, String arg, Bundle bundle) {
        Context context = getContext();

        Bundle bundle1 = null;

        if ("get_cloud_status".equals(method)) {
            if (context == null) {
                LogUtil2.error("CloudStatusProvider", "return result null by context null");
            } else if (TextUtils.equals("query_all_module_is_open", arg)) {
                bundle1 = CloudStatusHelper.queryAllModuleIsOpen(context);
            } else if (TextUtils.equals("query_all_cloud_switch_status_and_backup_status", arg)) {
                bundle1 = CloudStatusHelper.queryCloudSwitchAndBackupStatus(context);
            } else if (TextUtils.equals("query_support_module_switch_guide", arg)) {
                // Answers from a fixed table, not from stored state. album, contact, bookmark and
                // news give true, and note gives true unless RuntimeEnvironment.isOppoExp is set.
                // record, an unknown name and a null module all give false.
                if (bundle == null) {
                    LogUtil2.error("CloudStatusProvider", "return result null by params null");
                } else {
                    String string = bundle.getString("module");
                    bundle1 = new Bundle();
                    if ("album".equals(string)) {
                        bundle1.putBoolean("key", true);
                    } else if ("note".equals(string) && !RuntimeEnvironment.isOppoExp) {
                        bundle1.putBoolean("key", true);
                    } else if ("record".equals(string)) {
                        bundle1.putBoolean("key", false);
                    } else if ("contact".equals(string)) {
                        bundle1.putBoolean("key", true);
                    } else if ("bookmark".equals(string) || "news".equals(string)) {
                        bundle1.putBoolean("key", true);
                    } else {
                        bundle1.putBoolean("key", false);
                    }
                }
            } else if (TextUtils.equals("open_one_module_switch", arg)) {
                if (bundle == null) {
                    LogUtil2.error("CloudStatusProvider", "return result null by params null");
                } else {
                    String string = bundle.getString("module");
                    LogUtil2.warning("CloudStatusProvider", "openOneModuleSwitch module = " + string);
                    CloudStatusHelper.openOneModuleSwitch(context, string);
                    // The helper is called first, and an empty Bundle then serves as the
                    // acknowledgement. Callers get no success flag from it.
                    bundle1 = new Bundle();
                }
            } else if (TextUtils.equals("has_agree_user_agreement", arg)) {
                bundle1 = new Bundle();
                // This is true if the license has been shown before or if LoginRunnable reports
                // the guide switch on. Either condition is enough.
                bundle1.putBoolean("key", (PersistPrefUtils.isLicenseShown(context)) || LoginRunnable.isGuideSwitchOn());
            } else if (TextUtils.equals("query_select", arg)) {
                if (bundle == null) {
                    LogUtil2.error("CloudStatusProvider", "return result null by params null");
                } else {
                    String string = bundle.getString("module");
                    String[] strings = bundle.getStringArray("key");
                    // When the "key" string array is missing, bundle1 stays null even though the
                    // module was read.
                    if (strings != null) {
                        bundle1 = CloudStatusHelper.querySelect(context, string, strings);
                    }
                }
            } else if (TextUtils.equals("query_all", arg)) {
                if (bundle == null) {
                    LogUtil2.error("CloudStatusProvider", "return result null by params null");
                } else {
                    bundle1 = CloudStatusHelper.queryAll(context, bundle.getString("module"));
                }
            } else if (arg == null && bundle != null) {
                bundle1 = CloudStatusHelper.querySelect(context, bundle.getString("module"), new String[]{bundle.getString("key")});
            }
            return bundle1;
        }
        return super.call(method, arg, bundle);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    /**
     * Startup only logs and reports success, so the provider has no state to set up.
     */
    @Override
    public boolean onCreate() {
        LogUtil2.debug("CloudStatusProvider", "onCreate");
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] strings, @Nullable String s, @Nullable String[] strings1, @Nullable String s1) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String s, @Nullable String[] strings) {
        return 0;
    }
}
