package com.heytap.statistics.util;

import android.content.Context;

import com.heytap.statistics.helper.AppContextProvider;

/**
 * Makes sure the SDK knows the application context before a record is handled off the
 * initialisation path (records may arrive before initStatistics).
 */
public final class StatInit {
    private static volatile boolean sDone;

    private StatInit() {
    }

    public static void init(Context context) {
        if (!sDone && context != null) {
            synchronized (StatInit.class) {
                if (!sDone) {
                    AppContextProvider.init(context.getApplicationContext());
                    sDone = true;
                }
            }
        }
    }
}
