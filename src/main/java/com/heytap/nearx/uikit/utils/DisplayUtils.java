package com.heytap.nearx.uikit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen sizes and window states the panels and sheets size themselves by.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** The activity a context belongs to, unwrapping context wrappers; null when none. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** A value in the given unit (TypedValue.COMPLEX_UNIT_*) in px, by the view's display. */
    public static float applyDimension(View view, int unit, float value) {
        return TypedValue.applyDimension(unit, value, view.getResources().getDisplayMetrics());
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Height of the status bar (0 when the system defines none). */
    public static int getStatusBarHeight(Context context, Configuration config) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The tallest a sheet may be: the screen height of the configuration (the current one when
     * null) less the status bar.
     */
    public static int getMaxHeight(Context context, Configuration config) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenHeight = config != null && config.screenHeightDp > 0
                ? Math.round(config.screenHeightDp * dm.density) : dm.heightPixels;
        return Math.max(0, screenHeight - getStatusBarHeight(context, config));
    }

    /** A wanted height capped at {@link #getMaxHeight(Context, Configuration)}. */
    public static int getMaxHeight(Context context, int height) {
        int max = getMaxHeight(context, (Configuration) null);
        return max > 0 ? Math.min(height, max) : height;
    }

    /** The tallest a panel may be; same rule as a sheet. */
    public static int getMaxPanelHeight(Context context, Configuration config) {
        return getMaxHeight(context, config);
    }

    public static boolean isPortrait(Context context) {
        return context != null && context.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isInMultiWindowMode(Activity activity) {
        return activity != null && activity.isInMultiWindowMode();
    }

    public static boolean isFullscreen(Activity activity) {
        return activity != null && (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** The navigation bar sits at the bottom in portrait and on phones in any rotation 0/180. */
    public static boolean isNavigationBarAtBottom(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return true;
        }
        int rotation = wm.getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180
                || context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
