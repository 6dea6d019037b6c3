/*
 * Static helpers for window and screen setup. They read the status bar height and navigation bar
 * presence through reflection on hidden framework classes, switch full screen and system bar flags
 * on an activity window, and cache the physical screen size. initScreenSize must run before
 * getShortSide or getLongSide, which otherwise return 0. The reflective lookups return 0 or false
 * on failure instead of throwing.
 */
package com.coloros.cloud.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;

public class DisplayUtils {
    private static final String TAG;
    private static int longSide;
    private static int shortSide;

    static {
        TAG = "ea";
    }

    public static int getStatusBarHeight(Activity activity) {
        try {
            // Reads the hidden status_bar_height resource id from the framework's internal dimen
            // class. Any reflection or lookup failure yields 0, so callers must cope with a zero
            // height.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object obj = clazz.newInstance();
            return activity.getResources().getDimensionPixelSize(Integer.parseInt(clazz.getField("status_bar_height").get(obj).toString()));
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getShortSide() {
        return shortSide;
    }

    public static boolean hasNavigationBar() {
        try {
            Class<?> cls = Class.forName("android.view.WindowManagerGlobal");
            Method method = cls.getMethod("getWindowManagerService");
            method.setAccessible(true);
            // getWindowManagerService is static, so the receiver argument is ignored. The returned
            // window manager service object is then asked hasNavigationBar.
            Object iWindowManager = method.invoke(cls);
            Method hasNavigationBarMethod = iWindowManager.getClass().getMethod("hasNavigationBar");
            hasNavigationBarMethod.setAccessible(true);
            return ((Boolean) hasNavigationBarMethod.invoke(iWindowManager)).booleanValue();
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(TAG, "Unable to get initial display density.", e);
            return false;
        }
    }

    public static void setLightStatusBarLayout(Activity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            // The window must draw system bar backgrounds for status bar appearance flags to take
            // effect. The layout flags let content extend behind the status and navigation bars,
            // and the light flag switches to dark status bar icons.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    public static void exitFullScreen(Activity activity) {
        Window window = activity.getWindow();
        if (window != null && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            // The mask limits the change to FLAG_FULLSCREEN and leaves all other window flags as
            // they were.
            window.setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void hideSystemBars(Activity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            // Immersive mode keeps the bars hidden until the user swipes in from an edge, instead
            // of showing them again on any touch.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static void initScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics cover the full display, including system bar areas, not just the app's
        // window.
        display.getRealMetrics(dm);
        int n1 = dm.widthPixels;
        int n2 = dm.heightPixels;
        int tmp = n1;
        if (n1 < n2) {
            tmp = n2;
        }
        if (n1 >= n2) {
            n1 = n2;
        }
        // Sorting the two sides makes the values independent of rotation: 1080x2400 and 2400x1080
        // both give short 1080 and long 2400.
        shortSide = n1;
        longSide = tmp;
    }

    public static void enterFullScreen(Activity activity) {
        Window window = activity.getWindow();
        if (window != null && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static int getLongSide() {
        return longSide;
    }

    // type 1 sets the light navigation bar flag, type 0 clears it
    public static void setLightNavigationBar(Activity activity, int type) {
        View v = activity.getWindow().getDecorView();
        if (v != null) {
            if (type != 0) {
                if (type == 1) {
                    // 16 is SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR. Any type other than 0 or 1 leaves
                    // visibility unchanged.
                    v.setSystemUiVisibility(v.getSystemUiVisibility() | 16);
                }
            } else {
                // -17 is the bitwise complement of 16, so only the light navigation bar bit is
                // cleared.
                v.setSystemUiVisibility(v.getSystemUiVisibility() & -17);
            }
        }
    }
}
