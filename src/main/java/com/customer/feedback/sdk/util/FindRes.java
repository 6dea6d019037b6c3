package com.customer.feedback.sdk.util;

import android.content.Context;

/**
 * Looks resources up by name in the host app (0 when absent).
 */
public final class FindRes {
    private FindRes() {
    }

    public static int getDrawableRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
