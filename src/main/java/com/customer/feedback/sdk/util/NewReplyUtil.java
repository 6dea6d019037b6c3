/*
 * Stores the latest new-reply count in private "feedback_sp_name" preferences under
 * "new_reply_count_" plus the app code, one entry per code.
 */
package com.customer.feedback.sdk.util;

import android.content.Context;

/**
 * Keeps the latest new-reply count per app code.
 */
public final class NewReplyUtil {
    private static final String PREFS = "feedback_sp_name";

    private NewReplyUtil() {
    }

    public static void saveCount(Context context, int count, String appCode) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("new_reply_count_" + appCode, count).apply();
    }
}
