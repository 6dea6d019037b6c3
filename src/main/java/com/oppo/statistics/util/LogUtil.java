package com.oppo.statistics.util;

import com.heytap.statistics.util.Logger;

/**
 * Logging of the older statistics API; it writes through the statistics Logger.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void e(String tag, Throwable t) {
        Logger.error(tag, t);
    }
}
