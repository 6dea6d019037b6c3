/*
 * Stand-in for the crash reporting SDK that the webview extension installs (CrashReporter).
 * The SDK is outside code; this keeps the filter a caller sets and reports nothing anywhere.
 */
package external.crash.sdk.core;

import android.content.Context;

public final class CacheManager {
    private final Context context;
    private final long appId;
    private SyncTask crashFilter;

    private CacheManager(Context context, long appId) {
        this.context = context;
        this.appId = appId;
    }

    public static CacheManager create(Context context, long appId) {
        return new CacheManager(context, appId);
    }

    public CacheManager setCrashFilter(SyncTask filter) {
        this.crashFilter = filter;
        return this;
    }

    public SyncTask getCrashFilter() {
        return crashFilter;
    }
}
