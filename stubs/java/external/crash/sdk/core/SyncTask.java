/*
 * Stand-in for the crash reporting SDK's crash filter type (see CacheManager).
 */
package external.crash.sdk.core;

import external.crash.sdk.core.model.extra.ExtraInfo;

public interface SyncTask {
    boolean shouldReport(Thread thread, Throwable throwable);

    ExtraInfo getExtraInfo();

    String getSdkVersion();
}
