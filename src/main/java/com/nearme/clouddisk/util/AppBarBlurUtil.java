/*
 * Picks the app bar background by platform level: transparent above API 26, the app's toolbar
 * color otherwise.
 */
package com.nearme.clouddisk.util;

import com.coloros.cloud.R;
import android.content.Context;
import android.os.Build;

import com.heytap.nearx.uikit.widget.NearAppBarLayout;

/**
 * Toolbar更换模糊背景工具类.
 */
public class AppBarBlurUtil {
    private static final int ANDROID_O = 26;

    /**
     * Blur open background.
     * @param context context
     * @param appBarLayout appBarLayout
     */
    public static void setBgIfBlurOpen(Context context, NearAppBarLayout appBarLayout) {
        // API 26 itself takes the toolbar color branch, since the check is strictly greater.
        if (Build.VERSION.SDK_INT > ANDROID_O) {
            appBarLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        } else {
            appBarLayout.setBackgroundColor(context.getResources().getColor(R.color.toolbar_bg_color));
        }
    }
}
